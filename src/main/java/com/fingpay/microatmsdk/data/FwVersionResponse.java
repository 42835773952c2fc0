/*
 * Envelope of the firmware-version reply. Status, message and code are read-only except message,
 * data can be replaced, and data is null until set or parsed.
 */
package com.fingpay.microatmsdk.data;

public class FwVersionResponse {
    private boolean status;
    private String message;
    private int statusCode;
    private FwVersionData data;

    public boolean isStatus() { return status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public int getStatusCode() { return statusCode; }
    public FwVersionData getData() { return data; }
    public void setData(FwVersionData data) { this.data = data; }
}
