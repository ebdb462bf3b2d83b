/*
 * Lists the positions along one query result axis.
 */
package visu.platform.analyzer.engineer.base;

import java.util.List;

public interface Axis {
	java.util.List<? extends Position> getPositions();
}
