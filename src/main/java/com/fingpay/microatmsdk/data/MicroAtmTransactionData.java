/*
 * Result of one micro-ATM transaction: ids, amounts, bank RRN, card and bank details, terminal,
 * timestamp and mini statement. Amounts are doubles that read zero when absent. The timestamp and
 * mini statement stay raw strings, with no parsing here.
 */
package com.fingpay.microatmsdk.data;

public class MicroAtmTransactionData {
    private String fpTransactionId;
    private String merchantTransactionId;
    private double transactionAmount;
    private double balanceAmount;
    private String bankRrn;
    private String transactionType;
    private String cardNumber;
    private String bankName;
    private String cardType;
    private String terminalId;
    private String transactionTimestamp;
    private String miniStatement;

    public String getFpTransactionId() { return fpTransactionId; }
    public String getMerchantTransactionId() { return merchantTransactionId; }
    public double getTransactionAmount() { return transactionAmount; }
    public double getBalanceAmount() { return balanceAmount; }
    public String getBankRrn() { return bankRrn; }
    public String getTransactionType() { return transactionType; }
    /**
     * The transaction type is a String here, unlike the int in the request and history models. It
     * is one of only two fields with a setter.
     */
    public void setTransactionType(String transactionType) { this.transactionType = transactionType; }
    public String getCardNumber() { return cardNumber; }
    /**
     * The card number is the other replaceable field; its getter returns whatever value was stored
     * last.
     */
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public String getBankName() { return bankName; }
    public String getCardType() { return cardType; }
    public String getTerminalId() { return terminalId; }
    public String getTransactionTimestamp() { return transactionTimestamp; }
    public String getMiniStatement() { return miniStatement; }
}
