/*
 * Result of a multidimensional query: column and row positions, cells addressed by one or two
 * indexes, the axis count, all members, and printing to a writer.
 */
package visu.platform.analyzer.page.response.base;

import java.io.PrintWriter;
import java.util.List;

public interface IResultSet {

	public List<IPosition> getColumnPositions();

	public List<IPosition> getRowPositions();

	public ICell getCell(int i);

	public ICell getCell(int i, int j);

	public int getAxesCount();

	public void print(PrintWriter pw);

	public IMember[] getAllMembers();
}
