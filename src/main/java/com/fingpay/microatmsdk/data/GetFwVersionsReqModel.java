/*
 * Request carrying the reader serial number, the firmware version and the merchant id as strings.
 * The firmware version has a setter but no getter, so it is only ever written.
 */
package com.fingpay.microatmsdk.data;

public class GetFwVersionsReqModel {
    private String mposSerialNumber;
    private String firmwareVersion;
    private String merchantId;

    public String getMposSerialNumber() { return mposSerialNumber; }
    public void setMposSerialNumber(String mposSerialNumber) { this.mposSerialNumber = mposSerialNumber; }
    public void setFirmwareVersion(String firmwareVersion) { this.firmwareVersion = firmwareVersion; }
    public String getMerchantId() { return merchantId; }
    public void setMerchantId(String merchantId) { this.merchantId = merchantId; }
}
