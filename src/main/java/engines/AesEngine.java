/*
 * Builds the AES S-box when the class loads and encrypts single 16-byte blocks with precomputed
 * round keys. Before processBlock runs, callers must set workingKey to an int[rounds+1][4] array,
 * sBox to the substitution table, and rounds.
 */
package engines;

/** AES block encryption over the round keys CryptoUtils.aesCrypt schedules (little-endian column words). */
public final class AesEngine {
    public static final byte[] S_BOX = new byte[256];
    public static final int[] RCON = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80, 0x1b, 0x36};

    static {
        // the S-box: multiplicative inverse in GF(2^8), then the affine map
        int p = 1, q = 1;
        // Repeated multiplication by 3 visits all 255 nonzero bytes before returning to 1, so
        // every entry but 0 is filled. Zero has no inverse and is set after the loop.
        do {
            p = p ^ (p << 1) ^ ((p & 0x80) != 0 ? 0x1b : 0);
            p &= 0xff;
            q ^= q << 1;
            q ^= q << 2;
            q ^= q << 4;
            q &= 0xff;
            if ((q & 0x80) != 0) q ^= 0x09;
            S_BOX[p] = (byte) (q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4) ^ 0x63);
        } while (p != 1);
        S_BOX[0] = 0x63;
    }

    public Object workingKey;
    public int rounds;
    public boolean forEncryption;
    public byte[] sBox;

    static int rotl8(int x, int s) {
        return ((x << s) | (x >>> (8 - s))) & 0xff;
    }

    /**
     * The negative shift count is masked to 32 minus shift, so this rotates right; for example,
     * shift 8 moves the low byte to the top.
     */
    public static int shift(int r, int shift) {
        return (r >>> shift) | (r << -shift);
    }

    public static int subWord(int x) {
        return (S_BOX[x & 255] & 255) | ((S_BOX[(x >> 8) & 255] & 255) << 8) | ((S_BOX[(x >> 16) & 255] & 255) << 16) | (S_BOX[(x >> 24) & 255] << 24);
    }

    static int xtime(int b) {
        return ((b << 1) ^ ((b & 0x80) != 0 ? 0x1b : 0)) & 0xff;
    }

    /** Encrypts one 16-byte block. */
    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        int[][] k = (int[][]) workingKey;
        byte[] s = new byte[16];
        for (int i = 0; i < 16; i++) {
            s[i] = (byte) (in[inOff + i] ^ (k[0][i >> 2] >>> ((i & 3) * 8)));
        }
        for (int r = 1; r <= rounds; r++) {
            byte[] t = new byte[16];
            for (int c = 0; c < 4; c++) {
                for (int row = 0; row < 4; row++) {
                    // Combines SubBytes with ShiftRows: output column c, row row reads input
                    // column (c + row) mod 4, so column 0, row 1 reads s[5].
                    t[c * 4 + row] = sBox[s[((c + row) & 3) * 4 + row] & 255];
                }
                if (r < rounds) {
                    int a0 = t[c * 4] & 255, a1 = t[c * 4 + 1] & 255, a2 = t[c * 4 + 2] & 255, a3 = t[c * 4 + 3] & 255;
                    int all = a0 ^ a1 ^ a2 ^ a3;
                    // MixColumns written as a ^ sum ^ 2(a ^ next), which equals 2a + 3next + the
                    // other two bytes in GF(2^8). The last round skips it.
                    t[c * 4] = (byte) (a0 ^ all ^ xtime(a0 ^ a1));
                    t[c * 4 + 1] = (byte) (a1 ^ all ^ xtime(a1 ^ a2));
                    t[c * 4 + 2] = (byte) (a2 ^ all ^ xtime(a2 ^ a3));
                    t[c * 4 + 3] = (byte) (a3 ^ all ^ xtime(a3 ^ a0));
                }
            }
            for (int i = 0; i < 16; i++) {
                t[i] ^= (byte) (k[r][i >> 2] >>> ((i & 3) * 8));
            }
            s = t;
        }
        System.arraycopy(s, 0, out, outOff, 16);
        return 16;
    }
}
