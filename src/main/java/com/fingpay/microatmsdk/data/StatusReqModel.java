package com.fingpay.microatmsdk.data;

public class StatusReqModel {
    private String merchantLoginId;
    private String merchantTranId;
    private String superMerchantId;

    public String getMerchantLoginId() { return merchantLoginId; }
    public void setMerchantLoginId(String merchantLoginId) { this.merchantLoginId = merchantLoginId; }
    public String getMerchantTranId() { return merchantTranId; }
    public void setMerchantTranId(String merchantTranId) { this.merchantTranId = merchantTranId; }
    public String getSuperMerchantId() { return superMerchantId; }
    public void setSuperMerchantId(String superMerchantId) { this.superMerchantId = superMerchantId; }
}
