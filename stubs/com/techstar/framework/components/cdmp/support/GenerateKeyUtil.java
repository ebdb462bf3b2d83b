/* Stand-in for the framework's GenerateKeyUtil: short unique keys. */
package com.techstar.framework.components.cdmp.support;

import java.util.UUID;

public class GenerateKeyUtil {

	/** 16 lower-case hex digits taken from a random UUID. */
	public static String gen16UID() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
	}
}
