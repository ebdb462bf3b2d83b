package visu.platform.analyzer.engineer.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.base.DataCubeReader;
import visu.platform.analyzer.engineer.base.Dimension;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Id;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.MatchType;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.OlapElement;
import visu.platform.analyzer.engineer.base.ValidatorImpl;
import visu.platform.analyzer.engineer.base.calc.impl.BasicExpCompiler;
import visu.platform.analyzer.engineer.function.FunTable;
import visu.platform.analyzer.engineer.function.GlobalFunTable;
import visu.platform.analyzer.engineer.rolap.RolapDataCube;
import visu.platform.analyzer.engineer.rolap.RolapMeasure;
import visu.platform.analyzer.engineer.rolap.table.VirtualColumn;

/**
 * Static helpers of the engine: MDX names, element lookup and comparison.
 */
public final class Util {
	private static final Logger logger = Logger.getLogger(Util.class);

	/** A divisor used in place of zero in SQL templates. */
	public static final double MAX_VALUE = 1.0E38;

	// Element categories, as in Exp.getCategory().
	private static final int DIMENSION = 2, HIERARCHY = 3, LEVEL = 4, MEMBER = 6;

	private Util() {
	}

	/** {@code abc} becomes {@code [abc]}; a {@code ]} is doubled. */
	public static String quoteMdxIdentifier(String id) {
		// "a]b" becomes "[a]]b]". The id must not be null.
		return "[" + id.replace("]", "]]") + "]";
	}

	/** Removes one pair of enclosing brackets, undoing {@link #quoteMdxIdentifier}. */
	public static String stripBrackets(String s) {
		if (s != null && s.length() >= 2 && s.startsWith("[") && s.endsWith("]")) {
			// Only the first and last characters are checked: "[a]]b]" becomes "a]b".
			return s.substring(1, s.length() - 1).replace("]]", "]");
		}
		return s;
	}

	/** {@code parent.[name]}; just {@code [name]} without a parent. */
	public static String makeFqName(String parentUniqueName, String name) {
		return parentUniqueName == null ? quoteMdxIdentifier(name)
			: parentUniqueName + "." + quoteMdxIdentifier(name);
	}

	public static String makeFqName(OlapElement parent, String name) {
		return makeFqName(parent == null ? null : parent.getUniqueName(), name);
	}

	/**
	 * Splits {@code [a].[b].&[k1]&[k2]} (or {@code a.b}) into name and key segments.
	 */
	public static List<Id.Segment> parseIdentifier(String s) {
		List<Id.Segment> list = new ArrayList<Id.Segment>();
		int i = 0;
		int n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			if (c == '&') {
				List<Id.NameSegment> keyParts = new ArrayList<Id.NameSegment>();
				// Consecutive & parts form one compound key: "&[1]&[2]" gives one key segment with
				// parts 1 and 2.
				while (i < n && s.charAt(i) == '&') {
					i++;
					if (i < n && s.charAt(i) == '[') {
						int end = closingBracket(s, i);
						keyParts.add(new Id.NameSegment(s.substring(i + 1, end).replace("]]", "]")));
						i = end + 1;
					} else {
						int end = nextDot(s, i);
						keyParts.add(new Id.NameSegment(s.substring(i, end).trim(), Id.Quoting.UNQUOTED));
						i = end;
					}
				}
				list.add(new Id.KeySegment(keyParts));
			} else if (c == '[') {
				int end = closingBracket(s, i);
				list.add(new Id.NameSegment(s.substring(i + 1, end).replace("]]", "]")));
				i = end + 1;
			} else {
				int end = nextDot(s, i);
				String name = s.substring(i, end).trim();
				// Empty unquoted parts are dropped, so "a..b" gives the segments a and b.
				if (name.length() > 0) {
					list.add(new Id.NameSegment(name, Id.Quoting.UNQUOTED));
				}
				i = end;
			}
			// Whitespace after a segment is skipped. Anything but a dot after it throws, as in
			// "[a]x".
			while (i < n && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			if (i < n) {
				if (s.charAt(i) != '.') {
					throw new IllegalArgumentException("Invalid member identifier '" + s + "'");
				}
				i++;
			}
		}
		return list;
	}

	private static int closingBracket(String s, int open) {
		for (int i = open + 1; i < s.length(); i++) {
			if (s.charAt(i) == ']') {
				// "]]" is an escaped bracket inside the name and is skipped as a pair. A bracket
				// that is never closed throws below.
				if (i + 1 < s.length() && s.charAt(i + 1) == ']') {
					i++;
				} else {
					return i;
				}
			}
		}
		throw new IllegalArgumentException("Invalid member identifier '" + s + "'");
	}

	private static int nextDot(String s, int from) {
		int dot = s.indexOf('.', from);
		// Without a further dot the segment runs to the end of the string.
		return dot < 0 ? s.length() : dot;
	}

	/** The segments joined by dots, each quoted: {@code [a].[b]}. */
	public static String implode(List<? extends Id.Segment> names) {
		StringBuilder sb = new StringBuilder();
		for (Id.Segment segment : names) {
			if (sb.length() > 0) {
				sb.append('.');
			}
			segment.toString(sb);
		}
		return sb.toString();
	}

	/**
	 * Resolves the segments one at a time below {@code parent} and checks the result's category
	 * (2 dimension, 3 hierarchy, 4 level, 6 member; anything else accepts any element). Returns
	 * null, or throws when {@code failIfNotFound}, if nothing fits.
	 */
	public static OlapElement lookupCompound(DataCubeReader reader, OlapElement parent,
		List<Id.Segment> names, boolean failIfNotFound, int category, MatchType matchType) {
		// Calculated members are matched on the whole name list before the walk, but only when a
		// member or any element (0) is wanted.
		if (category == MEMBER || category == 0) {
			Member member = reader.getCalculatedMember(names);
			if (member != null) {
				return member;
			}
		}
		OlapElement element = parent;
		for (Id.Segment name : names) {
			OlapElement child = reader.getElementChild(element, name, matchType);
			// If one segment does not resolve, the whole name fails.
			if (child == null) {
				element = null;
				break;
			}
			element = child;
		}
		if (element != null) {
			switch (category) {
			case DIMENSION:
				// Asking for a dimension accepts a hierarchy and returns its dimension. Asking for
				// a hierarchy accepts a dimension and returns its hierarchy.
				element = element instanceof Dimension ? element
					: element instanceof Hierarchy ? element.getDimension() : null;
				break;
			case HIERARCHY:
				element = element instanceof Hierarchy ? element
					: element instanceof Dimension ? ((Dimension) element).getHierarchy() : null;
				break;
			case LEVEL:
				element = element instanceof Level ? element : null;
				break;
			case MEMBER:
				element = element instanceof Member ? element : null;
				break;
			default:
				break;
			}
		}
		if (element == null && failIfNotFound) {
			throw new RuntimeException("MDX object '" + implode(names) + "' not found in cube");
		}
		return element;
	}

	/** The hierarchy's level of that name, or null. */
	public static Level lookupHierarchyLevel(Hierarchy hierarchy, String name) {
		for (Level level : hierarchy.getLevelList()) {
			// Case-insensitive; the first match wins.
			if (level.getName().equalsIgnoreCase(name)) {
				return level;
			}
		}
		return null;
	}

	/**
	 * A root member of the hierarchy with that name; below an all member its children are
	 * searched instead, so {@code [Store].[USA]} finds {@code [Store].[All Stores].[USA]}.
	 */
	public static Member lookupHierarchyRootMember(DataCubeReader reader, Hierarchy hierarchy,
		Id.NameSegment name, MatchType matchType) {
		List<Member> rootMembers = reader.getHierarchyRootMembers(hierarchy);
		for (Member member : rootMembers) {
			if (member != null && equalName(member.getName(), name.getName())) {
				return member;
			}
		}
		// The fallback runs only when the first root member is the all member. Its result may
		// still be null.
		if (!rootMembers.isEmpty() && rootMembers.get(0) != null && rootMembers.get(0).isAll()) {
			return (Member) reader.lookupMemberChildByName(rootMembers.get(0), name, matchType);
		}
		// On the measures dimension, names like "Sum(Sales)" resolve to a derived measure.
		return hierarchy.getDimension().isMeasures() ? MeasureHelper.aggregated(rootMembers, name.getName()) : null;
	}

	/** Names compare case-insensitively. */
	public static boolean equalName(String s, String t) {
		// null equals only null. A non-null s never equals a null t.
		return s == null ? t == null : s.equalsIgnoreCase(t);
	}

	public static int compareName(String s, String t) {
		// s must not be null.
		return s.compareToIgnoreCase(t);
	}

	/** Compares member keys; numbers of different classes compare by value. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static int compareKey(Object k1, Object k2) {
		if (k1 instanceof Number && k2 instanceof Number && k1.getClass() != k2.getClass()) {
			// Integer 2 and Long 2 compare equal, and so do 2 and 2.0, because
			// BigDecimal.compareTo ignores scale.
			return new BigDecimal(k1.toString()).compareTo(new BigDecimal(k2.toString()));
		}
		if (k1 instanceof Comparable && k1.getClass() == k2.getClass()) {
			return ((Comparable) k1).compareTo(k2);
		}
		// Mixed types fall back to string order, where "10" sorts before "9". Both keys must be
		// non-null.
		return k1.toString().compareTo(k2.toString());
	}

	public static int compare(int i, int j) {
		// Compared directly, because i - j can overflow for large values of opposite sign.
		return i < j ? -1 : i == j ? 0 : 1;
	}

	/** Null-safe equality. */
	public static boolean equals(Object s, Object t) {
		return s == null ? t == null : s.equals(t);
	}

	public static int hash(int h, Object o) {
		// A null contributes 0. Each step shifts earlier bits left by 4, so after eight steps the
		// first value's bits are gone.
		return (h << 4) ^ (o == null ? 0 : o.hashCode());
	}

	public static int hash(int h, int i) {
		return (h << 4) ^ i;
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> cast(List<?> list) {
		// Unchecked: the elements are not checked, and a wrong type fails only where an element is
		// used.
		return (List<T>) list;
	}

	public static RuntimeException newInternal(String message) {
		return new IllegalStateException("Internal error: " + message);
	}

	public static void assertTrue(boolean b) {
		if (!b) {
			throw newInternal("assert failed");
		}
	}

	/**
	 * Parses, resolves and compiles the expression of each virtual column of the cube and of each
	 * measure's copy of one (MeasureHelper.createMeasure), once per cube. A column whose expression
	 * fails is logged and left unresolved.
	 */
	public static void resolveVirtualColumn(RolapDataCube cube) {
		// Runs once per cube and not at all without a root table.
		if (cube.isReslovedColumn() || cube.getRootTable() == null) {
			return;
		}
		FunTable funTable = GlobalFunTable.instance();
		// A copy, so the measures' columns can be added without changing the table's own list.
		List<Column> columns = new ArrayList<Column>(cube.getRootTable().getAllPhyColumns());
		for (Member measure : cube.getMeasures()) {
			columns.add(((RolapMeasure) measure).getColumn());
		}
		for (Column column : columns) {
			if (!(column instanceof VirtualColumn) || ((VirtualColumn) column).getExpress() == null) {
				continue;
			}
			VirtualColumn virtual = (VirtualColumn) column;
			try {
				ValidatorImpl validator = new ValidatorImpl(cube, funTable, true);
				virtual.setValidator(validator);
				virtual.setExp(null);
				// FunUtil.resolve parses the expression with the column's validator.
				Exp exp = virtual.getExp();
				virtual.setCalc(new BasicExpCompiler(validator).compile(exp));
			} catch (RuntimeException e) {
				logger.error("cannot resolve column " + virtual.getName() + ": " + virtual.getExpress(), e);
			}
		}
		// Set even when some columns failed, so those are never retried.
		cube.setReslovedColumn(true);
	}
}
