package com.fenrirel.sum_up_competitive.network.model;

import com.fenrirel.sum_up_competitive.model.BaseRequest;

/**
 * Fields are public and are read by the inherited getJSON. The password comes before the token.
 */
public class ResetPasswordRequest extends BaseRequest
{
    public String email;
    public String password;
    public String token;
    
    public ResetPasswordRequest(final String email, final String password, final String token) {
        this.email = email;
        this.password = password;
        this.token = token;
    }
}
