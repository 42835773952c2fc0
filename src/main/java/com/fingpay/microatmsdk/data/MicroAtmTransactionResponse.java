/*
 * Envelope of a transaction reply. FingPayUtils.transactionResponse holds one of these, and its
 * data, a MicroAtmTransactionData, is null when not filled.
 */
package com.fingpay.microatmsdk.data;

public class MicroAtmTransactionResponse {
    private boolean status;
    private String message;
    private int statusCode;
    private MicroAtmTransactionData data;

    public boolean isStatus() { return status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public int getStatusCode() { return statusCode; }
    public MicroAtmTransactionData getData() { return data; }
    public void setData(MicroAtmTransactionData data) { this.data = data; }
}
