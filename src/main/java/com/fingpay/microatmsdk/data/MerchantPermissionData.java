/*
 * Permission record whose microAtmEnable is a boxed Integer, so it is null when absent and
 * unboxing it then throws.
 */
package com.fingpay.microatmsdk.data;

public class MerchantPermissionData {
    private Integer microAtmEnable;

    public Integer getMicroAtmEnable() { return microAtmEnable; }
}
