package visu.platform.analyzer.engineer.rolap.table;

import java.util.List;

import visu.platform.analyzer.common.config.AnaylzerConfig;
import visu.platform.analyzer.engineer.base.MeasureColumn;
import visu.platform.analyzer.engineer.rolap.aggr.AggregatorFactory;
import visu.platform.analyzer.engineer.rolap.aggr.RolapAggregator;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery;
import visu.platform.analyzer.engineer.util.Util;
import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.model.DataTypeEnum;

/**
 * A virtual column with an aggregation. The aggregator is built from the enum in the constructor
 * and rebuilt by setAggreationEnum, so the two stay in step. addSqlQuery joins the tables the
 * measure needs and then, if asked, adds its select. Equality and the hash both include the
 * aggregator.
 */
public class VirtualMeasure extends VirtualColumn implements MeasureColumn {
	public RolapAggregator aggregator;
	public AggreationEnum aggreationEnum;

	public VirtualMeasure(VirtualColumn column, AggreationEnum aggreationEnum) {
		super(column);
		this.aggreationEnum = aggreationEnum;
		this.aggregator = (RolapAggregator)AggregatorFactory.createAggregator(aggreationEnum);
	}

	@Override
	public RolapAggregator getAggregator() {
		return aggregator;
	}

	@Override
	public AggreationEnum getAggreationEnum() {
		return aggreationEnum;
	}
	public void setAggreationEnum(AggreationEnum aggreationEnum) {
		this.aggreationEnum = aggreationEnum;
		this.aggregator = (RolapAggregator)AggregatorFactory.createAggregator(aggreationEnum);
	}



	@Override
	public void addSqlQuery(SqlQuery sqlQuery, boolean querySelect,
			boolean memeory) {
		//添加表关联;
		if (getTable() != null) {
			// With no physical columns, the measure's own table is used; otherwise the table of
			// every physical column is added, so a calc that spans tables brings all of them into
			// the query.
			List<PhyColumn> phyColumns = getPhyColumns();
			if (phyColumns.size() == 0) {
				getTable().addTable(sqlQuery);
			}else {
				for(PhyColumn column : phyColumns){
					column.getTable().addTable(sqlQuery);
				}
			}
		}
		// With the translator on, the select gets the name, the aggregated expression and the
		// aggregator's result type; with it off, the whole measure is handed to SqlQuery.
		if (querySelect) {
			if (AnaylzerConfig.isSqlTranslator()) {
				DataTypeEnum aggregateType = aggregator.getAggregateType(getDataType());
				String expression = getAggExpression();
				sqlQuery.addSelect(getName(), expression, aggregateType, aggreationEnum);
			}else {
				sqlQuery.addSelect(this);
			}
		}

	}
	public String getAggExpression() {
		// The whole of getExpression goes to the aggregator; with the translator off and several
		// physical columns, that is the comma-joined list.
		String expression = aggregator.getExpression(getExpression());
		return expression;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VirtualMeasure)) {
			return false;
		}
		final VirtualMeasure that = (VirtualMeasure) o;
		if (!super.equals(that)) {
			return false;
		}

		// Two measures over the same column but with different aggregators are not equal; hashCode
		// mixes in the aggregator to match.
		return that.aggregator.equals(this.aggregator);
	}

	@Override
	public int hashCode() {
		int h = super.hashCode();
		h = Util.hash(h, aggregator);
		return h;
	}
}
