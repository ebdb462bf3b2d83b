package visu.platform.analyzer.model.support;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang.StringUtils;

/**
 * Short names for long keys (warehouse table names): four candidates of seven lower-case letters
 * and digits, taken from the MD5 of the key and a seed; another seed gives other candidates.
 */
public class ShortCharGenerator {

	public static String[] shortName(String key, int seed) {
		try {
			ByteBuffer md5 = ByteBuffer.wrap(MessageDigest.getInstance("MD5")
					.digest((key + "#" + seed).getBytes(StandardCharsets.UTF_8)));
			String[] names = new String[4];
			for (int i = 0; i < names.length; i++) {
				// Each of the four 32-bit words of the digest is written as an unsigned base-36
				// number. Since 2^32 < 36^7 it has at most 7 digits, and padding makes exactly 7.
				names[i] = StringUtils.leftPad(Long.toString(Integer.toUnsignedLong(md5.getInt()), 36), 7, '0');
			}
			return names;
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5.
			throw new IllegalStateException(e);
		}
	}
}
