/*
 * Request holding the reader serial number and the merchant id. Here the merchant id is a String,
 * whereas MicroAtmManufacturerReqModel uses an int.
 */
package com.fingpay.microatmsdk.data;

public class GetKeyRequestModel {
    private String mposSerialNumber;
    private String merchantId;

    public String getMposSerialNumber() { return mposSerialNumber; }
    public void setMposSerialNumber(String mposSerialNumber) { this.mposSerialNumber = mposSerialNumber; }
    public String getMerchantId() { return merchantId; }
    public void setMerchantId(String merchantId) { this.merchantId = merchantId; }
}
