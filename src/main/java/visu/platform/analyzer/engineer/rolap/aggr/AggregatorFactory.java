/*
 * Builds the aggregator for an aggregation kind; every kind gets a RolapAggregator.
 */
package visu.platform.analyzer.engineer.rolap.aggr;

import visu.platform.analyzer.model.AggreationEnum;

public class AggregatorFactory {

	public static Aggregator createAggregator(AggreationEnum aggreationEnum) {
		return new RolapAggregator(aggreationEnum);
	}
}
