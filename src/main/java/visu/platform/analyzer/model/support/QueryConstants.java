package visu.platform.analyzer.model.support;

/**
 * Row counts given to DataQuery.query(int) that mean more than a count.
 */
public class QueryConstants {

	/** Read every row, storing them to the warehouse 5000 at a time; the rest is returned. */
	public static final int PUTDATA_SIZE = -1;

	/** Return the rows 5000 at a time, keeping the result set open between calls. */
	public static final int QUERY_SIZE = 0;
}
