package visu.platform.analyzer.model.support;

/**
 * Local (expression) names of remote columns.
 */
public class StringAttachHelper {

	/** The remote name with every character other than a letter, a digit or '_' made '_'; plain names stay as they are. */
	public static String attachExpStr(String remoteName) {
		if (remoteName == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(remoteName.length());
		for (int i = 0; i < remoteName.length(); i++) {
			char c = remoteName.charAt(i);
			// Different names can end up alike: "a-b" and "a b" both give "a_b". Letters outside
			// ASCII are kept.
			sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
		}
		return sb.toString();
	}
}
