package com.mf.mpos.pub.result;

/**
 * Carries no fields of its own beyond those of CommResult.
 */
public final class EmptyResult extends CommResult {

    public EmptyResult() {
        super(0);
    }
}
