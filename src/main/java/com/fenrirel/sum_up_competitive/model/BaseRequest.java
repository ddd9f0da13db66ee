package com.fenrirel.sum_up_competitive.model;

public class BaseRequest
{
    /**
     * A new serializer is built on every call, and subclasses inherit this method.
     */
    public String getJSON() {
        final b.a.d.e serializer = new b.a.d.e();
        return serializer.a(this);
    }
}
