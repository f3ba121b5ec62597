/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, and passes ciphertext as
 * Base64 without line breaks. The constructor reads the key bytes once from a buffer supplied by
 * NativeConnection, and both methods reuse them.
 */
package app.config;

import android.util.Base64;
import android.util.Log;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private byte[] key;

    public AesCipher() {
        try {
            // The native buffer holds a string that NativeConnection.readString unpacks, and that
            // string's bytes in the platform charset become the key; if any step throws, the key
            // field stays unset.
            this.key = NativeConnection.readString(new DataInputStream(new ByteArrayInputStream(NativeConnection.getAESKey()))).getBytes();
        } catch (Exception ex) {
            if (ReportConfig.getReleaseMode() == 1) {
                Log.e("TEST", "AESCipher()" + ex);
            }

        }
    }

    public String encrypt(String str) {
        // Null or empty input returns an empty string at once, the same value returned for any
        // encryption failure.
        if (str == null || str.length() == 0) {
            return "";
        }
        SecretKeySpec k0 = new SecretKeySpec(this.key, "AES");
        try {
            byte[] message = str.getBytes();
            Cipher cloneAsAes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE, and Base64 flag 2 is NO_WRAP, so the result is a
            // single line with no trailing newline.
            cloneAsAes.init(1, k0);
            return Base64.encodeToString(cloneAsAes.doFinal(message), 2);
        } catch (Exception ex) {
            return "";
        }
    }

    public String decrypt(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        SecretKeySpec k0 = new SecretKeySpec(this.key, "AES");
        try {
            byte[] message = Base64.decode(str, 2);
            Cipher cloneAsAes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE; malformed Base64, a wrong key and bad padding all
            // return an empty string, which looks the same as empty input.
            cloneAsAes.init(2, k0);
            return new String(cloneAsAes.doFinal(message));
        } catch (Exception ex) {
            return "";
        }
    }
}
