/*
 * Holder of one token string, which is both readable and writable.
 */
package com.fingpay.microatmsdk.data;

public class LoginTokenData {
    private String token;

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
