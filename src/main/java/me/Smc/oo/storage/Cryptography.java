package me.Smc.oo.storage;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.Smc.oo.utils.Log;

/**
 * Decrypts the secrets that the configuration stores encrypted (AES, Base64), such as the Tillerino key.
 */
public class Cryptography {

	private static final byte[] programKey = "osu!overlay-key1".getBytes(StandardCharsets.US_ASCII);
	private static Cipher cipher;

	/**
	 * Readies the program's cipher.
	 */
	public static void init() {
		try {
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		} catch (Exception e) {
			Log.logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Turns an encrypted, Base64 text back into the plain text.
	 * @param encrypted The Base64 text
	 * @return The plain text, or "" when it can't be decrypted
	 */
	public static String decrypt(String encrypted) {
		if (cipher == null || encrypted == null || encrypted.trim().isEmpty()) {
			return "";
		}
		try {
			synchronized (cipher) {
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(programKey, "AES"));
				return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.trim())), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			Log.logger.log(Level.WARNING, "Couldn't decrypt a stored key: " + e.getMessage());
			return "";
		}
	}

}
