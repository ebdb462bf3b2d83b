/*
 * Evaluates cell values and sets in a context of one member per hierarchy. Each evaluator owns its
 * member array and flags. A Root, shared by every evaluator pushed from it, holds the hierarchy
 * order, compiled calcs, cached results and the stored-cell cache. Calculated members are
 * evaluated by compiling their formulas. Stored measures are looked up in the cell cache, where a
 * miss records the cell as pending and returns null. The caller loads the pending cells, calls
 * cellsLoaded and evaluates again until the miss count stays zero; results are cached only from
 * evaluations that missed nothing.
 */
package visu.platform.analyzer.engineer.rolap.evaluator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import visu.platform.analyzer.common.config.AnaylzerConfig;
import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.DataCubeReader;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.NamedSet;
import visu.platform.analyzer.engineer.base.Query;
import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.calc.TupleIterable;
import visu.platform.analyzer.engineer.base.calc.TupleList;
import visu.platform.analyzer.engineer.base.calc.impl.ListTupleList;
import visu.platform.analyzer.engineer.base.calc.impl.UnaryTupleList;
import visu.platform.analyzer.engineer.function.FunUtil;
import visu.platform.analyzer.engineer.function.util.ExpCacheDescriptor;
import visu.platform.analyzer.engineer.rolap.RolapCalculatedMember;
import visu.platform.analyzer.engineer.rolap.RolapDataCube;
import visu.platform.analyzer.engineer.rolap.RolapMeasure;
import visu.platform.analyzer.engineer.rolap.RolapMember;
import visu.platform.analyzer.engineer.rolap.aggr.Aggregator;
import visu.platform.analyzer.engineer.rolap.aggr.segment.SegmentLoader;
import visu.platform.analyzer.model.AggreationEnum;

/**
 * Evaluates expressions in a context: one current member per hierarchy of the cube. Stored cells
 * come from a cache that the query executor fills in passes: a missing cell evaluates to null and
 * is counted in {@link #getMissCount()} until the executor has loaded it. Evaluators are equal when
 * their contexts are.
 */
public class RolapEvaluator implements Evaluator {
	/**
	 * Limits how deeply calculated-member formulas may nest; the count lives in Root so it spans
	 * pushed evaluators.
	 */
	private static final int MAX_DEPTH = 200;

	/** State shared by an evaluator and all evaluators pushed from it. */
	private static class Root {
		final RolapDataCube cube;
		final Query query;
		final ExpCompiler compiler;
		final DataCubeReader reader;
		/**
		 * The hierarchy order that indexes every evaluator's member array. It starts with the
		 * cube's hierarchies and grows when an unknown hierarchy is set or read.
		 */
		final List<Hierarchy> hierarchies = new ArrayList<Hierarchy>();
		/**
		 * A key that is present counts as loaded even when its value is null, which is how a cell
		 * without rows is stored.
		 */
		final Map<SegmentLoader.CellKey, Object> cells = new HashMap<SegmentLoader.CellKey, Object>();
		/**
		 * Cells requested in this pass but not yet loaded; the linked set keeps request order and
		 * drops duplicates.
		 */
		final Set<SegmentLoader.CellKey> pending = new LinkedHashSet<SegmentLoader.CellKey>();
		final Map<Object, Calc> calcs = new HashMap<Object, Calc>();
		final Map<Object, Object> results = new HashMap<Object, Object>();
		/**
		 * Misses since the last cellsLoaded. Its value is compared before and after an evaluation
		 * to tell whether the result is complete.
		 */
		int missCount;
		int depth;
		/** The root evaluator; named sets are evaluated in its (slicer) context. */
		RolapEvaluator base;

		Root(RolapDataCube cube, Query query, ExpCompiler compiler) {
			this.cube = cube;
			this.query = query;
			this.compiler = compiler;
			this.reader = cube.getCubeReader();
			hierarchies.addAll(cube.getHierarchyList());
		}

		int indexOf(Hierarchy hierarchy) {
			// Appending a hierarchy leaves older member arrays shorter than the list, which is why
			// setContext and getContext check the length.
			int i = hierarchies.indexOf(hierarchy);
			if (i < 0) {
				hierarchies.add(hierarchy);
				i = hierarchies.size() - 1;
			}
			return i;
		}

		Member defaultMember(Hierarchy hierarchy) {
			Member member = hierarchy.getDefaultMember();
			// Without a declared default, the measures hierarchy falls back to the cube's first
			// measure.
			if (member == null && hierarchy == cube.getMeasuresHierarchy() && !cube.getMeasures().isEmpty()) {
				member = cube.getMeasures().get(0);
			}
			return member;
		}

		Calc compile(Object key, Exp exp, boolean scalar) {
			Calc calc = calcs.get(key);
			if (calc == null) {
				calc = scalar ? compiler.compileScalar(exp, true) : compiler.compile(exp);
				calcs.put(key, calc);
			}
			return calc;
		}
	}

	private final Root root;
	private Member[] members;
	/**
	 * Snapshots of the member array; an index returned by savepoint stays valid until a restore to
	 * it or to an earlier one.
	 */
	private final List<Member[]> savepoints = new ArrayList<Member[]>();
	/**
	 * The tuples whose rows the current cell aggregates, or null for a plain cell; pushed
	 * evaluators share this list rather than copying it.
	 */
	private List<List<Member>> aggregation;
	private boolean nonEmpty;
	private boolean evalAxes;
	private boolean nativeEnabled = AnaylzerConfig.nativeEvaluator;
	private Map<Integer, Object> parameters;

	/**
	 * A root evaluator with every hierarchy at its default member.
	 */
	public RolapEvaluator(RolapDataCube cube, Query query, ExpCompiler compiler) {
		this.root = new Root(cube, query, compiler);
		root.base = this;
		this.members = new Member[root.hierarchies.size()];
		for (int i = 0; i < members.length; i++) {
			// A slot may stay null when a hierarchy has no default; getContext then tries the
			// default again.
			members[i] = root.defaultMember(root.hierarchies.get(i));
		}
	}

	private RolapEvaluator(RolapEvaluator parent) {
		this.root = parent.root;
		// The member array is cloned, so setting context on a pushed evaluator never changes its
		// parent. Aggregation and parameters are shared references, and savepoints start empty.
		this.members = parent.members.clone();
		this.aggregation = parent.aggregation;
		this.nonEmpty = parent.nonEmpty;
		this.evalAxes = parent.evalAxes;
		this.nativeEnabled = parent.nativeEnabled;
		this.parameters = parent.parameters;
	}

	public Query getQuery() {
		return root.query;
	}

	public DataCubeReader getDataCubeReader() {
		return root.reader;
	}

	public Member setContext(Member member) {
		int i = root.indexOf(member.getHierarchy());
		if (i >= members.length) {
			// The array grows to the hierarchy count, for example from 3 to 4 slots after a fourth
			// hierarchy is appended; the new slot is null until set.
			members = Arrays.copyOf(members, root.hierarchies.size());
		}
		Member previous = members[i];
		members[i] = member;
		return previous;
	}

	public void setContext(List<Member> list) {
		for (Member member : list) {
			setContext(member);
		}
	}

	public Member getContext(Hierarchy hierarchy) {
		int i = root.indexOf(hierarchy);
		Member member = i < members.length ? members[i] : null;
		return member == null ? root.defaultMember(hierarchy) : member;
	}

	public Member[] getMembers() {
		Member[] result = new Member[root.hierarchies.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = getContext(root.hierarchies.get(i));
		}
		return result;
	}

	public Member[] getNonAllMembers() {
		List<Member> list = new ArrayList<Member>();
		for (Member member : getMembers()) {
			if (member != null && !member.isAll()) {
				list.add(member);
			}
		}
		return list.toArray(new Member[list.size()]);
	}

	/**
	 * The value of the current cell: the formula of the calculated member with the highest solve
	 * order in the context (its hierarchy reset to the default member), else the stored cell.
	 */
	public Object evaluateCurrent() {
		Member calculated = null;
		for (Member member : getMembers()) {
			// Takes the highest solve order; on a tie the first member in hierarchy order wins,
			// because the comparison is strict.
			if (member instanceof RolapCalculatedMember && (calculated == null
					|| ((RolapCalculatedMember) member).getSolveOrder() > ((RolapCalculatedMember) calculated).getSolveOrder())) {
				calculated = member;
			}
		}
		if (calculated != null) {
			RolapCalculatedMember calc = (RolapCalculatedMember) calculated;
			RolapEvaluator evaluator = push();
			// Resets the formula's own hierarchy to its default, so that the formula does not
			// select the calculated member and evaluate it again.
			evaluator.setContext(root.defaultMember(calc.getHierarchy()));
			// Each nested formula evaluation raises the shared depth; beyond 200 levels the
			// evaluation fails as infinite recursion.
			if (++root.depth > MAX_DEPTH) {
				root.depth = 0;
				throw new RuntimeException("Infinite recursion evaluating " + calc.getUniqueName());
			}
			try {
				return root.compile(calc, calc.getExpression(), true).evaluate(evaluator);
			} finally {
				root.depth--;
			}
		}
		Member measure = getContext(root.cube.getMeasuresHierarchy());
		// Only stored measures that have a column can be read from the cell cache.
		if (!(measure instanceof RolapMeasure) || ((RolapMeasure) measure).getColumn() == null) {
			return null;
		}
		// An aggregated context is combined tuple by tuple when a tuple holds a calculated member
		// or the measure is additive. Otherwise the whole set goes into one cell key and is
		// aggregated in SQL, as a distinct count or average requires.
		if (aggregation != null && (hasCalculated(aggregation) || isAdditive((RolapMeasure) measure))) {
			return aggregateTuples(((RolapMeasure) measure).getAggreation());
		}
		SegmentLoader.CellKey key = cellKey((RolapMeasure) measure);
		if (key == null) {
			return null;
		}
		if (root.cells.containsKey(key)) {
			return root.cells.get(key);
		}
		// A miss returns null for now; the caller loads the pending keys and evaluates again.
		root.pending.add(key);
		root.missCount++;
		return null;
	}

	private static boolean hasCalculated(List<List<Member>> tuples) {
		for (List<Member> tuple : tuples) {
			for (Member member : tuple) {
				if (member.isCalculated()) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isAdditive(RolapMeasure measure) {
		AggreationEnum agg = measure.getAggreation();
		// These kinds give the right total when applied to partial results per tuple. For example,
		// Count over tuples with 3 and 4 rows gives 3 + 4 = 7.
		return agg == AggreationEnum.Sum || agg == AggreationEnum.Count || agg == AggreationEnum.Max
			|| agg == AggreationEnum.Min;
	}

	/** Combines the values of the aggregated tuples one by one. */
	private Object aggregateTuples(AggreationEnum agg) {
		Double result = null;
		for (List<Member> tuple : aggregation) {
			RolapEvaluator evaluator = push();
			// Clearing aggregation turns each tuple's cell into a plain cell, so the recursion
			// stops after one level.
			evaluator.aggregation = null;
			evaluator.setContext(tuple);
			Object value = evaluator.evaluateCurrent();
			// Null and non-numeric tuple values are skipped; when all are skipped the result is
			// null rather than 0.
			if (FunUtil.isNull(value) || !(value instanceof Number)) {
				continue;
			}
			double d = ((Number) value).doubleValue();
			if (result == null) {
				result = d;
			} else if (agg == AggreationEnum.Max) {
				result = Math.max(result, d);
			} else if (agg == AggreationEnum.Min) {
				result = Math.min(result, d);
			} else {
				result += d;
			}
		}
		return result;
	}

	/**
	 * The stored cell of the context: per hierarchy the context member, or the members of the
	 * aggregated tuples. Null when a member cannot match any row.
	 */
	private SegmentLoader.CellKey cellKey(RolapMeasure measure) {
		List<List<RolapMember>> sets = new ArrayList<List<RolapMember>>();
		Member[] context = getMembers();
		for (int i = 0; i < context.length; i++) {
			Hierarchy hierarchy = root.hierarchies.get(i);
			// The measure travels in the key separately, so the measures hierarchy contributes no
			// member set.
			if (hierarchy == root.cube.getMeasuresHierarchy()) {
				continue;
			}
			List<Member> candidates = new ArrayList<Member>();
			// Under aggregation, the distinct tuple members of this hierarchy replace its context
			// member.
			if (aggregation != null) {
				for (List<Member> tuple : aggregation) {
					for (Member member : tuple) {
						if (member.getHierarchy() == hierarchy && !candidates.contains(member)) {
							candidates.add(member);
						}
					}
				}
			}
			if (candidates.isEmpty()) {
				candidates.add(context[i]);
			}
			List<RolapMember> set = new ArrayList<RolapMember>();
			boolean all = false;
			for (Member member : candidates) {
				// An all or missing member among the candidates leaves the hierarchy unrestricted,
				// so its whole set is dropped; tuples holding A and All give no set.
				if (member == null || member.isAll()) {
					all = true;
				} else if (member.isNull() || !(member instanceof RolapMember)) {
					// A null member, or one that is not a RolapMember, can match no row, so there
					// is no cell to load.
					return null;
				} else {
					set.add((RolapMember) member);
				}
			}
			if (!all) {
				sets.add(set);
			}
		}
		return new SegmentLoader.CellKey(measure, sets);
	}

	/**
	 * Stored cells asked for but not loaded yet; the executor loads them and calls
	 * {@link #cellsLoaded}.
	 */
	public Set<SegmentLoader.CellKey> getPendingCells() {
		return root.pending;
	}

	public Map<SegmentLoader.CellKey, Object> getCellCache() {
		return root.cells;
	}

	/** Starts a new pass once the pending cells are loaded. Results were only kept when complete. */
	public void cellsLoaded() {
		// Only the pass state is reset; the cell cache and stored results are kept.
		root.pending.clear();
		root.missCount = 0;
	}

	public boolean isNonEmpty() {
		return nonEmpty;
	}

	public void setNonEmpty(boolean nonEmpty) {
		this.nonEmpty = nonEmpty;
	}

	/**
	 * Whether the current cell has no rows: a stored measure is checked through the count measure,
	 * null for a cell without rows (0 from a count(column) means rows whose column is null).
	 */
	public boolean currentIsEmpty() {
		RolapEvaluator evaluator = push();
		Member measure = getContext(root.cube.getMeasuresHierarchy());
		// A stored measure is swapped for the cube's count measure. A calculated measure, or a
		// cube without a count measure, is tested by its own value.
		boolean count = measure != null && !measure.isCalculated() && root.cube.getCountMeasure() != null;
		if (count) {
			evaluator.setContext(root.cube.getCountMeasure());
		}
		Object value = evaluator.evaluateCurrent();
		return FunUtil.isNull(value);
	}

	public boolean mightReturnNullForUnrelatedDimension() {
		return false;
	}

	public int getMissCount() {
		return root.missCount;
	}

	public int savepoint() {
		savepoints.add(members.clone());
		return savepoints.size() - 1;
	}

	public void restore(int savepoint) {
		// Restores the snapshot and drops it along with every later one; with savepoints 0, 1 and
		// 2, restore(1) leaves only 0.
		members = savepoints.get(savepoint);
		while (savepoints.size() > savepoint) {
			savepoints.remove(savepoints.size() - 1);
		}
	}

	public RolapEvaluator push() {
		return new RolapEvaluator(this);
	}

	public RolapEvaluator push(Member[] list) {
		RolapEvaluator evaluator = push();
		evaluator.setContext(Arrays.asList(list));
		return evaluator;
	}

	/** The aggregator of the current measure, null for a calculated one. */
	public Aggregator getAggregator() {
		Member measure = getContext(root.cube.getMeasuresHierarchy());
		if (measure instanceof RolapMeasure && ((RolapMeasure) measure).getColumn() != null) {
			return ((RolapMeasure) measure).getColumn().getAggregator();
		}
		return null;
	}

	/**
	 * An evaluator whose stored cells aggregate the rows of all the tuples.
	 */
	public RolapEvaluator pushAggregation(List<List<Member>> list) {
		RolapEvaluator evaluator = push();
		evaluator.aggregation = list;
		return evaluator;
	}

	public void setEvalAxes(boolean evalAxes) {
		this.evalAxes = evalAxes;
	}

	public boolean isEvalAxes() {
		return evalAxes;
	}

	/**
	 * Named sets are evaluated once per pass in the query's slicer context.
	 */
	public NamedSetEvaluator getNamedSetEvaluator(final NamedSet namedSet, boolean create) {
		return new NamedSetEvaluator() {
			public TupleIterable evaluateTupleIterable(Evaluator evaluator) {
				// Keyed by the named set alone, because it is always evaluated in the root's
				// slicer context, whatever evaluator is passed.
				Object key = Arrays.asList("set", namedSet);
				TupleList list = (TupleList) root.results.get(key);
				if (list == null) {
					int misses = root.missCount;
					list = toTupleList(root.compile(namedSet, namedSet.getExp(), false).evaluate(root.base.push()));
					// Stored only when no new miss occurred; otherwise the next pass evaluates the
					// set again with the loaded cells.
					if (root.missCount == misses) {
						root.results.put(key, list);
					}
				}
				return list;
			}

			public int currentOrdinal() {
				return -1;
			}

			public Member currentMember() {
				return null;
			}

			public Member[] currentTuple() {
				return null;
			}
		};
	}

	public SetEvaluator getSetEvaluator(final Exp exp, boolean create) {
		final RolapEvaluator evaluator = this;
		return new SetEvaluator() {
			public TupleIterable evaluateTupleIterable() {
				// Not cached; each call evaluates in a push of the creating evaluator, and
				// compilation happens once per expression.
				return toTupleList(root.compile(exp, exp, false).evaluate(evaluator.push()));
			}

			public int currentOrdinal() {
				return -1;
			}

			public Member currentMember() {
				return null;
			}

			public Member[] currentTuple() {
				return null;
			}
		};
	}

	/**
	 * The result of an expression in the current context, computed once per pass.
	 */
	public Object getCachedResult(ExpCacheDescriptor descriptor) {
		// The key includes the context members and the aggregation, so the same expression in
		// another cell is computed separately.
		Object key = Arrays.asList(descriptor.getExp(), Arrays.asList(getMembers()), aggregation);
		if (root.results.containsKey(key)) {
			return root.results.get(key);
		}
		int misses = root.missCount;
		Object value = descriptor.evaluate(this);
		if (root.missCount == misses) {
			root.results.put(key, value);
		}
		return value;
	}

	public boolean nativeEnabled() {
		return nativeEnabled;
	}

	public void setNativeEnabled(boolean enabled) {
		this.nativeEnabled = enabled;
	}

	public Map<Integer, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<Integer, Object> parameters) {
		this.parameters = parameters;
	}

	/**
	 * A set result as a tuple list: a tuple list, tuples, members or a single member.
	 */
	@SuppressWarnings("unchecked")
	public static TupleList toTupleList(Object value) {
		if (value instanceof TupleList) {
			return (TupleList) value;
		}
		if (value instanceof Member) {
			return new UnaryTupleList(new ArrayList<Member>(Arrays.asList((Member) value)));
		}
		if (value instanceof Member[]) {
			return new ListTupleList(((Member[]) value).length, new ArrayList<Member>(Arrays.asList((Member[]) value)));
		}
		List<Member> flat = new ArrayList<Member>();
		// The arity starts at the iterable's own arity, or 1, and each list item overwrites it
		// with the list's size.
		int arity = value instanceof TupleIterable ? ((TupleIterable) value).getArity() : 1;
		for (Object item : (Iterable<Object>) value) {
			if (item instanceof List) {
				arity = ((List<Member>) item).size();
				flat.addAll((List<Member>) item);
			} else {
				flat.add((Member) item);
			}
		}
		// Members are flattened row by row, so pairs (a,b) and (c,d) become [a,b,c,d] with arity
		// 2.
		return arity == 1 ? new UnaryTupleList(flat) : new ListTupleList(arity, flat);
	}

	@Override
	public boolean equals(Object o) {
		// Only the cube, the resolved members and the aggregation take part; flags, parameters and
		// savepoints do not.
		return o instanceof RolapEvaluator && ((RolapEvaluator) o).root.cube == root.cube
			&& Arrays.equals(((RolapEvaluator) o).getMembers(), getMembers())
			&& Objects.equals(((RolapEvaluator) o).aggregation, aggregation);
	}

	@Override
	public int hashCode() {
		// The hash leaves out aggregation, so evaluators that differ only there share a hash yet
		// stay unequal.
		return Arrays.hashCode(getMembers());
	}
}
