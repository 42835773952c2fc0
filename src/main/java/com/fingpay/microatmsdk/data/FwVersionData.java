package com.fingpay.microatmsdk.data;

public class FwVersionData {
    private int auth;
    private String latestVersion;

    public int getAuth() { return auth; }
    public void setAuth(int auth) { this.auth = auth; }
    public String getLatestVersion() { return latestVersion; }
    public void setLatestVersion(String latestVersion) { this.latestVersion = latestVersion; }
}
