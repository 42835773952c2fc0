package com.mf.mpos.pub.result;

import androidx.camera.core.impl.x_2;

/**
 * confirmed stays false until assigned.
 */
public final class StatusResult extends x_2 {
    public boolean confirmed;

    public StatusResult() {
        super(0);
    }
}
