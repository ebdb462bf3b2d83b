package visu.platform.analyzer.engineer.function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.Type;
import visu.platform.analyzer.engineer.base.Validator;
import visu.platform.analyzer.engineer.base.ValidatorImpl;
import visu.platform.analyzer.engineer.base.calc.impl.AbstractCalc;
import visu.platform.analyzer.engineer.base.calc.impl.BasicExpCompiler;
import visu.platform.analyzer.engineer.base.exp.ColumnExpr;
import visu.platform.analyzer.engineer.base.calc.TupleList;
import visu.platform.analyzer.engineer.base.type.BooleanType;
import visu.platform.analyzer.engineer.base.type.DateTimeType;
import visu.platform.analyzer.engineer.base.type.NumericType;
import visu.platform.analyzer.engineer.function.resolver.Resolver;
import visu.platform.analyzer.engineer.parser.MdxParserValidatorImpl;
import visu.platform.analyzer.engineer.rolap.RolapDataCubeLoader;
import visu.platform.analyzer.engineer.rolap.dialect.function.TranslateException;
import visu.platform.analyzer.engineer.rolap.table.PhyColumn;
import visu.platform.analyzer.engineer.rolap.table.VirtualColumn;
import visu.platform.analyzer.model.DataTypeEnum;

/**
 * Helpers of the function library.
 */
public final class FunUtil {
	/**
	 * The object null: the numeric null marker 1.2345e-08 as its own instance, compared by
	 * identity.
	 */
	public static final Object nullValue = Double.valueOf(1.2345e-08);

	private FunUtil() {
	}

	/**
	 * Whether a value is null, the object null or the numeric null marker.
	 */
	public static boolean isNull(Object value) {
		// The identity test catches nullValue itself. The value test catches any other Double
		// equal to the marker, such as a separately boxed calculated result.
		return value == null || value == nullValue
				|| value instanceof Double && ((Double) value).doubleValue() == 1.2345e-08;
	}

	/**
	 * Equality of two evaluated values; numbers compare by value.
	 */
	public static boolean equalValues(Object v1, Object v2) {
		// A null never equals anything, not even another null.
		if (isNull(v1) || isNull(v2)) {
			return false;
		}
		// Numbers compare as doubles, so Integer 1 equals Double 1.0, which equals() would reject.
		if (v1 instanceof Number && v2 instanceof Number) {
			return ((Number) v1).doubleValue() == ((Number) v2).doubleValue();
		}
		return v1.equals(v2);
	}

	/**
	 * A FunDef that describes a resolver's function for the actual arguments.
	 */
	public static FunDef createDummyFunDef(Resolver resolver, int returnCategory, Exp[] args) {
		// Parameter categories come from the actual arguments, not from the resolver.
		int[] categories = new int[args.length];
		for (int i = 0; i < args.length; i++) {
			categories[i] = args[i].getCategory();
		}
		return new FunDefBase(resolver.getName(), resolver.getSignature(), resolver.getDescription(),
				resolver.getSyntax(), returnCategory, categories, resolver.getFunCategory());
	}

	public static RuntimeException newSqlTranslateException() {
		return new TranslateException("expression cannot be translated to SQL");
	}

	/**
	 * Compares two members of one hierarchy in hierarchical order: an ancestor comes before
	 * (post: after) its descendants, siblings by calculated last, then ordinal, then key.
	 */
	public static int compareHierarchically(Member m1, Member m2, boolean post) {
		// The deeper member is walked up until both sit at one depth. Meeting the other member on
		// the way means it is an ancestor. Example: for A and its child A1, A1 steps up to A, so A
		// sorts first (-1), or last with post (1).
		if (m1 == m2 || m1.equals(m2)) {
			return 0;
		}
		while (true) {
			int depth1 = m1.getDepth();
			int depth2 = m2.getDepth();
			if (depth1 < depth2) {
				m2 = m2.getParentMember();
				// Running out of parents before meeting m1 also counts m1 as the ancestor.
				if (m2 == null || m1.equals(m2)) {
					return post ? 1 : -1;
				}
			} else if (depth1 > depth2) {
				m1 = m1.getParentMember();
				if (m1 == null || m1.equals(m2)) {
					return post ? -1 : 1;
				}
			} else {
				// Keeps the pair just below the common parent; those siblings decide the order.
				Member prev1 = m1;
				Member prev2 = m2;
				m1 = m1.getParentMember();
				m2 = m2.getParentMember();
				// Members under different roots (null parents) are compared as if siblings.
				if (m1 == null || m2 == null || m1.equals(m2)) {
					return compareSiblingMembers(prev1, prev2);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static int compareSiblingMembers(Member m1, Member m2) {
		// Non-calculated members come before calculated ones.
		if (m1.isCalculated() != m2.isCalculated()) {
			return m1.isCalculated() ? 1 : -1;
		}
		if (m1.getOrdinal() != m2.getOrdinal()) {
			return m1.getOrdinal() < m2.getOrdinal() ? -1 : 1;
		}
		// Used only when the calculated flag and ordinal both agree.
		return m1.compareTo(m2);
	}

	/**
	 * A copy of the list sorted hierarchically, column by column.
	 */
	public static TupleList hierarchizeTupleList(TupleList tupleList, final boolean post) {
		// Sorts a copy and leaves the input list untouched. Collections.sort is stable, so equal
		// tuples keep their input order.
		List<List<Member>> tuples = new ArrayList<List<Member>>(tupleList);
		Collections.sort(tuples, new Comparator<List<Member>>() {
			public int compare(List<Member> t1, List<Member> t2) {
				// The first differing column decides. Tuples must have the same arity, since t2 is
				// indexed up to t1's size.
				for (int i = 0; i < t1.size(); i++) {
					int c = compareHierarchically(t1.get(i), t2.get(i), post);
					if (c != 0) {
						return c;
					}
				}
				return 0;
			}
		});
		TupleList result = tupleList.cloneList(tuples.size());
		for (List<Member> tuple : tuples) {
			result.addTuple(tuple.toArray(new Member[tuple.size()]));
		}
		return result;
	}

	/**
	 * The functions of the expression table, for the function list.
	 */
	public static List<FunInfo> getExpressList() {
		return ExpressFunTable.instance().getFunInfoList();
	}

	/**
	 * Checks that an expression parses, resolves against the model's columns and compiles, as a
	 * virtual column's expression does (Util.resolveVirtualColumn). Returns null when valid,
	 * else the error.
	 */
	public static String validateExpress(String express, String dataSourceId) {
		// Compiling as well catches errors that only appear while building calcs. Only
		// RuntimeExceptions become error text; others propagate.
		try {
			DataCube cube = RolapDataCubeLoader.getInstance().loadDataCube(dataSourceId);
			FunTable funTable = GlobalFunTable.instance();
			ValidatorImpl validator = new ValidatorImpl(cube, funTable, true);
			Exp exp = new MdxParserValidatorImpl().parseExpression(express, true, funTable);
			new BasicExpCompiler(validator).compile(validator.validate(exp, false));
			return null;
		} catch (RuntimeException e) {
			// Some exceptions carry no message; toString at least names their class.
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}
	}

	/**
	 * Parses and validates a virtual column's expression with the column's validator; null when
	 * it has none.
	 */
	public static Exp resolve(VirtualColumn column) {
		Validator validator = column.getValidator();
		// A column without a validator or expression resolves to null rather than failing.
		if (validator == null || column.getExpress() == null) {
			return null;
		}
		Exp exp = new MdxParserValidatorImpl().parseExpression(column.getExpress(), true,
				validator.getFunTable());
		return validator.validate(exp, false);
	}

	/**
	 * The physical columns a calc reads, those of nested virtual columns included, in order.
	 */
	public static List<PhyColumn> getCalcPhyColumns(Calc calc) {
		// LinkedHashSet keeps first-seen order and drops a column reached through several paths.
		Set<PhyColumn> set = new LinkedHashSet<PhyColumn>();
		for (Column column : getCalcColumns(calc, new ArrayList<Column>())) {
			if (column instanceof VirtualColumn) {
				// A virtual column contributes the physical columns it is built on, not itself.
				set.addAll(((VirtualColumn) column).getPhyColumns());
			} else if (column instanceof PhyColumn) {
				set.add((PhyColumn) column);
			}
		}
		return new ArrayList<PhyColumn>(set);
	}

	/**
	 * The parameters the columns of a calc depend on.
	 */
	public static List<String> getParameterCalcs(Calc calc) {
		Set<String> set = new LinkedHashSet<String>();
		for (Column column : getCalcColumns(calc, new ArrayList<Column>())) {
			set.addAll(column.dependOnParameters());
		}
		return new ArrayList<String>(set);
	}

	/**
	 * Only AbstractCalc children are descended into. Any other calc that is not a column calc
	 * contributes no columns.
	 */
	private static List<Column> getCalcColumns(Calc calc, List<Column> columns) {
		if (calc instanceof ColumnExpr.ColumnCalc) {
			columns.add(((ColumnExpr.ColumnCalc) calc).getColumn());
		} else if (calc instanceof AbstractCalc) {
			for (Calc child : ((AbstractCalc) calc).getCalcs()) {
				getCalcColumns(child, columns);
			}
		}
		return columns;
	}

	/**
	 * The data type of a calc's result; null for no calc.
	 */
	public static DataTypeEnum getDataType(Calc calc) {
		if (calc == null) {
			return null;
		}
		if (calc instanceof ColumnExpr.ColumnCalc) {
			// A column keeps its declared data type instead of one derived from the calc type.
			return ((ColumnExpr.ColumnCalc) calc).getColumn().getDataType();
		}
		Type type = calc.getType();
		// Any type that is not numeric, boolean or date-time reports as String.
		return type instanceof NumericType ? DataTypeEnum.Double
				: type instanceof BooleanType ? DataTypeEnum.Boolean
				: type instanceof DateTimeType ? DataTypeEnum.DateTime : DataTypeEnum.String;
	}
}
