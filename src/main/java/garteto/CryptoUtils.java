/*
 * Holds the encryption helpers. A hand-built AES cipher expands a 16, 24 or 32 byte key into round
 * keys, encrypts each 16-byte block on its own with PKCS7 padding, and returns Base64 text. A
 * generator makes random 128-bit AES keys. RSA encryption uses the public key from an X.509
 * certificate bundled in assets. The Bouncy Castle provider is registered when the class loads, so
 * the RSA cipher can be requested by the name "BC".
 */
package garteto;

import android.content.Context;


import engines.AesEngine;
import ciphers.BufferedBlockCipher;
import util.AppUtils;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.OutputLengthException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Pack;
import org.bouncycastle.util.encoders.Base64;

public abstract class CryptoUtils {

    /**
     * Encrypts input under key and returns the ciphertext as Base64. For n input bytes the
     * ciphertext is floor(n/16)*16+16 bytes: 20 bytes give 32, 16 give 32 and 0 give 16. A key of
     * any other length throws IllegalArgumentException.
     */
    public static String aesCrypt(byte[] key, byte[] input) throws InvalidCipherTextException {
        AesEngine engine = new AesEngine();
        engine.workingKey = null;
        BufferedBlockCipher cipher = new BufferedBlockCipher();
        cipher.cipher = engine;
        byte[] buffer = new byte[16];
        cipher.buf = buffer;
        cipher.bufOff = 0;
        int keyLength = key.length;
        byte[] keyCopy = new byte[keyLength];
        System.arraycopy(key, 0, keyCopy, 0, keyLength);
        cipher.forEncryption = true;
        cipher.reset();
        int keyBytes = keyCopy.length;
        // Accepts only 16, 24 or 32 bytes; the bit test rejects lengths that are not multiples of
        // 8, such as 20.
        if (keyBytes < 16 || keyBytes > 32 || (keyBytes & 7) != 0) {
            throw new IllegalArgumentException("Key length not 128/192/256 bits.");
        }
        // keyWords is 4, 6 or 8, which gives 10, 12 or 14 rounds and rounds+1 rows of four 32-bit
        // words in roundKeys; a 16-byte key yields an 11 by 4 table.
        int keyWords = keyBytes >>> 2;
        engine.rounds = keyWords + 6;
        int[] dimensions = new int[2];
        dimensions[1] = 4;
        dimensions[0] = keyWords + 7;
        int[][] roundKeys = (int[][]) Array.newInstance(int.class, dimensions);
        // AES key schedule for 128, 192 and 256 bit keys
        if (keyWords != 4) {
            if (keyWords != 6) {
                if (keyWords != 8) {
                    throw new IllegalStateException("Should never get here");
                }
                // For a 256-bit key, the eight key words are read little-endian into rows 0 and 1,
                // and then each loop pass derives two more rows from the previous eight words.
                int word0 = Pack.littleEndianToInt(keyCopy, 0);
                roundKeys[0][0] = word0;
                int word1 = Pack.littleEndianToInt(keyCopy, 4);
                roundKeys[0][1] = word1;
                int word2 = Pack.littleEndianToInt(keyCopy, 8);
                roundKeys[0][2] = word2;
                int word3 = Pack.littleEndianToInt(keyCopy, 12);
                roundKeys[0][3] = word3;
                int word4 = Pack.littleEndianToInt(keyCopy, 16);
                roundKeys[1][0] = word4;
                int word5 = Pack.littleEndianToInt(keyCopy, 20);
                roundKeys[1][1] = word5;
                int word6 = Pack.littleEndianToInt(keyCopy, 24);
                roundKeys[1][2] = word6;
                int word7 = Pack.littleEndianToInt(keyCopy, 28);
                roundKeys[1][3] = word7;
                int roundConstant = 1;
                // Six passes fill rows 2 to 13 with round constants 1, 2, 4, 8, 16 and 32; row 14
                // then uses 64.
                for (int round = 2; round < 14; round += 2) {
                    int temp = AesEngine.subWord(AesEngine.shift(word7, 8)) ^ roundConstant;
                    roundConstant <<= 1;
                    word0 ^= temp;
                    int[] evenRow = roundKeys[round];
                    evenRow[0] = word0;
                    word1 ^= word0;
                    evenRow[1] = word1;
                    word2 ^= word1;
                    evenRow[2] = word2;
                    word3 ^= word2;
                    evenRow[3] = word3;
                    // The second half of each 8-word group applies subWord with no shift and no
                    // round constant.
                    word4 ^= AesEngine.subWord(word3);
                    int[] oddRow = roundKeys[round + 1];
                    oddRow[0] = word4;
                    word5 ^= word4;
                    oddRow[1] = word5;
                    word6 ^= word5;
                    oddRow[2] = word6;
                    word7 ^= word6;
                    oddRow[3] = word7;
                }
                int lastWord = AesEngine.subWord(AesEngine.shift(word7, 8)) ^ roundConstant ^ word0;
                int[] finalRow = roundKeys[14];
                finalRow[0] = lastWord;
                // In this chained assignment, each word of row 14 is the previous word of that row
                // XORed with the matching word of the group before.
                finalRow[3] = (finalRow[2] = (finalRow[1] = lastWord ^ word1) ^ word2) ^ word3;
            } else {
                // For a 192-bit key, six-word groups do not line up with four-word rows, so the
                // first derived group, with constant 1, fills columns 2 and 3 of row 1 and all of
                // row 2.
                int word0 = Pack.littleEndianToInt(keyCopy, 0);
                roundKeys[0][0] = word0;
                int word1 = Pack.littleEndianToInt(keyCopy, 4);
                roundKeys[0][1] = word1;
                int word2 = Pack.littleEndianToInt(keyCopy, 8);
                roundKeys[0][2] = word2;
                int word3 = Pack.littleEndianToInt(keyCopy, 12);
                roundKeys[0][3] = word3;
                int word4 = Pack.littleEndianToInt(keyCopy, 16);
                roundKeys[1][0] = word4;
                int word5 = Pack.littleEndianToInt(keyCopy, 20);
                roundKeys[1][1] = word5;
                int prev0 = word0 ^ (AesEngine.subWord(AesEngine.shift(word5, 8)) ^ 1);
                int[] row1 = roundKeys[1];
                row1[2] = prev0;
                int prev1 = word1 ^ prev0;
                row1[3] = prev1;
                int prev2 = word2 ^ prev1;
                int[] row2 = roundKeys[2];
                row2[0] = prev2;
                int prev3 = word3 ^ prev2;
                row2[1] = prev3;
                int prev4 = word4 ^ prev3;
                row2[2] = prev4;
                int prev5 = word5 ^ prev4;
                row2[3] = prev5;
                int roundConstant = 2;
                // Each pass at rows 3, 6 and 9 writes two 6-word groups across three rows, using
                // constants c and 2c: 2 and 4, then 8 and 16, then 32 and 64.
                for (int row = 3; row < 12; row += 3) {
                    int temp = AesEngine.subWord(AesEngine.shift(prev5, 8)) ^ roundConstant;
                    int nextConstant = roundConstant << 1;
                    int next0 = prev0 ^ temp;
                    int[] firstRow = roundKeys[row];
                    firstRow[0] = next0;
                    int next1 = prev1 ^ next0;
                    firstRow[1] = next1;
                    int next2 = prev2 ^ next1;
                    firstRow[2] = next2;
                    int next3 = prev3 ^ next2;
                    firstRow[3] = next3;
                    int next4 = prev4 ^ next3;
                    int middleIndex = row + 1;
                    int[] middleRow = roundKeys[middleIndex];
                    middleRow[0] = next4;
                    int next5 = prev5 ^ next4;
                    middleRow[1] = next5;
                    int nextTemp = AesEngine.subWord(AesEngine.shift(next5, 8)) ^ nextConstant;
                    // Advancing by two doublings leaves 128 after the last pass, and the final
                    // group for row 12 uses it.
                    roundConstant <<= 2;
                    prev0 = next0 ^ nextTemp;
                    int[] middleRowAgain = roundKeys[middleIndex];
                    middleRowAgain[2] = prev0;
                    prev1 = next1 ^ prev0;
                    middleRowAgain[3] = prev1;
                    prev2 = next2 ^ prev1;
                    int[] lastRow = roundKeys[row + 2];
                    lastRow[0] = prev2;
                    prev3 = next3 ^ prev2;
                    lastRow[1] = prev3;
                    prev4 = next4 ^ prev3;
                    lastRow[2] = prev4;
                    prev5 = next5 ^ prev4;
                    lastRow[3] = prev5;
                }
                int lastWord = AesEngine.subWord(AesEngine.shift(prev5, 8)) ^ roundConstant ^ prev0;
                int[] finalRow = roundKeys[12];
                finalRow[0] = lastWord;
                finalRow[3] = (finalRow[2] = (finalRow[1] = lastWord ^ prev1) ^ prev2) ^ prev3;
            }
        } else {
            // For a 128-bit key, each of rows 1 to 10 is derived from the row before, with round
            // constant RCON[round - 1].
            int word0 = Pack.littleEndianToInt(keyCopy, 0);
            roundKeys[0][0] = word0;
            int word1 = Pack.littleEndianToInt(keyCopy, 4);
            roundKeys[0][1] = word1;
            int word2 = Pack.littleEndianToInt(keyCopy, 8);
            roundKeys[0][2] = word2;
            int word3 = Pack.littleEndianToInt(keyCopy, 12);
            roundKeys[0][3] = word3;
            for (int round = 1; round <= 10; round++) {
                word0 ^= AesEngine.subWord(AesEngine.shift(word3, 8)) ^ AesEngine.RCON[round - 1];
                int[] row = roundKeys[round];
                row[0] = word0;
                word1 ^= word0;
                row[1] = word1;
                word2 ^= word1;
                row[2] = word2;
                word3 ^= word2;
                row[3] = word3;
            }
        }
        // The engine is set up by hand for encryption, with its round keys, its direction and its
        // own copy of the S-box table.
        engine.workingKey = roundKeys;
        engine.forEncryption = true;
        engine.sBox = Arrays.clone(AesEngine.S_BOX);
        int inputLength = input.length;
        int bufferOffset = cipher.bufOff;
        // Sets an upper bound on output by rounding up to the next block, and adds a whole extra
        // block when the length is already a multiple of 16, since padding then fills a full
        // block. Input of 20 bytes gives 32, and input of 16 bytes also gives 32.
        int outputSize = inputLength + bufferOffset;
        int remainder = outputSize % 16;
        if (remainder == 0) {
            if (cipher.forEncryption) {
                outputSize += 16;
            }
        } else {
            outputSize = outputSize - remainder + 16;
        }
        byte[] output = new byte[outputSize];
        int length = input.length;
        if (length < 0) {
            throw new IllegalArgumentException("Can't have a negative input length!");
        }
        int total = bufferOffset + length;
        int leftover = total % 16;
        int updateSize;
        if (leftover == 0) {
            updateSize = Math.max(0, total - 16);
        } else {
            updateSize = total - leftover;
        }
        if (updateSize > 0 && updateSize > outputSize) {
            throw new OutputLengthException("output buffer too short");
        }
        int offset = cipher.bufOff;
        int inputOffset = 16 - offset;
        int outputOffset;
        // With bufOff at 0, inputOffset starts at 16, so for input longer than one block the first
        // block is encrypted through the buffer and the rest starts at offset 16.
        if (length > inputOffset) {
            System.arraycopy(input, 0, buffer, offset, inputOffset);
            engine.processBlock(buffer, 0, output, 0);
            cipher.bufOff = 0;
            length -= inputOffset;
            outputOffset = 16;
            // Stops while more than 16 bytes remain, so a trailing whole block is left for the
            // final step. With 48 bytes, this loop encrypts only the second block.
            while (length > 16) {
                engine.processBlock(input, inputOffset, output, outputOffset);
                outputOffset += 16;
                length -= 16;
                inputOffset += 16;
            }
        } else {
            outputOffset = 0;
            inputOffset = 0;
        }
        // The remaining 0 to 16 bytes move into the buffer for the final step.
        System.arraycopy(input, inputOffset, buffer, cipher.bufOff, length);
        int bufferedBytes = cipher.bufOff + length;
        cipher.bufOff = bufferedBytes;
        AesEngine blockCipher = (AesEngine) cipher.cipher;
        boolean encrypting = cipher.forEncryption;
        byte[] block = (byte[]) cipher.buf;
        int finalLength;
        if (encrypting) {
            int written;
            // A full buffer is encrypted as an ordinary block first, and the padding then fills a
            // separate block; 16 input bytes give 32 output bytes.
            if (bufferedBytes == 16) {
                if (outputOffset + 32 > outputSize) {
                    cipher.reset();
                    throw new OutputLengthException("output buffer too short");
                }
                blockCipher.processBlock(block, 0, output, outputOffset);
                cipher.bufOff = 0;
                written = 16;
            } else {
                written = 0;
            }
            // PKCS7 padding of the last block
            int position = cipher.bufOff;
            // Each pad byte holds the pad count. With 4 bytes buffered, 12 bytes of value 12
            // follow; with 0 buffered, the block is sixteen bytes of value 16.
            byte padValue = (byte) (block.length - position);
            for (; position < block.length; position++) {
                block[position] = padValue;
            }
            blockCipher.processBlock(block, 0, output, outputOffset + written);
            finalLength = written + 16;
        } else {
            if (bufferedBytes != 16) {
                cipher.reset();
                throw new DataLengthException("last block incomplete in decryption");
            }
            blockCipher.processBlock(block, 0, block, 0);
            cipher.bufOff = 0;
            try {
                int padCount = block[block.length - 1] & 0xff;
                byte padByte = (byte) padCount;
                int failed = (padCount > block.length ? 1 : 0) | (padCount == 0 ? 1 : 0);
                for (int index = 0; index < block.length; index++) {
                    failed |= (block.length - index <= padCount ? 1 : 0) & (block[index] != padByte ? 1 : 0);
                }
                if (failed != 0) {
                    throw new InvalidCipherTextException("pad block corrupted");
                }
                finalLength = 16 - padCount;
                System.arraycopy(block, 0, output, outputOffset, finalLength);
            } catch (Throwable e) {
                cipher.reset();
                throw e;
            }
        }
        cipher.reset();
        // output was sized from the upper bound, so only the bytes actually written are copied out
        // before encoding.
        int resultLength = outputOffset + finalLength;
        byte[] result = new byte[resultLength];
        System.arraycopy(output, 0, result, 0, resultLength);
        // Line breaks are stripped so that the Base64 text is a single line.
        return Base64.toBase64String(result).replace("\r\n", "");
    }

    /**
     * Returns the 16 raw bytes of a fresh random AES key, a length that aesCrypt accepts.
     */
    public static byte[] generateAesKey()
            throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(128);
        return keyGenerator.generateKey().getEncoded();
    }

    /**
     * Encrypts data with RSA and PKCS#1 v1.5 padding under the public key of the certificate read
     * from assets, and returns single-line Base64. Any exception, such as a missing asset or a bad
     * certificate, makes it return null, so callers must check for null.
     */
    public static String encryptWithPublicKey(Context context, byte[] data) {
        try {
            SecureRandom secureRandom = new SecureRandom();
            Security.addProvider(new BouncyCastleProvider());
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
            InputStream inputStream = context.getAssets().open("fingpay_public_production.cer");
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").
                    generateCertificate(inputStream);
            inputStream.close();
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, (RSAPublicKey) certificate.getPublicKey(), secureRandom);
            // Data longer than the modulus size minus 11 bytes fails here and ends in the null
            // return.
            String encoded = Base64.toBase64String(cipher.doFinal(data));
            String str = encoded.replace("\r\n", "");
            return str;
        } catch (Exception e) {
            com.google.gson.Gson gson = AppUtils.gson;
            return null;
        }
    }

    static {
        // Installs Bouncy Castle at class load, so the "BC" provider is present before any method
        // runs; adding it again later has no effect.
        Security.addProvider(new BouncyCastleProvider());
    }
}
