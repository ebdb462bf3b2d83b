/*
 * Describes one result cell by its coordinate list, its raw and formatted value, its null and
 * error flags, and its drill-through details.
 */
package visu.platform.analyzer.engineer.base;

import java.util.List;

public interface Cell {
	java.util.List<Integer> getCoordinateList();
	Object getValue();
	String getFormattedValue();
	boolean isNull();
	boolean isError();
	String getDrillThroughSQL(boolean extendedContext);
	boolean canDrillThrough();
	int getDrillThroughCount();
	Member getContextMember(Hierarchy hierarchy);
}
