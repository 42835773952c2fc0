package com.fingpay.microatmsdk.data;

public class MerchantMasterData {
    private int id;
    private String merchantName;
    private String merchantLoginId;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getMerchantName() { return merchantName; }
    public void setMerchantName(String merchantName) { this.merchantName = merchantName; }
    public String getMerchantLoginId() { return merchantLoginId; }
    public void setMerchantLoginId(String merchantLoginId) { this.merchantLoginId = merchantLoginId; }
}
