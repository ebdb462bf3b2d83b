package visu.platform.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A data set held in memory: its columns and rows, both filled through the returned lists. */
public class VSDataset implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These are live lists that callers fill through the getters. Rows are not checked against
	 * columns.
	 */
	private List<VSColumn> columns = new ArrayList<VSColumn>();

	private List<VSRow> rows = new ArrayList<VSRow>();

	public List<VSColumn> getColumns() {
		return columns;
	}

	public List<VSRow> getRows() {
		return rows;
	}
}
