package visu.platform.analyzer.engineer.base;

/**
 * The position of an axis in a query: COLUMNS, ROWS, ... or the slicer.
 */
public interface AxisOrdinal {
	String name();

	/** 0 for COLUMNS, 1 for ROWS, ...; -1 for the slicer. */
	int logicalOrdinal();

	boolean isFilter();

	enum StandardAxisOrdinal implements AxisOrdinal {
		/**
		 * SLICER must stay first: logicalOrdinal is ordinal() - 1, giving SLICER -1, COLUMNS 0,
		 * ROWS 1.
		 */
		SLICER, COLUMNS, ROWS, PAGES, CHAPTERS, SECTIONS;

		public int logicalOrdinal() {
			return ordinal() - 1;
		}

		public boolean isFilter() {
			return this == SLICER;
		}

		public static StandardAxisOrdinal forLogicalOrdinal(int ordinal) {
			// -1 gives SLICER and 1 gives ROWS. Anything outside -1..4 throws
			// ArrayIndexOutOfBoundsException.
			return values()[ordinal + 1];
		}
	}
}
