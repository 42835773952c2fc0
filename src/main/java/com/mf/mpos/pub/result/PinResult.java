/*
 * Adds raw byte data and a success flag to what CommResult carries.
 */
package com.mf.mpos.pub.result;

public final class PinResult extends CommResult {

    public byte[] data;
    public boolean success;

    public PinResult() {
        super(0);
    }
}
