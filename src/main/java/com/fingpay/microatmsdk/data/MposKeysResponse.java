/*
 * Reply whose data is a plain string rather than a model, and which has no status code.
 */
package com.fingpay.microatmsdk.data;

public class MposKeysResponse {
    private boolean status;
    private String message;
    private String data;

    public boolean isStatus() { return status; }
    public String getMessage() { return message; }
    public String getData() { return data; }
}
