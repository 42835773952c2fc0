/*
 * Envelope of the EMV set-up reply. Status flag and status code are read-only, while message and
 * data have setters, so callers can overwrite them after parsing.
 */
package com.fingpay.microatmsdk.data;

public class EmvAidParamsResponse {
    private boolean status;
    private String message;
    private int statusCode;
    private EmvAidParamsRespModel data;

    public boolean isStatus() { return status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public int getStatusCode() { return statusCode; }
    public EmvAidParamsRespModel getData() { return data; }
    public void setData(EmvAidParamsRespModel data) { this.data = data; }
}
