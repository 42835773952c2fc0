/*
 * Adds one key's type, its key bytes and its check bytes to what CommResult carries.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum$POSKEYTYPE;

public final class PosKeyResult extends CommResult {
    public CommEnum$POSKEYTYPE keyType;
    public byte[] keyData;
    public byte[] keyCheck;

    public PosKeyResult() {
        super(0);
    }
}
