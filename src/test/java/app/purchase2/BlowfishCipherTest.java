/*
 * Checks that BlowfishCipher.encryptBlowfish output decrypts with a plain JCE Blowfish ECB cipher
 * without padding, once trailing zero bytes are cut.
 */
package app.purchase2;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlowfishCipherTest {
    private static String decrypt(String key, String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
        // The key bytes come from the platform default charset.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "Blowfish"));
        byte[] plain = cipher.doFinal(Base64.decode(base64, Base64.DEFAULT));
        int end = plain.length;
        // Strips the zero bytes that filled out the last 8-byte block.
        while (end > 0 && plain[end - 1] == 0) {
            end--;
        }
        return new String(Arrays.copyOf(plain, end));
    }

    @Test
    public void theServerGetsBackTheTextWithZeroPaddedBlocks() throws Exception {
        String text = "user-1234:token-5678";
        String sent = BlowfishCipher.encryptBlowfish("login-key", text);
        // The 20-byte text fills two blocks and 4 bytes of a third, so 24 bytes come back: 3
        // blocks of 8.
        assertEquals(24, Base64.decode(sent, Base64.DEFAULT).length);
        assertEquals(text, decrypt("login-key", sent));
    }
}
