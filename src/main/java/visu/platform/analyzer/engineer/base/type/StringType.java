/*
 * Marks an expression as a string; equality is by instanceof, so all instances, subclasses
 * included, are interchangeable and share one hash code.
 */
package visu.platform.analyzer.engineer.base.type;

import visu.platform.analyzer.engineer.base.Type;

/**
 * The type of a string expression.
 */
public class StringType implements Type {
	public StringType() {
	}

	public boolean equals(Object o) {
		return o instanceof StringType;
	}

	public int hashCode() {
		return StringType.class.hashCode();
	}

	public String toString() {
		return "StringType";
	}
}
