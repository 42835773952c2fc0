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
    public void setFpTransactionId(String fpTransactionId) { this.fpTransactionId = fpTransactionId; }
    public String getMerchantTransactionId() { return merchantTransactionId; }
    public void setMerchantTransactionId(String merchantTransactionId) { this.merchantTransactionId = merchantTransactionId; }
    public double getTransactionAmount() { return transactionAmount; }
    public void setTransactionAmount(double transactionAmount) { this.transactionAmount = transactionAmount; }
    public double getBalanceAmount() { return balanceAmount; }
    public void setBalanceAmount(double balanceAmount) { this.balanceAmount = balanceAmount; }
    public String getBankRrn() { return bankRrn; }
    public void setBankRrn(String bankRrn) { this.bankRrn = bankRrn; }
    public String getTransactionType() { return transactionType; }
    public void setTransactionType(String transactionType) { this.transactionType = transactionType; }
    public String getCardNumber() { return cardNumber; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public String getCardType() { return cardType; }
    public void setCardType(String cardType) { this.cardType = cardType; }
    public String getTerminalId() { return terminalId; }
    public void setTerminalId(String terminalId) { this.terminalId = terminalId; }
    public String getTransactionTimestamp() { return transactionTimestamp; }
    public void setTransactionTimestamp(String transactionTimestamp) { this.transactionTimestamp = transactionTimestamp; }
    public String getMiniStatement() { return miniStatement; }
    public void setMiniStatement(String miniStatement) { this.miniStatement = miniStatement; }
}
