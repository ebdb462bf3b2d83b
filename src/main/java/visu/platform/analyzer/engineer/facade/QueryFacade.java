/*
 * Executes a query into a RolapResult. It resolves the query if needed, evaluates the slicer, then
 * evaluates each axis in logical order, lays out the cells in one flat array sized by the product
 * of the axis sizes, evaluates the cells, and finally drops empty positions on NON EMPTY axes.
 * Axis and cell evaluation both run in passes. Each evaluation records the stored cells it lacked
 * on the evaluator, loadPending reads them by SQL into the cell cache, and only the work that
 * missed is repeated, for at most MAX_PASSES rounds. executeQuery is the only public entry, and it
 * clears per-thread state and dynamic members whether execution succeeds or throws. The singleton
 * has no instance fields; each call builds its own evaluator.
 */
package visu.platform.analyzer.engineer.facade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

import visu.platform.analyzer.common.config.AnaylzerConfig;
import visu.platform.analyzer.engineer.base.Axis;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.Query;
import visu.platform.analyzer.engineer.base.QueryAxis;
import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.calc.TupleList;
import visu.platform.analyzer.engineer.base.calc.impl.BasicExpCompiler;
import visu.platform.analyzer.engineer.function.DynamicFunHelper;
import visu.platform.analyzer.engineer.function.FunUtil;
import visu.platform.analyzer.engineer.rolap.RolapDataCube;
import visu.platform.analyzer.engineer.rolap.RolapResult;
import visu.platform.analyzer.engineer.rolap.RolapResult.RolapAxis;
import visu.platform.analyzer.engineer.rolap.RolapResult.RolapPosition;
import visu.platform.analyzer.engineer.rolap.aggr.segment.SegmentLoader;
import visu.platform.analyzer.engineer.rolap.evaluator.RolapEvaluator;
import visu.platform.analyzer.engineer.rolap.sql.SqlTupleReader;
import visu.platform.analyzer.engineer.rolap.util.DimensionThreadLocal;

/**
 * Runs validated queries. Axes and cells are evaluated in passes: each pass notes the stored cells
 * it lacks, those are read by SQL, and the pass is repeated until nothing is missing.
 */
public class QueryFacade {
	private static final Logger LOGGER = Logger.getLogger(QueryFacade.class);
	private static final QueryFacade INSTANCE = new QueryFacade();
	/**
	 * Upper bound on evaluate-then-load rounds, for each axis and for the cells. When it is
	 * reached, the last computed tuples or values are kept even if cells are still pending.
	 */
	private static final int MAX_PASSES = 20;

	private QueryFacade() {
	}

	public static QueryFacade getInstance() {
		return INSTANCE;
	}

	/**
	 * The cast means only a RolapDataCube is accepted; any other cube fails with
	 * ClassCastException before execution starts.
	 */
	public RolapResult executeQuery(Query query) {
		RolapDataCube cube = (RolapDataCube) query.getCube();
		try {
			return execute(query, cube);
		} finally {
			// Thread-local state from this run is cleared in finally, so the next query on the
			// same thread starts fresh even after an exception.
			DimensionThreadLocal.remove();
			DynamicFunHelper.ThreadLocalHolder.remove();
			SqlTupleReader.remove();
			cube.getModel().getMemberCache().clearDynamicMember();
		}
	}

	private RolapResult execute(Query query, RolapDataCube cube) {
		// A query with no validator is resolved first, because the compiler is built from the
		// query's validator.
		if (query.getValidator() == null) {
			query.resolve();
		}
		ExpCompiler compiler = new BasicExpCompiler(query.getValidator());
		RolapEvaluator evaluator = new RolapEvaluator(cube, query, compiler);

		Axis slicerAxis = null;
		List<Member> slicerMembers = new ArrayList<Member>();
		boolean emptySlicer = false;
		// With exactly one slicer tuple, that tuple becomes the evaluator's context. With no
		// tuples, no cell is evaluated, so every value stays null. With several tuples, an
		// evaluator that aggregates over all of them is used.
		if (query.getSlicerAxis() != null) {
			TupleList slicer = evaluateAxis(evaluator, query.getSlicerAxis(), compiler);
			slicerAxis = toAxis(slicer);
			if (slicer.size() == 1) {
				slicerMembers = slicer.get(0);
				evaluator.setContext(slicerMembers);
			} else if (slicer.isEmpty()) {
				emptySlicer = true;
			} else {
				evaluator = evaluator.pushAggregation(slicer);
			}
		}

		// The axes are cloned and sorted by logical ordinal, so index i of axes matches the
		// result's axis order. The sorted queryAxes stay aligned with axes for the NON EMPTY check
		// in removeEmpty.
		QueryAxis[] queryAxes = query.getAxes().clone();
		Arrays.sort(queryAxes, new Comparator<QueryAxis>() {
			public int compare(QueryAxis a, QueryAxis b) {
				return a.getAxisOrdinal().logicalOrdinal() - b.getAxisOrdinal().logicalOrdinal();
			}
		});
		RolapAxis[] axes = new RolapAxis[queryAxes.length];
		for (int i = 0; i < axes.length; i++) {
			axes[i] = toAxis(evaluateAxis(evaluator, queryAxes[i], compiler));
		}

		// total is the product of the axis sizes; with no axes it stays 1, the single cell at the
		// slicer context. For example, 3 columns by 4 rows gives 12 cells, and this count is
		// checked against cellRequestLimit before the arrays are allocated.
		int total = 1;
		for (RolapAxis axis : axes) {
			total *= axis.getPositions().size();
		}
		if (total > AnaylzerConfig.cellRequestLimit) {
			throw new RuntimeException("The query asks for " + total + " cells, more than the limit of "
				+ AnaylzerConfig.cellRequestLimit);
		}
		Object[] values = new Object[total];
		boolean[] errors = new boolean[total];
		if (!emptySlicer) {
			evaluateCells(evaluator, axes, values, errors);
		}
		RolapResult result = new RolapResult(axes, slicerAxis, slicerMembers, values, errors);
		return removeEmpty(result, queryAxes, slicerMembers);
	}

	/** The tuples of an axis, evaluated until no stored cell is missing. */
	private TupleList evaluateAxis(RolapEvaluator evaluator, QueryAxis axis, ExpCompiler compiler) {
		TupleList list = null;
		// Each pass evaluates the axis set on a fresh pushed evaluator with the NON EMPTY and
		// axis-evaluation flags set. The pending cells are then checked on the base evaluator; if
		// any were loaded, the set is evaluated again with real cell values.
		for (int pass = 0; pass < MAX_PASSES; pass++) {
			RolapEvaluator ev = evaluator.push();
			ev.setNonEmpty(axis.isNonEmpty());
			ev.setEvalAxes(true);
			list = RolapEvaluator.toTupleList(compiler.compile(axis.getSet()).evaluate(ev));
			if (!loadPending(evaluator)) {
				break;
			}
		}
		return list;
	}

	/** Loads the cells the last pass missed; false when there were none. */
	private boolean loadPending(RolapEvaluator evaluator) {
		if (evaluator.getPendingCells().isEmpty()) {
			return false;
		}
		// A copy of the pending keys goes to SegmentLoader, which fills the cell cache.
		// cellsLoaded is called only after that load has returned.
		SegmentLoader.load(new ArrayList<SegmentLoader.CellKey>(evaluator.getPendingCells()), evaluator.getCellCache());
		evaluator.cellsLoaded();
		return true;
	}

	private void evaluateCells(RolapEvaluator evaluator, RolapAxis[] axes, Object[] values, boolean[] errors) {
		// Every cell index starts in the first pass, and a cell index is decoded with the first
		// axis varying fastest. For axes of sizes 3 and 4, index 7 is position 7 % 3 = 1 on axis 0
		// and 7 / 3 = 2 on axis 1.
		List<Integer> todo = new ArrayList<Integer>();
		for (int i = 0; i < values.length; i++) {
			todo.add(i);
		}
		for (int pass = 0; pass < MAX_PASSES && !todo.isEmpty(); pass++) {
			List<Integer> missed = new ArrayList<Integer>();
			for (int index : todo) {
				RolapEvaluator ev = evaluator.push();
				int rest = index;
				for (RolapAxis axis : axes) {
					int size = axis.getPositions().size();
					ev.setContext(axis.getPositions().get(rest % size).getMembers());
					rest /= size;
				}
				// If the base evaluator's miss count rose while this cell was evaluated, the cell
				// used data that was not cached yet. Its value is therefore provisional, and the
				// cell is retried in the next pass.
				int misses = evaluator.getMissCount();
				try {
					Object value = ev.evaluateCurrent();
					values[index] = FunUtil.isNull(value) ? null : value;
					errors[index] = false;
				} catch (RuntimeException e) {
					// A failed cell stores the exception message as its value and is flagged as an
					// error. It is still retried if it also missed cells.
					LOGGER.warn("cell " + index + " failed", e);
					values[index] = e.getMessage();
					errors[index] = true;
				}
				if (evaluator.getMissCount() != misses) {
					missed.add(index);
				}
			}
			// If nothing was pending, the loop ends with an empty list; otherwise only the indexes
			// that missed run again.
			todo = loadPending(evaluator) ? missed : Collections.<Integer>emptyList();
		}
	}

	/**
	 * Each tuple is copied into a new ArrayList for its position, so positions do not hold the
	 * tuple list's own lists.
	 */
	private static RolapAxis toAxis(TupleList list) {
		List<RolapPosition> positions = new ArrayList<RolapPosition>();
		for (List<Member> tuple : list) {
			positions.add(new RolapPosition(new ArrayList<Member>(tuple)));
		}
		return new RolapAxis(positions);
	}

	/**
	 * Drops the positions of NON EMPTY axes whose cells are all empty.
	 */
	private RolapResult removeEmpty(RolapResult result, QueryAxis[] queryAxes, List<Member> slicerMembers) {
		// Each axis that is not NON EMPTY keeps all its positions; a NON EMPTY axis keeps only
		// positions with at least one non-null cell. If nothing is dropped, the original result is
		// returned as it is.
		Axis[] axes = result.getAxes();
		List<List<Integer>> kept = new ArrayList<List<Integer>>();
		boolean changed = false;
		for (int a = 0; a < axes.length; a++) {
			List<Integer> keep = new ArrayList<Integer>();
			for (int p = 0; p < axes[a].getPositions().size(); p++) {
				if (!queryAxes[a].isNonEmpty() || hasValue(result, a, p)) {
					keep.add(p);
				}
			}
			changed |= keep.size() != axes[a].getPositions().size();
			kept.add(keep);
		}
		if (!changed) {
			return result;
		}
		RolapAxis[] newAxes = new RolapAxis[axes.length];
		int total = 1;
		for (int a = 0; a < axes.length; a++) {
			List<RolapPosition> positions = new ArrayList<RolapPosition>();
			for (int p : kept.get(a)) {
				positions.add((RolapPosition) axes[a].getPositions().get(p));
			}
			newAxes[a] = new RolapAxis(positions);
			total *= positions.size();
		}
		Object[] values = new Object[total];
		boolean[] errors = new boolean[total];
		int[] pos = new int[axes.length];
		int[] oldPos = new int[axes.length];
		// Each new index is decoded with the kept sizes, mapped back to old positions, and the old
		// cell's value and error flag are copied. For example, with kept positions [0, 2] on a
		// single axis, new index 1 reads old position 2. An axis with no kept positions makes
		// total 0, so no cell is copied.
		for (int i = 0; i < total; i++) {
			int rest = i;
			for (int a = 0; a < axes.length; a++) {
				int size = kept.get(a).size();
				pos[a] = rest % size;
				rest /= size;
				oldPos[a] = kept.get(a).get(pos[a]);
			}
			values[i] = result.getCell(oldPos).getValue();
			errors[i] = result.getCell(oldPos).isError();
		}
		return new RolapResult(newAxes, result.getSlicerAxis(), slicerMembers, values, errors);
	}

	/** Whether any cell at position p of axis a has a value. */
	private static boolean hasValue(RolapResult result, int a, int p) {
		// Walks every combination of the other axes' positions with axis a pinned to p, counting
		// axis a as size 1, and stops at the first non-null cell. For axes of sizes 3 and 4 with a
		// = 1, only the 3 cells of that row are checked.
		Axis[] axes = result.getAxes();
		int[] pos = new int[axes.length];
		int total = 1;
		for (int i = 0; i < axes.length; i++) {
			total *= i == a ? 1 : axes[i].getPositions().size();
		}
		for (int i = 0; i < total; i++) {
			int rest = i;
			for (int j = 0; j < axes.length; j++) {
				int size = j == a ? 1 : axes[j].getPositions().size();
				pos[j] = j == a ? p : rest % size;
				rest /= size;
			}
			if (!result.getCell(pos).isNull()) {
				return true;
			}
		}
		return false;
	}
}
