/*
 * Login request of email, password and int token; getJSON writes these public fields as JSON keys.
 */
package com.fenrirel.sum_up_competitive.model;

public class LoginRequest extends BaseRequest
{
    public String email;
    public String password;
    public int token;
    
    public LoginRequest(final String email, final String password, final int token) {
        this.email = email;
        this.password = password;
        this.token = token;
    }
}
