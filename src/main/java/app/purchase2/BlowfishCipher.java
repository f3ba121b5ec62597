/*
 * Encrypts text with Blowfish in ECB mode, using the key string's bytes directly as the key, and
 * returns the ciphertext Base64-encoded as a string.
 */
package app.purchase2;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public abstract class BlowfishCipher
{
	public static String encryptBlowfish(String key, String text) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		SecretKeySpec secretkey = new SecretKeySpec(key.getBytes(), "Blowfish");
		// Blowfish works on 8-byte blocks, and the padding fills out the last block so that text
		// of any length encrypts.
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/ZeroBytePadding");
		cipher.init(Cipher.ENCRYPT_MODE, secretkey);
		
		byte[] result = cipher.doFinal(text.getBytes());
		
	    // Base64.DEFAULT wraps its output, so the returned string can contain newline characters.
	    return new String(Base64.encode(result, Base64.DEFAULT));
	}
}
