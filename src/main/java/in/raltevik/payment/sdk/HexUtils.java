/*
 * Converts between hex strings and byte arrays, two digits per byte.
 */
package in.raltevik.payment.sdk;

import codec.HexCodec;

public final class HexUtils {
    public static byte[] hexToBytes(String hex) {
        return HexCodec.decode(hex);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking after the shift drops the sign bits: byte 0xAB gives digit indexes 10 and
            // 11.
            sb.append(HexCodec.hexDigits.charAt(b >> 4 & 15)).append(HexCodec.hexDigits.charAt(b & 15));
        }
        return sb.toString();
    }
}
