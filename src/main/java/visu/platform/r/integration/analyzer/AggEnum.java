package visu.platform.r.integration.analyzer;

/** Aggregates of ExecutorCaller.AnalyzerAlog.Agg. */
public enum AggEnum {
	/**
	 * Agg compares by identity with Min; anything else yields the maximum.
	 */
	Min, Max
}
