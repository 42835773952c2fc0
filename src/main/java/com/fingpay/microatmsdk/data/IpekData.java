/*
 * IPEK and its KSN as strings. The KSN has a getter but no setter.
 */
package com.fingpay.microatmsdk.data;

public class IpekData {
    private String ipek;
    private String ipekKsn;

    public String getIpek() { return ipek; }
    public void setIpek(String ipek) { this.ipek = ipek; }
    public String getIpekKsn() { return ipekKsn; }
}
