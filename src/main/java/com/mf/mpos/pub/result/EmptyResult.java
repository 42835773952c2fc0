package com.mf.mpos.pub.result;

import androidx.camera.core.impl.x_2;

/**
 * Carries no fields of its own beyond those of x_2.
 */
public final class EmptyResult extends x_2 {

    public EmptyResult() {
        super(0);
    }
}
