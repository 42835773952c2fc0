/*
 * Adds one confirmed flag to what CommResult carries.
 */
package com.mf.mpos.pub.result;

public final class StatusResult extends CommResult {
    public boolean confirmed;

    public StatusResult() {
        super(0);
    }
}
