/* Stand-in for the framework's Value: one cell of a Row. */
package com.techstar.framework.components.cdmp.core;

import java.io.Serializable;

public class Value implements Serializable {
	private static final long serialVersionUID = 1L;

	private Object value;

	public Value(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
