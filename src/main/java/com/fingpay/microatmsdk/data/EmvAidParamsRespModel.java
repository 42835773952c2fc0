package com.fingpay.microatmsdk.data;

import java.util.List;

public class EmvAidParamsRespModel {
    private List<String> aids;
    private String emvParams;
    private List<String> publicKeys;

    public List<String> getAids() { return aids; }
    public void setAids(List<String> aids) { this.aids = aids; }
    public String getEmvParams() { return emvParams; }
    public void setEmvParams(String emvParams) { this.emvParams = emvParams; }
    public List<String> getPublicKeys() { return publicKeys; }
    public void setPublicKeys(List<String> publicKeys) { this.publicKeys = publicKeys; }
}
