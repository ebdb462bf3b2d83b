/*
 * Adds aggregation to a column: an aggregation kind, the RolapAggregator used for it, and a way to
 * add the column to an SqlQuery.
 */
package visu.platform.analyzer.engineer.base;

import visu.platform.analyzer.engineer.rolap.aggr.RolapAggregator;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;
import visu.platform.analyzer.model.AggreationEnum;

public interface MeasureColumn extends Column{

	AggreationEnum getAggreationEnum();

	RolapAggregator getAggregator();

	void addSqlQuery(SqlQuery query, boolean forceInline, boolean ignoreSuffix);

}
