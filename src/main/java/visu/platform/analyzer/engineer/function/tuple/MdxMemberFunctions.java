/*
 * Registers member navigation, naming and test operators with a function table builder, and define
 * must run on the builder before its table is used. Each navigation property goes through step,
 * which evaluates the member argument, passes a null or null member through unchanged, and turns a
 * missing result into the hierarchy's null member. Calculated children are searched among the
 * query's formulas before the cube's calculated members. MATCHES keeps its compiled regular
 * expressions in a static cache that all evaluations share.
 */
package visu.platform.analyzer.engineer.function.tuple;

import static visu.platform.analyzer.engineer.function.resolver.MdxResolver.fn;
import static visu.platform.analyzer.engineer.function.resolver.MdxResolver.member;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import visu.platform.analyzer.engineer.base.Dimension;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Formula;
import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.Syntax;
import visu.platform.analyzer.engineer.base.calc.StringCalc;
import visu.platform.analyzer.engineer.base.calc.impl.AbstractCalc;
import visu.platform.analyzer.engineer.base.calc.TupleList;
import visu.platform.analyzer.engineer.function.FunTable;
import visu.platform.analyzer.engineer.function.FunUtil;
import visu.platform.analyzer.engineer.function.resolver.MdxResolver;
import visu.platform.analyzer.engineer.function.set.MdxSetFunctions;
import visu.platform.analyzer.engineer.function.util.sort.OrderKey;
import visu.platform.analyzer.engineer.util.Util;

/**
 * The MDX member functions and operators the report builders emit: .CurrentMember,
 * .DefaultMember, .Parent, .PrevMember, .NextMember, .FirstSibling, .LastSibling, .FirstChild,
 * .LastChild, .CalculatedChild(), Ancestor, .Name, .OrderKey, IS, IN, MATCHES and IS EMPTY. A
 * member function whose member is missing returns the hierarchy's null member.
 */
public final class MdxMemberFunctions {
	/**
	 * Compiled patterns keyed by the regex text and shared across threads and queries; each
	 * distinct regex adds an entry, and none is removed here.
	 */
	private static final Map<String, Pattern> PATTERNS = new ConcurrentHashMap<String, Pattern>();

	private MdxMemberFunctions() {
	}

	/** Navigates from one member to another; null means none. */
	private interface Step {
		Member apply(Member m, Evaluator e);
	}

	public static void define(FunTable.Builder builder) {
		// CurrentMember gets its own calc so that it can override dependsOn; its value is the
		// member the evaluator's context holds for the argument's hierarchy.
		builder.define(new MdxResolver("CurrentMember", Syntax.Property,
				"Returns the current member along a dimension during an iteration.", new String[] { "mh" },
				(call, compiler, a) -> new AbstractCalc(call, a) {
					public Object evaluate(Evaluator e) {
						return e.getContext(hierarchy(a[0].evaluate(e)));
					}

					// When the argument's type names no hierarchy, the result may depend on any
					// hierarchy, so every hierarchy answers true; otherwise only that one does.
					@Override
					public boolean dependsOn(Hierarchy h) {
						return MdxResolver.memberType(call).getHierarchy() == null
								|| h.equals(MdxResolver.memberType(call).getHierarchy());
					}
				}));
		builder.define(fn("DefaultMember", Syntax.Property, "Returns the default member of a dimension or hierarchy.",
				new String[] { "mh" }, (e, a) -> hierarchy(a[0].evaluate(e)).getDefaultMember()));
		step(builder, "Parent", "Returns the parent of a member.", (m, e) -> e.getDataCubeReader().getMemberParent(m));
		// The lead of -1 or 1 is one position back or forward in the same level; at either end the
		// reader's null becomes the null member in step.
		step(builder, "PrevMember", "Returns the previous member in the level that contains a specified member.",
				(m, e) -> e.getDataCubeReader().getLeadMember(m, -1));
		step(builder, "NextMember", "Returns the next member in the level that contains a specified member.",
				(m, e) -> e.getDataCubeReader().getLeadMember(m, 1));
		// Sibling and child steps take the first or last entry of the list; an empty list gives
		// null, which step maps to the null member.
		step(builder, "FirstSibling", "Returns the first child of the parent of a member.",
				(m, e) -> first(MdxSetFunctions.siblings(m, e), false));
		step(builder, "LastSibling", "Returns the last child of the parent of a member.",
				(m, e) -> first(MdxSetFunctions.siblings(m, e), true));
		step(builder, "FirstChild", "Returns the first child of a member.",
				(m, e) -> first(e.getDataCubeReader().getMemberChildren(m), false));
		step(builder, "LastChild", "Returns the last child of a member.",
				(m, e) -> first(e.getDataCubeReader().getMemberChildren(m), true));
		builder.define(fn("CalculatedChild", Syntax.Method, "Returns the calculated child of a member with the given name.",
				new String[] { "mmS" }, (e, a) -> {
					Member m = member(a[0], e);
					String name = ((StringCalc) a[1]).evaluateString(e);
					if (m != null && name != null) {
						// Query formulas come first in the list, so a query-defined child beats a
						// cube child with the same parent and name.
						for (Member child : calculatedMembers(m.getHierarchy(), e)) {
							if (m.equals(child.getParentMember()) && Util.equalName(child.getName(), name)) {
								return child;
							}
						}
					}
					// No match gives the null member of the member's hierarchy, while a missing
					// member gives null.
					return m == null ? null : m.getHierarchy().getNullMember();
				}));
		builder.define(fn("Ancestor", Syntax.Function, "Returns the ancestor of a member at a specified level.",
				new String[] { "mml" }, (e, a) -> {
					Member m = member(a[0], e);
					Level level = (Level) a[1].evaluate(e);
					if (m == null || m.isNull()) {
						return m;
					}
					// Climbs parents until the depth is no deeper than the level's. A member at
					// depth 3 with a level at depth 1 climbs twice; if the level is deeper than
					// the member, nothing climbs, the levels differ, and the level's null member
					// results.
					while (m != null && m.getDepth() > level.getDepth()) {
						m = e.getDataCubeReader().getMemberParent(m);
					}
					return m != null && m.getLevel().equals(level) ? m : level.getHierarchy().getNullMember();
				}));
		builder.define(fn("Name", Syntax.Property, "Returns the name of a member.", new String[] { "Sm" }, (e, a) -> {
			Member m = member(a[0], e);
			return m == null ? null : m.getName();
		}));
		builder.define(fn("OrderKey", Syntax.Property, "Returns the value by which a member is sorted in its level.",
				new String[] { "vm" }, (e, a) -> {
					Member m = member(a[0], e);
					return m == null ? null : new OrderKey(m);
				}));
		builder.define(fn("IS", Syntax.Infix, "Returns whether two objects are the same.", new String[] { "bmm" },
				(e, a) -> {
					Member m1 = member(a[0], e), m2 = member(a[1], e);
					// Two missing members count as the same.
					return m1 == null ? m2 == null : m1.equals(m2);
				}));
		builder.define(fn("IN", Syntax.Infix, "Returns whether a member or tuple is in a set.", new String[] { "btx" },
				(e, a) -> {
					List<Member> tuple = MdxResolver.tuple(a[0].evaluate(e), e);
					TupleList set = MdxResolver.set(a[1], e);
					return tuple != null && set.contains(tuple);
				}));
		builder.define(fn("MATCHES", Syntax.Infix, "Returns whether a string matches a regular expression.",
				new String[] { "bSS" }, (e, a) -> {
					String s = ((StringCalc) a[0]).evaluateString(e);
					String regex = ((StringCalc) a[1]).evaluateString(e);
					// A null string or regex gives false rather than an error, and matches() below
					// requires the whole string to match.
					if (s == null || regex == null) {
						return false;
					}
					// Lookup and insert are separate steps, so two threads may both compile one
					// regex; the resulting patterns behave alike.
					Pattern pattern = PATTERNS.get(regex);
					if (pattern == null) {
						PATTERNS.put(regex, pattern = Pattern.compile(regex));
					}
					return pattern.matcher(s).matches();
				}));
		builder.define(fn("IS EMPTY", Syntax.Postfix, "Returns whether a value is empty.", new String[] { "bv" },
				(e, a) -> FunUtil.isNull(a[0].evaluate(e))));
	}

	/**
	 * A null member stays null through every step, so a chain such as .Parent.Parent keeps
	 * returning it once it leaves the hierarchy.
	 */
	private static void step(FunTable.Builder builder, String name, String description, final Step step) {
		builder.define(fn(name, Syntax.Property, description, new String[] { "mm" }, (e, a) -> {
			Member m = member(a[0], e);
			if (m == null || m.isNull()) {
				return m;
			}
			Member result = step.apply(m, e);
			return result != null ? result : m.getHierarchy().getNullMember();
		}));
	}

	private static Member first(List<Member> members, boolean last) {
		return members.isEmpty() ? null : members.get(last ? members.size() - 1 : 0);
	}

	/**
	 * Accepts a hierarchy, a dimension or a level; any other value fails the Level cast.
	 */
	private static Hierarchy hierarchy(Object o) {
		return o instanceof Hierarchy ? (Hierarchy) o
				: o instanceof Dimension ? ((Dimension) o).getHierarchy() : ((Level) o).getHierarchy();
	}

	/** The calculated members of the query and of the cube in a hierarchy. */
	private static List<Member> calculatedMembers(Hierarchy hierarchy, Evaluator e) {
		List<Member> list = new ArrayList<Member>();
		// Without a query, only the cube's calculated members are searched.
		if (e.getQuery() != null) {
			for (Formula formula : e.getQuery().getFormulas()) {
				Member m = formula.getMdxMember();
				if (m != null && hierarchy.equals(m.getHierarchy())) {
					list.add(m);
				}
			}
		}
		list.addAll(e.getDataCubeReader().getCalculatedMembers(hierarchy));
		return list;
	}
}
