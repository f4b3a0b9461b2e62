/*
 * Checks that RsaEncryptor.encryptByPublicKey seals a text longer than one RSA block as a run of
 * separately encrypted blocks, and that null text or an unusable key gives null. The first test
 * makes a fresh key pair and passes the public half as Base64. It then decrypts the result block
 * by block with the private key and compares the joined bytes with the original text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import javax.crypto.Cipher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
public class RsaEncryptorTest {
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's provider, whose RSA cipher gives block size 0
    public void privateKeyRestoresTextLongerThanOneBlock() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key has a 128-byte modulus, so each sealed block is 128 bytes and PKCS#1
        // padding leaves 128 - 11 = 117 bytes of text per block.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);
        String text = "充电提醒 battery ".repeat(20); // 360 bytes: four 117-byte slices

        byte[] sealed = RsaEncryptor.encryptByPublicKey(text, publicKey);

        // 360 bytes need ceil(360 / 117) = 4 blocks, and 4 blocks of 128 bytes give 512.
        assertEquals(4 * 128, sealed.length);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        ByteArrayOutputStream restored = new ByteArrayOutputStream();
        // Each block is decrypted on its own, because one RSA doFinal takes at most one key-sized
        // block.
        for (int i = 0; i < sealed.length; i += 128) {
            restored.write(cipher.doFinal(sealed, i, 128));
        }
        // The bytes are decoded only after all blocks are joined, so a slice boundary that falls
        // inside a three-byte character still restores it.
        assertEquals(text, restored.toString("UTF-8"));
    }

    @Test
    public void badKeyOrNullTextGivesNull() {
        // The key string here is not a usable public key, so the method answers null.
        assertNull(RsaEncryptor.encryptByPublicKey("text", "bm90IGEga2V5"));
        assertNull(RsaEncryptor.encryptByPublicKey(null, "bm90IGEga2V5"));
    }
}
