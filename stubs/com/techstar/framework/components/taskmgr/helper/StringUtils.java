/* Stand-in for the framework's taskmgr StringUtils: empty-string tests, as commons-lang3 does them. */
package com.techstar.framework.components.taskmgr.helper;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return org.apache.commons.lang3.StringUtils.isEmpty(str);
	}

	public static boolean isNotEmpty(String str) {
		return org.apache.commons.lang3.StringUtils.isNotEmpty(str);
	}
}
