package ciphers;

import java.util.Arrays;

/** Block buffer of CryptoUtils.aesCrypt: the engine, the pending bytes and their count. */
public final class BufferedBlockCipher {
    public Object cipher;
    public Object buf;
    public int bufOff;
    public boolean forEncryption;

    public void reset() {
        if (buf != null) {
            Arrays.fill((byte[]) buf, (byte) 0);
        }
        bufOff = 0;
    }
}
