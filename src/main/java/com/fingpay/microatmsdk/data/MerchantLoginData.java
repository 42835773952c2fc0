/*
 * Login payload pairing the merchant's master record with its permission record. It has no
 * setters, and FingPayUtils keeps static fields of both types.
 */
package com.fingpay.microatmsdk.data;

public class MerchantLoginData {
    private MerchantMasterData merchantMasterData;
    private MerchantPermissionData merchantPermissionData;

    public MerchantMasterData getMerchantMasterData() { return merchantMasterData; }
    public MerchantPermissionData getMerchantPermissionData() { return merchantPermissionData; }
}
