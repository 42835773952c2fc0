package com.fingpay.microatmsdk.data;

public class MerchantLoginData {
    private MerchantMasterData merchantMasterData;
    private MerchantPermissionData merchantPermissionData;

    public MerchantMasterData getMerchantMasterData() { return merchantMasterData; }
    public void setMerchantMasterData(MerchantMasterData merchantMasterData) { this.merchantMasterData = merchantMasterData; }
    public MerchantPermissionData getMerchantPermissionData() { return merchantPermissionData; }
    public void setMerchantPermissionData(MerchantPermissionData merchantPermissionData) { this.merchantPermissionData = merchantPermissionData; }
}
