/*
 * A column aggregated in queries, with its aggregator chosen from the aggregation enum.
 * addSqlQuery registers the measure's table with the query and, when asked to select, either adds
 * the aggregated expression and records the measure in the query or, for in-memory aggregation,
 * selects the raw expression while still tagging it with the aggregate type and enum. equals and
 * hashCode extend the column identity by the aggregator, so one column under two aggregations
 * gives two distinct measures.
 */
package visu.platform.analyzer.engineer.rolap.table;

import visu.platform.analyzer.engineer.base.MeasureColumn;
import visu.platform.analyzer.engineer.rolap.aggr.AggregatorFactory;
import visu.platform.analyzer.engineer.rolap.aggr.RolapAggregator;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;
import visu.platform.analyzer.engineer.util.Util;
import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.model.DataTypeEnum;

/**
 * 物理指标.
 *
 */
public class PhyMeasure extends PhyColumn implements MeasureColumn {
    public RolapAggregator aggregator;
    public AggreationEnum aggreationEnum;

    public PhyMeasure(PhyColumn column, AggreationEnum aggreationEnum) {
        super(column);
        this.aggreationEnum = aggreationEnum;
        // The aggregator is fixed at construction; aggreationEnum and aggregator are public
        // fields, and replacing one does not update the other.
        this.aggregator = (RolapAggregator) AggregatorFactory.createAggregator(aggreationEnum);
    }

    public RolapAggregator getAggregator() {
        return aggregator;
    }

    public boolean equals(Object o) {
        if (!(o instanceof PhyMeasure)) {
            return false;
        }
        PhyMeasure that = (PhyMeasure) o;
        if (!super.equals(that)) {
            return false;
        }
        return that.aggregator.equals(this.aggregator);
    }

    public int hashCode() {
        int h = super.hashCode();
        h = Util.hash(h, aggregator);
        return h;
    }

    public void addSqlQuery(SqlQuery sqlQuery, boolean querySelect, boolean useMemoryAgg) {
        if (this.getTable() != null) {
            getTable().addTable(sqlQuery);
        }
        if (querySelect) {
            String expression = this.getAggExpression();
            // The result type comes from the aggregator applied to the column's logical data type.
            DataTypeEnum aggregateType = aggregator.getAggregateType(getDataType());
            if (!useMemoryAgg) {
                sqlQuery.addSelect(aliasName(), expression, aggregateType, aggreationEnum);
                // Only the SQL-aggregated path records the measure in the query.
                sqlQuery.addMeasure(this);
            } else {
                // 内存聚合时只查询未聚合的表达式
                sqlQuery.addSelect(aliasName(), getExpression(), aggregateType, aggreationEnum);
            }
        }
    }

    public Object accept(TableVisitor visitor) {
        return super.accept(visitor);
    }

    public String getAggExpression() {
        // The aggregator wraps the full column expression, including any value-alias CASE and
        // dialect conversion.
        String expression = aggregator.getExpression(super.getExpression());
        return expression;
    }

    public AggreationEnum getAggreationEnum() {
        return aggreationEnum;
    }

}
