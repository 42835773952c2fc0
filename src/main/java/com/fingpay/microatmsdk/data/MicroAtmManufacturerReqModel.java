/*
 * Request carrying one int merchant id, which is zero when unset, unlike the string ids used
 * elsewhere.
 */
package com.fingpay.microatmsdk.data;

public class MicroAtmManufacturerReqModel {
    private int merchantId;

    public int getMerchantId() { return merchantId; }
    public void setMerchantId(int merchantId) { this.merchantId = merchantId; }
}
