/*
 * Key-load record of three strings: the keys reply, a loaded marker and its date. Every field has
 * both a getter and a setter, and the date is kept as unparsed text.
 */
package com.fingpay.microatmsdk.data;

public class MposKeysData {
    private String responseKeys;
    private String loaded;
    private String loadedDate;

    public String getResponseKeys() { return responseKeys; }
    public void setResponseKeys(String responseKeys) { this.responseKeys = responseKeys; }
    public String getLoaded() { return loaded; }
    public void setLoaded(String loaded) { this.loaded = loaded; }
    public String getLoadedDate() { return loadedDate; }
    public void setLoadedDate(String loadedDate) { this.loadedDate = loadedDate; }
}
