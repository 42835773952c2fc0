/*
 * Request holding only the reader serial number, as a string.
 */
package com.fingpay.microatmsdk.data;

public class KeysReqModel {
    private String mposSerialNumber;

    public String getMposSerialNumber() { return mposSerialNumber; }
    public void setMposSerialNumber(String mposSerialNumber) { this.mposSerialNumber = mposSerialNumber; }
}
