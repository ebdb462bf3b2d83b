/*
 * Represents a named cell property in a query. It matches property names case-insensitively and
 * prints as its name.
 */
package visu.platform.analyzer.engineer.base;

import java.util.List;

public class CellProperty extends QueryPart {

	private String name = null;


	public CellProperty(java.util.List<Id.Segment> segments) {

	}

	public boolean isNameEquals(String propertyName) {
		return name.equalsIgnoreCase(propertyName);
	}

	@Override
	public String toString() {
		return name;
	}
}
