package com.mf.mpos.pub.result;

import androidx.camera.core.impl.x_2;

public final class TextResult extends x_2 {

    public String value;
    public String label;

    public TextResult() {
        super(0);
    }
}
