/*
 * Serializes the object, subclass fields included, to a JSON string with Gson.
 */
package com.fenrirel.sum_up_competitive.model;

public class BaseRequest
{
    public String getJSON() {
        final com.google.gson.Gson serializer = new com.google.gson.Gson();
        return serializer.toJson(this);
    }
}
