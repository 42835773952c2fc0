/*
 * Firmware-version payload holding a single int auth value, which is zero when not filled.
 */
package com.fingpay.microatmsdk.data;

public class FwVersionData {
    private int auth;

    public int getAuth() { return auth; }
}
