/* Stand-in for the framework's ValueDataUtil: converts a read cell value to a column's type. */
package com.techstar.framework.components.cdmp.support;

import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.components.cdmp.core.ValueMeta;

public class ValueDataUtil {

	/**
	 * Converts value, described by source (whose format parses or formats it), to target's type; a null
	 * or blank value gives defaultValue.
	 */
	public static Object formatWithDefaultValue(Object defaultValue, Object value, ValueMeta target, ValueMeta source)
			throws CDMPException {
		if (value == null || value instanceof String && ((String) value).trim().isEmpty() && target.getType() != ValueMeta.TYPE_STRING) {
			return defaultValue;
		}
		return target.convertData(source, value);
	}
}
