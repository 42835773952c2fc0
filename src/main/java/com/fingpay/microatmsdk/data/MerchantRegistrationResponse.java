/*
 * Envelope whose data is a MerchantLoginData holding the master and permission records. Status
 * flag and code are read-only; message and data can be replaced.
 */
package com.fingpay.microatmsdk.data;

public class MerchantRegistrationResponse {
    private boolean status;
    private String message;
    private int statusCode;
    private MerchantLoginData data;

    public boolean isStatus() { return status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public int getStatusCode() { return statusCode; }
    public MerchantLoginData getData() { return data; }
    public void setData(MerchantLoginData data) { this.data = data; }
}
