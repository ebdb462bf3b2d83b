/*
 * Hashes text to its MD5 digest, written as a 32-character lower-case hex string.
 */
package visu.platform.support;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5CoderUtils {

	/** Lower-case hex MD5 of the text's UTF-8 bytes; null for null. */
	public static String encryptMD52Str(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(32);
			for (byte b : digest) {
				// Each byte gives two hex digits, high nibble first. Masking with 0xF drops the
				// sign, so byte -1 becomes "ff".
				hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
