package com.fingpay.microatmsdk.data;

public class MicroAtmPaymentReqModel {
    private String merchantLoginId;
    private String superMerchantId;
    private String merchantTranId;
    private String mobileNumber;
    private String imei;
    private double latitude;
    private double longitude;
    private int transactionType;
    private double amount;
    private String remarks;
    private String mposSerialNumber;
    private CardDetails cardDetails;

    public String getMerchantLoginId() { return merchantLoginId; }
    public void setMerchantLoginId(String merchantLoginId) { this.merchantLoginId = merchantLoginId; }
    public String getSuperMerchantId() { return superMerchantId; }
    public void setSuperMerchantId(String superMerchantId) { this.superMerchantId = superMerchantId; }
    public String getMerchantTranId() { return merchantTranId; }
    public void setMerchantTranId(String merchantTranId) { this.merchantTranId = merchantTranId; }
    public String getMobileNumber() { return mobileNumber; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }
    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public int getTransactionType() { return transactionType; }
    public void setTransactionType(int transactionType) { this.transactionType = transactionType; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public String getMposSerialNumber() { return mposSerialNumber; }
    public void setMposSerialNumber(String mposSerialNumber) { this.mposSerialNumber = mposSerialNumber; }
    public CardDetails getCardDetails() { return cardDetails; }
    public void setCardDetails(CardDetails cardDetails) { this.cardDetails = cardDetails; }
}
