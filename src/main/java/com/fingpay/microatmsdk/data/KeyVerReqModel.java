/*
 * Request holding an IPEK, its check value and the reader serial number. The check value is
 * write-only, with a setter and no getter.
 */
package com.fingpay.microatmsdk.data;

public class KeyVerReqModel {
    private String ipek;
    private String ipekKcv;
    private String mposSerialNumber;

    public String getIpek() { return ipek; }
    public void setIpek(String ipek) { this.ipek = ipek; }
    public void setIpekKcv(String ipekKcv) { this.ipekKcv = ipekKcv; }
    public String getMposSerialNumber() { return mposSerialNumber; }
    public void setMposSerialNumber(String mposSerialNumber) { this.mposSerialNumber = mposSerialNumber; }
}
