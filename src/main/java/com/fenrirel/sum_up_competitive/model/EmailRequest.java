/*
 * Request holding one email address, turned into JSON by getJSON.
 */
package com.fenrirel.sum_up_competitive.model;

public class EmailRequest extends BaseRequest
{
    public String email;
    
    public EmailRequest(final String email) {
        this.email = email;
    }
}
