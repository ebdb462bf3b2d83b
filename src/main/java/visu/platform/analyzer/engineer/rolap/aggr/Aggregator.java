package visu.platform.analyzer.engineer.rolap.aggr;

/**
 * An aggregation applied to a measure's values.
 */
public interface Aggregator {
}
