/*
 * Holds a parsed query's parts and resolves them against the cube it names. The constructor swaps
 * null arrays for empty ones and loads the cube from its name. It runs resolve only when load is
 * true; otherwise getValidator stays null until resolve is called.
 */
package visu.platform.analyzer.engineer.base;

import visu.platform.analyzer.engineer.function.FunTable;
import visu.platform.analyzer.engineer.function.GlobalFunTable;
import visu.platform.analyzer.engineer.rolap.RolapDataCubeLoader;
import visu.platform.analyzer.engineer.util.Util;

/**
 * A parsed MDX query. The cube is named {@code CUBE<dataSourceId>}; on creation (when asked to)
 * the formulas, axes and slicer are resolved against it with {@link GlobalFunTable}.
 */
public class Query extends QueryPart {
	private static final String CUBE_PREFIX = "CUBE";

	private final Formula[] formulas;
	private final QueryAxis[] axes;
	private final QueryAxis slicerAxis;
	private final QueryPart[] cellProps;
	private final DataCube cube;
	private final FunTable funTable = GlobalFunTable.instance();
	private ValidatorImpl validator;

	public Query(Formula[] formulas, QueryAxis[] axes, String cube, QueryAxis slicerAxis,
		QueryPart[] cellProps, boolean load) {
		this.formulas = formulas == null ? new Formula[0] : formulas;
		this.axes = axes == null ? new QueryAxis[0] : axes;
		this.slicerAxis = slicerAxis;
		this.cellProps = cellProps == null ? new QueryPart[0] : cellProps;
		// The cube is loaded before resolve, which needs it to create formula members.
		this.cube = lookupCube(cube);
		if (load) {
			resolve();
		}
	}

	private static DataCube lookupCube(String cubeName) {
		// For example, " [CUBE12] " becomes "CUBE12". The prefix check ignores case, and "12" is
		// passed to the loader.
		String name = Util.stripBrackets(cubeName.trim());
		if (!name.regionMatches(true, 0, CUBE_PREFIX, 0, CUBE_PREFIX.length())) {
			throw new RuntimeException("Unknown cube '" + cubeName + "'");
		}
		DataCube cube = RolapDataCubeLoader.getInstance().loadDataCube(name.substring(CUBE_PREFIX.length()));
		if (cube == null) {
			throw new RuntimeException("Unknown cube '" + cubeName + "'");
		}
		return cube;
	}

	/** Creates the formulas' members and sets, then resolves formulas, axes and slicer. */
	public void resolve() {
		// Every call builds a new validator, replacing the previous one.
		validator = new ValidatorImpl(this);
		// All members and sets are created before any formula is validated, so a formula may refer
		// to one defined after it.
		for (Formula formula : formulas) {
			formula.createElement(validator, cube);
		}
		// Formulas are validated before the axes, so axis expressions can resolve calculated
		// members and named sets.
		for (Formula formula : formulas) {
			validator.validateFormula(formula);
		}
		for (QueryAxis axis : axes) {
			axis.validate(validator);
		}
		if (slicerAxis != null) {
			slicerAxis.validate(validator);
		}
	}

	public Formula[] getFormulas() {
		return formulas;
	}

	public QueryAxis[] getAxes() {
		return axes;
	}

	/** The slicer (WHERE) axis, or null. */
	public QueryAxis getSlicerAxis() {
		return slicerAxis;
	}

	public QueryPart[] getCellProperties() {
		return cellProps;
	}

	public DataCube getCube() {
		return cube;
	}

	public FunTable getFunTable() {
		return funTable;
	}

	/** The validator the query was resolved with (null before {@link #resolve()}). */
	public Validator getValidator() {
		return validator;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("WITH");
		for (Formula f : formulas) {
			sb.append(' ').append(f);
		}
		sb.append(" SELECT ");
		for (int i = 0; i < axes.length; i++) {
			sb.append(i > 0 ? ", " : "").append(axes[i]);
		}
		// Prints the loaded cube's own name, not the text the query named it by.
		sb.append(" FROM ").append(cube.getName());
		if (slicerAxis != null) {
			sb.append(" WHERE ").append(slicerAxis.getSet());
		}
		return sb.toString();
	}
}
