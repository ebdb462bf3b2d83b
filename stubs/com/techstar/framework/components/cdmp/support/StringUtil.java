/* Stand-in for the framework's StringUtil: padding, emptiness and byte-length helpers. */
package com.techstar.framework.components.cdmp.support;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

	/** Pads with spaces on the right up to length; longer text is returned as it is. */
	public static String paddingString(String text, int length) {
		return StringUtils.rightPad(text == null ? "" : text, length);
	}

	/** True for null, empty and blank text. */
	public static boolean isEmptyOrNull(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** Length in bytes where characters beyond Latin-1 (e.g. Chinese) count two. */
	public static int getWordCount(String text) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			count += text.charAt(i) > 255 ? 2 : 1;
		}
		return count;
	}

	/** The longest prefix whose byte length (as getWordCount counts it) is at most bytes. */
	public static String bSubstring(String text, int bytes) {
		int count = 0;
		int i = 0;
		while (i < text.length()) {
			int width = text.charAt(i) > 255 ? 2 : 1;
			if (count + width > bytes) {
				break;
			}
			count += width;
			i++;
		}
		return text.substring(0, i);
	}
}
