/*
 * Base for query results that hold a column axis, optional row and slice axes, and a list of row
 * data, all supplied by subclasses through the abstract getters. The IResultSet methods here read
 * those getters, and print renders them as text, which toString captures through a StringWriter.
 * The column axis is treated as required: print and getColumnPositions use it without a check,
 * while the row and slice axes are tested for null first.
 */
package visu.platform.analyzer.page.response;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import visu.platform.analyzer.page.response.base.ICell;
import visu.platform.analyzer.page.response.base.IMember;
import visu.platform.analyzer.page.response.base.IPosition;
import visu.platform.analyzer.page.response.base.IResultSet;

/**
 * 查询结果实现
 *
 */
public abstract class AbstractDataResult implements IResultSet {
	public abstract VSAxis getColumnAxis();

	public abstract VSAxis getRowAxis();

	public abstract VSAxis getSliceAxis();

	public abstract List<VSRowData> getRowDatas();

	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		print(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * Null-tolerant helper: yields the axis's positions, or null when the axis is absent, so
	 * callers can pass an optional row or slice axis.
	 */
	public List<IPosition> getPostions(VSAxis axis) {
		if(axis != null)
			return axis.getPositions();
		return null;
	}

	/**
	 * Writes each present axis under its heading and then the rows; a null row or slice axis
	 * simply skips its section.
	 */
	@Override
	public void print(PrintWriter pw) {
		pw.println("Column Axis:");
		printAxisTuples(pw, getColumnAxis().getPositions());

		if (getRowAxis() != null) {
			pw.println("Row Axis:");
			printAxisTuples(pw, getRowAxis().getPositions());
		}
		if (getSliceAxis() != null) {
			pw.println("Slice Axis:");
			printAxisTuples(pw, getSliceAxis().getPositions());
		}

		printRows(pw);
	}

	/**
	 * 打印行值
	 *
	 * @param pw
	 */
	private void printRows(PrintWriter pw) {
		// Rows are numbered from zero, and each prints its cell values comma-separated on one
		// line, e.g. two cells 1.0 and 2.5 give "Row0:" then "1.0, 2.5".
		int i = 0;
		for (VSRowData rowData : getRowDatas()) {
			int j = 0;
			pw.println("Row" + (i++) + ":");
			for (VSCell cell : rowData.getRowCell()) {
				if (j > 0)
					pw.print(", ");
				pw.print(cell.getValue());
				j++;
			}
			pw.print("\n");
		}
	}

	/**
	 * 打印轴的段
	 *
	 * @param pw
	 * @param tuples
	 */
	private void printAxisTuples(PrintWriter pw, List<IPosition> tuples) {
		// Each position becomes one line of caption|uniqueName pairs in braces, e.g.
		// "{Beijing|[Region].[Beijing], Sales|[Measures].[Sales]}".
		for (IPosition tuple : tuples) {
			boolean firstTime = true;
			pw.print("{");
			for (IMember member : tuple.getMembers()) {
				if (!firstTime) {
					pw.print(", ");
				}
				pw.print(member.getCaption() + "|"
						+ member.getUniqueName());
				firstTime = false;
			}
			pw.println("}");
		}
	}

	@Override
	public IMember[] getAllMembers() {
		return null;
	}

	@Override
	public List<IPosition> getColumnPositions() {
		return getColumnAxis().getPositions();
	}

	@Override
	public List<IPosition> getRowPositions() {
		// Gives null rather than an empty list when there is no row axis, matching getPostions.
		if(getRowAxis() == null)
			return null;
		return getRowAxis().getPositions();
	}

	@Override
	public ICell getCell(int ordinal) {
		return null;
	}

	@Override
	public ICell getCell(int ordinal, int rowPostion) {
		return null;
	}

	@Override
	public int getAxesCount() {
		return 0;
	}

}
