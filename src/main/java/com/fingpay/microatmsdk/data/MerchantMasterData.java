/*
 * Merchant master record exposing only an int id, which is zero when unset.
 */
package com.fingpay.microatmsdk.data;

public class MerchantMasterData {
    private int id;

    public int getId() { return id; }
}
