/*
 * Merchant identity and location: ids, PIN, mobile number, IMEI and coordinates. Only merchantId
 * can be read back; every other field is write-only.
 */
package com.fingpay.microatmsdk.data;

public class MerchantRegistrationData {
    private String merchantId;
    private String merchantPin;
    private String superMerchantId;
    private String mobileNumber;
    private String imei;
    /**
     * Latitude and longitude are primitive doubles, so an unset position reads as 0.0, 0.0 rather
     * than null.
     */
    private double latitude;
    private double longitude;

    public String getMerchantId() { return merchantId; }
    public void setMerchantId(String merchantId) { this.merchantId = merchantId; }
    public void setMerchantPin(String merchantPin) { this.merchantPin = merchantPin; }
    public void setSuperMerchantId(String superMerchantId) { this.superMerchantId = superMerchantId; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }
    public void setImei(String imei) { this.imei = imei; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
}
