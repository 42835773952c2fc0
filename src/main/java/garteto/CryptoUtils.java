package garteto;

import android.content.Context;

import util.AppUtils;

import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public abstract class CryptoUtils {

    public static String aesCrypt(byte[] key, byte[] input) throws InvalidCipherTextException {
        int keyBytes = key.length;
        if (keyBytes < 16 || keyBytes > 32 || (keyBytes & 7) != 0) {
            throw new IllegalArgumentException("Key length not 128/192/256 bits.");
        }
        // AES/ECB with PKCS7 padding of the last block
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(AESEngine.newInstance(), new PKCS7Padding());
        cipher.init(true, new KeyParameter(key));
        byte[] output = new byte[cipher.getOutputSize(input.length)];
        int resultLength = cipher.processBytes(input, 0, input.length, output, 0);
        resultLength += cipher.doFinal(output, resultLength);
        return Base64.toBase64String(output, 0, resultLength);
    }

    public static byte[] generateAesKey()
            throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(128);
        return keyGenerator.generateKey().getEncoded();
    }

    public static String encryptWithPublicKey(Context context, byte[] data) {
        try {
            SecureRandom secureRandom = new SecureRandom();
            Security.addProvider(new BouncyCastleProvider());
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
            InputStream inputStream = context.getAssets().open("fingpay_public_production.cer");
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").
                    generateCertificate(inputStream);
            inputStream.close();
            cipher.init(1, (RSAPublicKey) certificate.getPublicKey(), secureRandom);
            String encoded = Base64.toBase64String(cipher.doFinal(data));
            String str = encoded.replace("\r\n", "");
            return str;
        } catch (Exception e) {
            com.google.gson.Gson gson = AppUtils.gson;
            return null;
        }
    }

    static {
        Security.addProvider(new BouncyCastleProvider());
    }
}
