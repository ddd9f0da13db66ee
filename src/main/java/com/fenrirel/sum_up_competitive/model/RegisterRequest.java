/*
 * Registration request of email, name, password and guest password, all strings; getJSON from
 * BaseRequest writes these public fields as JSON keys.
 */
package com.fenrirel.sum_up_competitive.model;

public class RegisterRequest extends BaseRequest
{
    public String email;
    public String name;
    public String password;
    public String guestPassword;
    
    public RegisterRequest(final String email, final String name, final String password, final String guestPassword) {
        this.email = email;
        this.name = name;
        this.password = password;
        this.guestPassword = guestPassword;
    }
}
