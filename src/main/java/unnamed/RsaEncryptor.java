/*
 * Encrypts UTF-8 text with an RSA public key given as Base64 X.509 text. It uses PKCS#1 v1.5
 * padding in chunks small enough for the key, and it concatenates the ciphertext blocks. Any
 * failure is logged and gives null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {

    /**
     * keyContent is the Base64 text of an X.509-encoded public key; algorithm is the KeyFactory
     * algorithm name.
     */
    public static PublicKey createPublicKey(String algorithm, String keyContent) throws NoSuchAlgorithmException, Exception {
        // The DEFAULT flag accepts Base64 text that contains line breaks.
        byte[] bytesKey = android.util.Base64.decode(keyContent, android.util.Base64.DEFAULT);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(bytesKey);
        KeyFactory factory = KeyFactory.getInstance(algorithm);
        return factory.generatePublic(x509EncodedKeySpec);
    }

    public static byte[] encryptByPublicKey(String str, String key) {
        byte[] ret = null;
        ByteArrayOutputStream bos = null;
        try {
            PublicKey publicKey = createPublicKey("RSA", key);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            byte[] target = str.getBytes("UTF-8");

            // PKCS#1 v1.5 padding takes 11 bytes of each key-sized block (getBlockSize is 0 on the JDK).
            int blockSize = (((java.security.interfaces.RSAPublicKey) publicKey).getModulus().bitLength() + 7) / 8 - 11;

            bos = new ByteArrayOutputStream();

            // Example with a 2048-bit key: (2048 + 7) / 8 - 11 = 245. A 500-byte input is
            // encrypted as chunks of 245, 245 and 10 bytes, giving three 256-byte blocks, 768
            // bytes in all. An empty string skips the loop and returns an empty array.
            int j = 0;
            while (j < target.length) {
                // Each doFinal resets the cipher, so the same instance serves the next chunk.
                byte[] cache = cipher.doFinal(target, j, target.length - j < blockSize ? target.length - j : blockSize);
                bos.write(cache);
                j += blockSize;
            }
            ret = bos.toByteArray();
        } catch (Exception e) {
            com.alipay.sdk.m.u.LogUtil.printException(e);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    com.alipay.sdk.m.u.LogUtil.printException(e);
                }
            }
        }
        return ret;
    }
}
