/*
 * Adds a value string and a label string to what CommResult carries.
 */
package com.mf.mpos.pub.result;

public final class TextResult extends CommResult {

    public String value;
    public String label;

    public TextResult() {
        super(0);
    }
}
