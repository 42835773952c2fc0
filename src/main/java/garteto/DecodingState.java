/*
 * Holds decoding progress in public mutable fields: a byte buffer, a modulus, write and read
 * positions, an end-of-input flag and an int bit work area. toString prints them all, with
 * currentLinePos and lbitWorkArea always shown as 0.
 */
package garteto;

import java.util.Arrays;

public final class DecodingState {
    public byte[] buffer;
    public int modulus;
    public int pos;
    public int readPos;
    public boolean eof;
    public int bitWorkArea;
    @Override
    public final String toString() {
        return String.format(
                "%s[buffer=%s, " +
                        "currentLinePos=%s, eof=%s, " +
                        "ibitWorkArea=%s, " +
                        "lbitWorkArea=%s, " +
                        "modulus=%s, pos=%s, readPos=%s]",
                this.getClass().getSimpleName(),
                Arrays.toString(buffer),
                0, eof,
                bitWorkArea,
                0,
                modulus, pos, readPos);
    }
}
