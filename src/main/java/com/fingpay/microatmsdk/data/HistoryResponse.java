/*
 * Envelope of the history reply. Its data is a list of TransactionInfoHistory entries, and null
 * when not filled, which is distinct from an empty list. FingPayUtils.historyList holds the same
 * element type.
 */
package com.fingpay.microatmsdk.data;

import java.util.List;

public class HistoryResponse {
    private boolean status;
    private String message;
    private int statusCode;
    private List<TransactionInfoHistory> data;

    public boolean isStatus() { return status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public int getStatusCode() { return statusCode; }
    public List<TransactionInfoHistory> getData() { return data; }
    public void setData(List<TransactionInfoHistory> data) { this.data = data; }
}
