/*
 * Carries a map of integer-keyed parameter values through the Evaluator interface; setParameters
 * stores the map and getParameters returns that same reference. Every other method ignores its
 * arguments and either returns a fixed default (null, false, zero or an empty Member array) or
 * does nothing. No query, cube reader, member context or aggregation state is held.
 */
package visu.platform.analyzer.engineer.rolap.evaluator;

import java.util.List;
import java.util.Map;

import visu.platform.analyzer.engineer.base.DataCubeReader;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.NamedSet;
import visu.platform.analyzer.engineer.base.Query;
import visu.platform.analyzer.engineer.function.util.ExpCacheDescriptor;
import visu.platform.analyzer.engineer.rolap.aggr.Aggregator;

public class PararmterEvaluator implements Evaluator {
    /**
     * Null until setParameters is called; the caller's map is stored by reference, so later
     * changes made by the caller are visible through getParameters.
     */
    private Map<Integer, Object> parameters;
    @Override
    public Query getQuery() {
        return null;
    }

    @Override
    public DataCubeReader getDataCubeReader() {
        return null;
    }

    @Override
    public Member setContext(Member Member) {
        return null;
    }

    @Override
    public void setContext(List<Member> members) {

    }

    @Override
    public Member getContext(Hierarchy Hierarchy) {
        return null;
    }

    @Override
    public Member[] getMembers() {
        // A new empty array is returned on each call instead of null, so callers can loop over the
        // result without a null check; getNonAllMembers does the same.
        return new Member[0];
    }

    @Override
    public NamedSetEvaluator getNamedSetEvaluator(NamedSet namedSet, boolean forceRefresh) {
        return null;
    }

    @Override
    public Object evaluateCurrent() {
        return null;
    }

    @Override
    public boolean isNonEmpty() {
        return false;
    }

    @Override
    public void setNonEmpty(boolean nonEmpty) {

    }

    @Override
    public boolean currentIsEmpty() {
        return false;
    }

    @Override
    public boolean mightReturnNullForUnrelatedDimension() {
        return false;
    }

    @Override
    public int getMissCount() {
        return 0;
    }

    /**
     * savepoint always returns 0 and restore ignores its argument, so no context changes are
     * recorded between the two calls.
     */
    @Override
    public int savepoint() {
        return 0;
    }

    @Override
    public void restore(int savepoint) {

    }

    @Override
    public Evaluator push(Member[] members) {
        return null;
    }

    @Override
    public Aggregator getAggregator() {
        return null;
    }

    @Override
    public Evaluator pushAggregation(List<List<Member>> calculatedCellMembers) {
        return null;
    }

    @Override
    public Member[] getNonAllMembers() {
        return new Member[0];
    }

    @Override
    public void setEvalAxes(boolean b) {

    }

    @Override
    public boolean isEvalAxes() {
        return false;
    }

    @Override
    public SetEvaluator getSetEvaluator(Exp exp, boolean scalar) {
        return null;
    }

    @Override
    public Object getCachedResult(ExpCacheDescriptor cacheKey) {
        return null;
    }

    @Override
    public Evaluator push() {
        return null;
    }

    @Override
    public boolean nativeEnabled() {
        return false;
    }

    @Override
    public void setNativeEnabled(boolean enabled) {

    }

    @Override
    public Map<Integer, Object> getParameters() {
        // Returns null if setParameters was never called.
        return parameters;
    }

    @Override
    public void setParameters(Map<Integer, Object> parameters) {
        this.parameters = parameters;
    }
}
