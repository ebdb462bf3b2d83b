/* Stand-in for the framework's UUIDUtil: random UUIDs. */
package com.techstar.framework.components.cdmp.support;

import java.util.UUID;

public class UUIDUtil {

	/** A random UUID in its 36-character form (with dashes). */
	public static String getUUIDAsString() {
		return UUID.randomUUID().toString();
	}
}
