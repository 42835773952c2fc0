/*
 * One entry of the transaction history list. It holds ids, amount, status text, timestamp, card,
 * bank, terminal, response code and RRN, plus an int type and a success flag. Most fields are
 * read-only; amount, remarks, card number and type can be replaced after parsing.
 */
package com.fingpay.microatmsdk.data;

public class TransactionInfoHistory {
    private String transactionId;
    private double amount;
    private String transactionStatus;
    private String transactionTimestamp;
    private String remarks;
    private String cardType;
    private String bankName;
    private String cardNumber;
    private String terminalId;
    private String merchantTransactionId;
    private String responseCode;
    private String bankRrn;
    /**
     * An int type that reads zero when absent; its setter lets callers remap it after parsing.
     */
    private int transactionType;
    /**
     * A primitive boolean, separate from the transactionStatus text, that reads false when absent;
     * nothing here keeps the two consistent.
     */
    private boolean success;

    public String getTransactionId() { return transactionId; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public String getTransactionStatus() { return transactionStatus; }
    public String getTransactionTimestamp() { return transactionTimestamp; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public String getCardType() { return cardType; }
    public String getBankName() { return bankName; }
    public String getCardNumber() { return cardNumber; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public String getTerminalId() { return terminalId; }
    public String getMerchantTransactionId() { return merchantTransactionId; }
    public String getResponseCode() { return responseCode; }
    public String getBankRrn() { return bankRrn; }
    public int getTransactionType() { return transactionType; }
    public void setTransactionType(int transactionType) { this.transactionType = transactionType; }
    public boolean isSuccess() { return success; }
}
