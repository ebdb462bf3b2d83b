/*
 * Marks an expression as date-time; equality is by instanceof, so all instances, subclasses
 * included, are interchangeable and share one hash code.
 */
package visu.platform.analyzer.engineer.base.type;

import visu.platform.analyzer.engineer.base.Type;

/**
 * The type of a date-time expression.
 */
public class DateTimeType implements Type {
	public DateTimeType() {
	}

	public boolean equals(Object o) {
		return o instanceof DateTimeType;
	}

	public int hashCode() {
		return DateTimeType.class.hashCode();
	}

	public String toString() {
		return "DateTimeType";
	}
}
