package com.fingpay.microatmsdk.data;

public class MerchantRegistrationData {
    private String merchantId;
    private String merchantPin;
    private String superMerchantId;
    private String mobileNumber;
    private String imei;
    private double latitude;
    private double longitude;

    public String getMerchantId() { return merchantId; }
    public void setMerchantId(String merchantId) { this.merchantId = merchantId; }
    public String getMerchantPin() { return merchantPin; }
    public void setMerchantPin(String merchantPin) { this.merchantPin = merchantPin; }
    public String getSuperMerchantId() { return superMerchantId; }
    public void setSuperMerchantId(String superMerchantId) { this.superMerchantId = superMerchantId; }
    public String getMobileNumber() { return mobileNumber; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }
    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
}
