/*
 * Single-field payload holding one key string; it stays null unless filled reflectively.
 */
package com.fingpay.microatmsdk.data;

public class GetKeyData {
    private String key;

    public String getKey() { return key; }
}
