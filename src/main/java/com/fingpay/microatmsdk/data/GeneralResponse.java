/*
 * Envelope with only a status flag, a message and a status code and no data payload; only the
 * message can be replaced.
 */
package com.fingpay.microatmsdk.data;

public class GeneralResponse {
    private boolean status;
    private String message;
    private int statusCode;

    public boolean isStatus() { return status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public int getStatusCode() { return statusCode; }
}
