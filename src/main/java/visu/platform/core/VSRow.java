package visu.platform.core;

import java.io.Serializable;

/** One row of a VSDataset; the analyzer's rows (RowValue) extend it. */
public class VSRow implements Serializable {

	/**
	 * Carries no data itself; subclasses hold a row's values.
	 */
	private static final long serialVersionUID = 1L;
}
