package com.mf.mpos.pub.result;

import androidx.camera.core.impl.x_2;

/**
 * success stays false and data stays null until assigned.
 */
public final class PinResult extends x_2 {

    public byte[] data;
    public boolean success;

    public PinResult() {
        super(0);
    }
}
