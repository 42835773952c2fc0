/*
 * Envelope wrapping a GetKeyData payload with the common status flag, message and status code.
 * Message and data can be replaced after parsing; the others cannot.
 */
package com.fingpay.microatmsdk.data;

public class GetKeyGenResponse {
    private boolean status;
    private String message;
    private int statusCode;
    private GetKeyData data;

    public boolean isStatus() { return status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public int getStatusCode() { return statusCode; }
    public GetKeyData getData() { return data; }
    public void setData(GetKeyData data) { this.data = data; }
}
