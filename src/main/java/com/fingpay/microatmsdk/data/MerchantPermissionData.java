package com.fingpay.microatmsdk.data;

public class MerchantPermissionData {
    private Integer microAtmEnable;

    public Integer getMicroAtmEnable() { return microAtmEnable; }
    public void setMicroAtmEnable(Integer microAtmEnable) { this.microAtmEnable = microAtmEnable; }
}
