/*
 * Read-only payload of AID strings, one EMV parameter string and public-key strings; with no
 * setters, its fields stay null unless filled reflectively.
 */
package com.fingpay.microatmsdk.data;

import java.util.List;

public class EmvAidParamsRespModel {
    private List<String> aids;
    private String emvParams;
    private List<String> publicKeys;

    public List<String> getAids() { return aids; }
    public String getEmvParams() { return emvParams; }
    public List<String> getPublicKeys() { return publicKeys; }
}
