/*
 * One micro-ATM transaction request: merchant and device identity, location, a numeric transaction
 * type, the amount, remarks, the reader serial number and the card read. Identity, location and
 * card fields are write-only, while type, amount, remarks and serial number can be read back.
 */
package com.fingpay.microatmsdk.data;

public class MicroAtmPaymentReqModel {
    private String merchantLoginId;
    private String superMerchantId;
    private String merchantTranId;
    private String mobileNumber;
    private String imei;
    private double latitude;
    private double longitude;
    /**
     * The type is an int, as in TransactionInfoHistory, whereas MicroAtmTransactionData keeps its
     * type as a String.
     */
    private int transactionType;
    /**
     * Held separately from CardDetails.amount; nothing here keeps the two values in step.
     */
    private double amount;
    private String remarks;
    private String mposSerialNumber;
    private CardDetails cardDetails;

    public void setMerchantLoginId(String merchantLoginId) { this.merchantLoginId = merchantLoginId; }
    public void setSuperMerchantId(String superMerchantId) { this.superMerchantId = superMerchantId; }
    public void setMerchantTranId(String merchantTranId) { this.merchantTranId = merchantTranId; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }
    public void setImei(String imei) { this.imei = imei; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public int getTransactionType() { return transactionType; }
    public void setTransactionType(int transactionType) { this.transactionType = transactionType; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public String getMposSerialNumber() { return mposSerialNumber; }
    public void setMposSerialNumber(String mposSerialNumber) { this.mposSerialNumber = mposSerialNumber; }
    /**
     * Stores the reference, not a copy, so later changes to that CardDetails object, for example
     * when it is the one in FingPayUtils.cardDetails, show through in this request.
     */
    public void setCardDetails(CardDetails cardDetails) { this.cardDetails = cardDetails; }
}
