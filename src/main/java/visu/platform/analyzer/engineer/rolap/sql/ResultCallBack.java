/*
 * Pairs a query with its result handler: loadResultSet runs getSqlQuery's SQL and passes the
 * wrapped rows to prcessResult.
 */
package visu.platform.analyzer.engineer.rolap.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import visu.platform.analyzer.engineer.rolap.aggr.segment.SegmentLoader;

public interface ResultCallBack {
	public SegmentLoader.RowList prcessResult(ResultSet resultSet) throws SQLException;

	public SqlQuery getSqlQuery();
}
