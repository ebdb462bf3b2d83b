/*
 * Resolves parsed expressions against a cube and a function table, and prices argument conversions
 * so that function overloads can be chosen. validate caches each input and its result by identity,
 * so a node seen twice is resolved only once. Identifiers go to resolveId; every other node
 * dispatches through accept, which calls back into this validator. resolveId tries, in order: an
 * unquoted reserved word, the query's formulas, a column (first in column mode), a compound cube
 * lookup, a column (in normal mode), and finally an unquoted symbol; if all of these fail it
 * throws. canConvert adds one cost entry for each conversion that is not free, and
 * FunTableImpl.getDef sums those entries to rank its candidates.
 */
package visu.platform.analyzer.engineer.base;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.engineer.base.exp.ElementExpr;
import visu.platform.analyzer.engineer.base.exp.Literal;
import visu.platform.analyzer.engineer.function.FunDefBase;
import visu.platform.analyzer.engineer.function.FunTable;
import visu.platform.analyzer.engineer.function.resolver.Resolver;
import visu.platform.analyzer.engineer.util.Util;

/**
 * Resolves expressions against a cube and a function table: identifiers become elements, columns,
 * the query's calculated members and named sets, or symbols; calls are resolved by the table.
 * In column mode (virtual column expressions) a one-segment identifier names a column first.
 */
public class ValidatorImpl implements Validator {
	// Categories, as in Exp.getCategory().
	private static final int UNKNOWN = 0, LOGICAL = 5, MEMBER = 6, NUMERIC = 7, STRING = 9,
		TUPLE = 10, VALUE = 13, DATETIME = 15, NULL = 16;

	private final DataCube cube;
	private final FunTable funTable;
	private final Query query;
	private final boolean columnMode;
	/**
	 * Maps each expression validated so far, and each result, to its result, keyed by identity.
	 * Equal but distinct nodes are therefore resolved separately, and a result passed in again
	 * returns itself.
	 */
	private final Map<Exp, Exp> resolved = new IdentityHashMap<Exp, Exp>();
	/**
	 * Holds the formulas whose validation has started. A formula is marked before accept runs, so
	 * a formula that reaches itself again during its own validation is not entered twice.
	 */
	private final Map<Formula, Boolean> validating = new IdentityHashMap<Formula, Boolean>();

	/**
	 * Builds a validator with no query, so resolveId never looks at formulas.
	 */
	public ValidatorImpl(DataCube cube, FunTable funTable, boolean columnMode) {
		this(cube, funTable, null, columnMode);
	}

	/**
	 * Builds a validator for a query: it takes the query's cube and function table, turns on
	 * formula lookup and never uses column mode.
	 */
	ValidatorImpl(Query query) {
		this(query.getCube(), query.getFunTable(), query, false);
	}

	private ValidatorImpl(DataCube cube, FunTable funTable, Query query, boolean columnMode) {
		this.cube = cube;
		this.funTable = funTable;
		this.query = query;
		this.columnMode = columnMode;
	}

	/**
	 * Null gives null. The result is also cached under itself, so passing in an expression that is
	 * already resolved returns it at once without resolving it again.
	 */
	public Exp validate(Exp exp, boolean scalar) {
		if (exp == null) {
			return null;
		}
		Exp result = resolved.get(exp);
		if (result == null) {
			result = exp instanceof Id ? resolveId((Id) exp) : exp.accept(this);
			resolved.put(exp, result);
			resolved.put(result, result);
		}
		return result;
	}

	public FunTable getFunTable() {
		return funTable;
	}

	public DataCubeReader getCubeReader() {
		return cube.getCubeReader();
	}

	public DataCube getCube() {
		return cube;
	}

	/** Validates a formula's expression once; returns it. */
	void validateFormula(Formula formula) {
		// Map.put returns the previous value, so only the first call for a formula runs accept.
		// Later calls, and nested calls while it is still running, return at once.
		if (validating.put(formula, Boolean.TRUE) == null) {
			formula.accept(this);
		}
	}

	private Exp resolveId(Id id) {
		List<Id.Segment> segments = id.getSegments();
		Id.Segment first = segments.get(0);
		// Only an id with exactly one plain name segment can be a reserved word, a named set, a
		// column or a symbol.
		boolean single = segments.size() == 1 && first instanceof Id.NameSegment;
		String name = single ? ((Id.NameSegment) first).getName() : null;
		// An unquoted reserved word becomes a symbol before any cube lookup, even if a member with
		// the same name exists.
		if (single && first.getQuoting() == Id.Quoting.UNQUOTED && funTable.isReserved(name)) {
			return Literal.createSymbol(name);
		}
		if (query != null) {
			// A calculated member matches by its unique name, built by joining the segments, or by
			// identical identifier segments. A named set matches only a single name, compared with
			// Util.equalName.
			String uniqueName = Util.implode(segments);
			for (Formula formula : query.getFormulas()) {
				if (formula.isMember()) {
					Member member = formula.getMdxMember();
					if (member != null && (member.getUniqueName().equals(uniqueName)
						|| formula.getIdentifier().getSegments().equals(segments))) {
						return new ElementExpr(member);
					}
				} else if (single && Util.equalName(formula.getName(), name)) {
					// The named set's expression is validated once before it is returned, and that
					// expression is then used in place of the id.
					validateFormula(formula);
					return formula.getExpression();
				}
			}
		}
		// In column mode a column hides a cube element with the same name. In normal mode the cube
		// element wins, and the column is only tried after the element lookup fails.
		if (single && columnMode) {
			Exp column = lookupColumn(segments);
			if (column != null) {
				return column;
			}
		}
		// Multi-segment ids that did not match a calculated member, and single names not taken by
		// the steps above, are looked up as cube elements.
		OlapElement element = getCubeReader().lookupCompound(cube, segments, false, UNKNOWN);
		if (element != null) {
			return new ElementExpr(element);
		}
		if (single && !columnMode) {
			Exp column = lookupColumn(segments);
			if (column != null) {
				return column;
			}
		}
		// An unquoted single name found nowhere becomes a symbol. A quoted name, or a multi-part
		// id that matched nothing, falls through to the exception.
		if (single && first.getQuoting() == Id.Quoting.UNQUOTED) {
			return Literal.createSymbol(name);
		}
		throw new RuntimeException("MDX object '" + id + "' not found in cube '" + cube.getName() + "'");
	}

	/**
	 * Any RuntimeException from the reader counts as "not a column", so resolveId goes on to its
	 * next kind of lookup.
	 */
	private Exp lookupColumn(List<Id.Segment> segments) {
		try {
			return getCubeReader().lookupColumn(cube, segments);
		} catch (RuntimeException e) {
			// Not a column.
			return null;
		}
	}

	/**
	 * The same category, or an UNKNOWN target, is free and adds nothing. A cost of 0 is accepted
	 * without an entry; costs of 1 or 2 add one entry. For example, a NUMERIC argument for a
	 * LOGICAL parameter adds cost 2, while for a VALUE parameter it adds nothing.
	 */
	public boolean canConvert(int ordinal, Exp fromExp, int to, List<Resolver.Conversion> conversions) {
		int from = fromExp.getCategory();
		if (from == to || to == UNKNOWN) {
			return true;
		}
		int cost;
		switch (from) {
		case NULL:
			cost = 0;
			break;
		// Member to tuple costs 1, and member or tuple to a scalar costs 2 (the value of the
		// cell). Tuple to member is rejected. Tuple to tuple never gets here, because equal
		// categories returned earlier.
		case MEMBER:
		case TUPLE:
			// The value of the cell at the member or tuple.
			if (to == MEMBER || to == TUPLE) {
				cost = 1;
			} else if (FunDefBase.isScalar(to)) {
				cost = 2;
			} else {
				return false;
			}
			if (from == TUPLE && to == MEMBER) {
				return false;
			}
			break;
		case NUMERIC:
			if (to == VALUE) {
				cost = 0;
			} else if (to == LOGICAL) {
				cost = 2;
			} else {
				return false;
			}
			break;
		case LOGICAL:
			if (to == VALUE) {
				cost = 0;
			} else if (to == NUMERIC) {
				cost = 2;
			} else {
				return false;
			}
			break;
		case STRING:
			if (to == VALUE) {
				cost = 0;
			} else if (to == DATETIME) {
				cost = 2;
			} else {
				return false;
			}
			break;
		case DATETIME:
			if (to == VALUE) {
				cost = 0;
			} else {
				return false;
			}
			break;
		// A VALUE or UNKNOWN source converts to any other scalar category at cost 1, and to
		// nothing else.
		case VALUE:
		case UNKNOWN:
			if (!FunDefBase.isScalar(to)) {
				return false;
			}
			cost = 1;
			break;
		default:
			return false;
		}
		// The lambda reports a copy of cost. Because cost-0 conversions record nothing, they tie
		// with exact matches when getDef sums the costs.
		if (cost > 0) {
			final int c = cost;
			conversions.add(() -> c);
		}
		return true;
	}
}
