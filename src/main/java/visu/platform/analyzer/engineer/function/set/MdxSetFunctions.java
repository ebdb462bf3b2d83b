/*
 * Registers set, tuple and member functions with a FunTable builder. Each is an MdxResolver whose
 * signature strings choose the argument kinds, and whose lambda works on the compiled argument
 * calcs. Bodies turn argument values into sets or members with MdxResolver's helpers. Per-tuple
 * work goes through at(), which pushes a child evaluator with that tuple as context. Shared
 * helpers do clamped slicing, union with optional duplicate removal, cross join, the existence
 * test between tuples, and a stable index sort that either compares key values directly or keeps
 * hierarchy order.
 */
package visu.platform.analyzer.engineer.function.set;

import static visu.platform.analyzer.engineer.function.resolver.MdxResolver.at;
import static visu.platform.analyzer.engineer.function.resolver.MdxResolver.fn;
import static visu.platform.analyzer.engineer.function.resolver.MdxResolver.member;
import static visu.platform.analyzer.engineer.function.resolver.MdxResolver.members;
import static visu.platform.analyzer.engineer.function.resolver.MdxResolver.newList;
import static visu.platform.analyzer.engineer.function.resolver.MdxResolver.set;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.DataCubeReader;
import visu.platform.analyzer.engineer.base.Dimension;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.Syntax;
import visu.platform.analyzer.engineer.base.calc.BooleanCalc;
import visu.platform.analyzer.engineer.base.calc.DoubleCalc;
import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.calc.TupleList;
import visu.platform.analyzer.engineer.base.exp.Literal;
import visu.platform.analyzer.engineer.base.exp.ResolvedFunCall;
import visu.platform.analyzer.engineer.base.type.MemberType;
import visu.platform.analyzer.engineer.function.FunDefBase;
import visu.platform.analyzer.engineer.function.FunTable;
import visu.platform.analyzer.engineer.function.FunUtil;
import visu.platform.analyzer.engineer.function.resolver.MdxResolver;
import visu.platform.analyzer.engineer.function.util.sort.Flag;
import visu.platform.analyzer.engineer.util.Util;

/**
 * The MDX set functions the report builders emit: {}, (), ':', '*', CrossJoin, NonEmptyCrossJoin,
 * Union, Filter, Generate, Exists, Order/OrderAssign, Head, Tail, SubSet, TopCount, BottomCount,
 * Descendants, LastPeriods, .Members, .Siblings and .Item.
 */
public final class MdxSetFunctions {
	private MdxSetFunctions() {
	}

	public static void define(FunTable.Builder builder) {
		// "xx*" allows zero or more arguments, and a member or tuple becomes a one-tuple set. With
		// no arguments the union sees no sets and returns an empty list from newList(0).
		// Duplicates are kept, so {A, A} has two tuples.
		builder.define(fn("{}", Syntax.Braces, "Brace operator constructs a set.", new String[] { "xx*" },
				(e, a) -> {
					List<TupleList> sets = new ArrayList<TupleList>();
					for (Calc calc : a) {
						sets.add(set(calc, e));
					}
					return union(sets, false);
				}));
		// "mm" takes one member, "xx" one set, "tt" one tuple, and "tmmm*" two or more members. A
		// lone member argument fits "mm" with no conversion, so it beats the one-conversion "tt"
		// and "xx".
		builder.define(new MdxResolver("()", Syntax.Parentheses, "Parenthesis operator constructs a tuple.",
				new String[] { "mm", "xx", "tt", "tmmm*" }, (call, compiler, a) -> {
					if (a.length == 1 && call.getCategory() == FunDefBase.MEMBER) {
						return MdxResolver.calc(call, a, (e, x) -> member(x[0], e));
					}
					// A single set or tuple in parentheses is returned as its own calc, with no
					// wrapper.
					if (a.length == 1) {
						return a[0];
					}
					// Each argument goes through member(), so a dimension, hierarchy or level
					// contributes its current member to the Member[] tuple.
					return MdxResolver.calc(call, a, (e, x) -> {
						Member[] tuple = new Member[x.length];
						for (int i = 0; i < x.length; i++) {
							tuple[i] = member(x[i], e);
						}
						return tuple;
					});
				}));
		builder.define(fn(":", Syntax.Infix, "Infix colon operator returns the set of members between a given pair of members.",
				new String[] { "xmm" }, (e, a) -> {
					Member from = member(a[0], e), to = member(a[1], e);
					List<Member> list = new ArrayList<Member>();
					// A missing or null endpoint gives an empty set without asking the reader. The
					// range is read on the first member's level.
					if (from != null && to != null && !from.isNull() && !to.isNull()) {
						e.getDataCubeReader().getMemberRange(from.getLevel(), from, to, list);
					}
					return members(list);
				}));
		// Shared by "*" and CrossJoin so both build tuples the same way.
		MdxResolver.Eval crossJoin = (e, a) -> crossJoin(set(a[0], e), set(a[1], e));
		builder.define(new MdxResolver("*", Syntax.Infix, "Returns the cross product of two sets.",
				new String[] { "xxx" }, (call, compiler, a) -> MdxResolver.calc(call, a, crossJoin)) {
			// Two members cross-join only when both are known non-measure members; otherwise '*'
			// stays the numeric product of their values.
			@Override
			protected boolean accepts(Exp[] args) {
				// A tuple passes only when the other side is already a set, because
				// dimensionMember requires the member category.
				return args[0].getCategory() == FunDefBase.SET || args[1].getCategory() == FunDefBase.SET
						|| dimensionMember(args[0]) && dimensionMember(args[1]);
			}
		});
		builder.define(fn("CrossJoin", Syntax.Function, "Returns the cross product of two sets.", new String[] { "xxx" },
				crossJoin));
		builder.define(fn("NonEmptyCrossJoin", Syntax.Function,
				"Returns the cross product of two sets, excluding empty tuples.", new String[] { "xxx" },
				(e, a) -> {
					TupleList result = crossJoin(set(a[0], e), set(a[1], e));
					// Without a query there is no count measure, and emptiness is judged on
					// whatever measure the pushed context already holds.
					Member count = e.getQuery() == null ? null : e.getQuery().getCube().getCountMeasure();
					TupleList kept = result.cloneList(-1);
					for (List<Member> tuple : result) {
						Evaluator ev = at(e, tuple);
						if (count != null) {
							// Setting the count measure makes emptiness depend on whether any fact
							// rows exist for the tuple, not on the value of the current measure.
							ev.setContext(count);
						}
						if (!ev.currentIsEmpty()) {
							kept.add(tuple);
						}
					}
					return kept;
				}));
		// Distinct union keeps the first occurrence in order. Union({A, B}, {B, C}) gives A, B, C.
		builder.define(fn("Union", Syntax.Function, "Returns the union of two sets, eliminating duplicates.",
				new String[] { "xxx" }, (e, a) -> union(Arrays.asList(set(a[0], e), set(a[1], e)), true)));
		builder.define(fn("Filter", Syntax.Function, "Returns the set resulting from filtering a set based on a search condition.",
				new String[] { "xxb" }, (e, a) -> {
					TupleList list = set(a[0], e);
					TupleList result = list.cloneList(-1);
					for (List<Member> tuple : list) {
						// The cast holds because the 'b' kind is compiled with compileBoolean. The
						// condition sees each tuple as its context.
						if (((BooleanCalc) a[1]).evaluateBoolean(at(e, tuple))) {
							result.add(tuple);
						}
					}
					return result;
				}));
		builder.define(fn("Generate", Syntax.Function,
				"Applies a set to each member of another set and joins the resulting sets by union.",
				new String[] { "xxx" }, (e, a) -> {
					List<TupleList> sets = new ArrayList<TupleList>();
					for (List<Member> tuple : set(a[0], e)) {
						// The second argument is re-evaluated with each tuple of the first as
						// context. The resulting sets are joined with duplicates removed.
						sets.add(set(a[1], at(e, tuple)));
					}
					return union(sets, true);
				}));
		builder.define(fn("Exists", Syntax.Function,
				"Returns the tuples of the first set that exist with one or more tuples of the second set.",
				new String[] { "xxx" }, (e, a) -> {
					TupleList list = set(a[0], e);
					TupleList filter = set(a[1], e);
					TupleList result = list.cloneList(-1);
					for (List<Member> tuple : list) {
						for (List<Member> other : filter) {
							// A tuple is kept once as soon as one tuple of the second set relates
							// to it, and the break stops a second add. An empty second set keeps
							// nothing.
							if (existsWith(tuple, other, e.getDataCubeReader())) {
								result.add(tuple);
								break;
							}
						}
					}
					return result;
				}));
		// Returns its set unchanged. The ranking meaning comes from compileOrder, which spots this
		// function by name after a sort key.
		builder.define(fn("OrderAssign", Syntax.Function,
				"Inside Order, sorts by the position of the key member in the given set.", new String[] { "xx" },
				(e, a) -> set(a[0], e)));
		// "xxa*" takes the set and then any number of arguments of any kind, which compileOrder
		// splits into keys and flags.
		builder.define(new MdxResolver("Order", Syntax.Function,
				"Arranges members of a set, optionally preserving or breaking the hierarchy.", new String[] { "xxa*" },
				MdxSetFunctions::compileOrder));
		builder.define(fn("Head", Syntax.Function, "Returns the first specified number of elements in a set.",
				new String[] { "xx", "xxn" }, (e, a) -> {
					TupleList list = set(a[0], e);
					// Without a count, Head returns one tuple. A count past the end is clamped by
					// subList.
					return subList(list, 0, a.length > 1 ? count(a[1], e) : 1);
				}));
		builder.define(fn("Tail", Syntax.Function, "Returns a subset from the end of a set.",
				new String[] { "xx", "xxn" }, (e, a) -> {
					TupleList list = set(a[0], e);
					int n = a.length > 1 ? count(a[1], e) : 1;
					// The start is size minus n. With 5 tuples and n 2, tuples 3 and 4 are
					// returned. With n 9 the start clamps to 0 and the whole set comes back.
					return subList(list, list.size() - n, n);
				}));
		builder.define(fn("SubSet", Syntax.Function, "Returns a subset of elements from a set.",
				new String[] { "xxn", "xxnn" }, (e, a) -> {
					TupleList list = set(a[0], e);
					// The start is zero-based. Without a count, list.size() is used, which subList
					// clamps to the end of the set.
					return subList(list, count(a[1], e), a.length > 2 ? count(a[2], e) : list.size());
				}));
		builder.define(fn("TopCount", Syntax.Function,
				"Returns a specified number of items from the top of a set, optionally ordering the set first.",
				new String[] { "xxn", "xxnv" }, (e, a) -> topCount(e, a, true)));
		builder.define(fn("BottomCount", Syntax.Function,
				"Returns a specified number of items from the bottom of a set, optionally ordering the set first.",
				new String[] { "xxn", "xxnv" }, (e, a) -> topCount(e, a, false)));
		builder.define(fn("Descendants", Syntax.Function,
				"Returns the set of descendants of a member at a specified level.", new String[] { "xml" },
				(e, a) -> {
					Member m = member(a[0], e);
					Level level = (Level) a[1].evaluate(e);
					List<Member> list = new ArrayList<Member>();
					// Only a member of the level's own hierarchy, no deeper than the level, has
					// descendants there. Anything else gives an empty set.
					if (m != null && !m.isNull() && m.getHierarchy().equals(level.getHierarchy())
							&& m.getDepth() <= level.getDepth()) {
						list.add(m);
						// Each pass replaces the whole list by its children, and the depth of the
						// first member decides when to stop. From depth 1 to a level at depth 3
						// takes two passes. A pass with no children ends with an empty set.
						while (!list.isEmpty() && list.get(0).getDepth() < level.getDepth()) {
							list = e.getDataCubeReader().getMemberChildren(list);
						}
					}
					return members(list);
				}));
		builder.define(fn("LastPeriods", Syntax.Function,
				"Returns a set of members prior to and including a specified member.", new String[] { "xnm" },
				(e, a) -> {
					// The cast truncates toward zero, so 2.7 gives 2 and -2.7 gives -2.
					int n = (int) ((DoubleCalc) a[0]).evaluateDouble(e);
					Member m = member(a[1], e);
					List<Member> list = new ArrayList<Member>();
					if (n != 0 && m != null && !m.isNull()) {
						List<Member> level = e.getDataCubeReader().getLevelMembers(m.getLevel(), false);
						int i = level.indexOf(m);
						if (i >= 0) {
							// With 12 level members and the member at index 5, n 3 gives indices 3
							// to 5. n -3 gives from 5 to min(12, 8), so indices 5 to 7: the member
							// and the ones after it. A member missing from the level gives an
							// empty set.
							int from = n > 0 ? Math.max(0, i - n + 1) : i;
							int to = n > 0 ? i + 1 : Math.min(level.size(), i - n);
							list.addAll(level.subList(from, to));
						}
					}
					return members(list);
				}));
		builder.define(fn("Members", Syntax.Property, "Returns the set of members in a level, hierarchy or dimension.",
				new String[] { "xl", "xh" }, (e, a) -> {
					Object o = a[0].evaluate(e);
					DataCubeReader reader = e.getDataCubeReader();
					if (o instanceof Level) {
						return members(reader.getLevelMembers((Level) o, false));
					}
					// A dimension is replaced by its hierarchy. The members are gathered level by
					// level, and that list goes through FunUtil.hierarchizeTupleList before it is
					// returned.
					Hierarchy h = o instanceof Dimension ? ((Dimension) o).getHierarchy() : (Hierarchy) o;
					List<Member> list = new ArrayList<Member>();
					for (Level level : h.getLevelList()) {
						list.addAll(reader.getLevelMembers(level, false));
					}
					return FunUtil.hierarchizeTupleList(members(list), false);
				}));
		builder.define(fn("Siblings", Syntax.Property, "Returns the siblings of a specified member, including the member itself.",
				new String[] { "xm" }, (e, a) -> members(siblings(member(a[0], e), e))));
		builder.define(fn("Item", Syntax.Method, "Returns a tuple from the set specified in the set expression.",
				new String[] { "txn" }, (e, a) -> {
					TupleList list = set(a[0], e);
					int i = count(a[1], e);
					// An out-of-range index, negative or at least the size, gives null, which
					// MdxResolver.tuple treats as the empty tuple. Otherwise the tuple is copied
					// into a Member[] of the set's arity.
					return i < 0 || i >= list.size() ? null : list.get(i).toArray(new Member[list.getArity()]);
				}));
	}

	/** The siblings of a member (the root members for a member without parent). */
	public static List<Member> siblings(Member m, Evaluator e) {
		// Null input gives an empty list. A root member's siblings are the hierarchy's root
		// members, and any other member's are its parent's children, itself included.
		if (m == null || m.isNull()) {
			return Collections.emptyList();
		}
		DataCubeReader reader = e.getDataCubeReader();
		Member parent = reader.getMemberParent(m);
		return parent == null ? reader.getHierarchyRootMembers(m.getHierarchy()) : reader.getMemberChildren(parent);
	}

	/**
	 * Decided from the static member type. A member whose hierarchy is unknown counts as no
	 * dimension member, so '*' stays numeric for it.
	 */
	private static boolean dimensionMember(Exp exp) {
		if (exp.getCategory() != FunDefBase.MEMBER) {
			return false;
		}
		MemberType type = MdxResolver.memberType(exp);
		return type.getHierarchy() != null && !type.getHierarchy().getDimension().isMeasures();
	}

	private static int count(Calc calc, Evaluator e) {
		double d = ((DoubleCalc) calc).evaluateDouble(e);
		// An empty number counts as 0, and others truncate toward zero, so 2.9 gives 2.
		return FunUtil.isNull(d) ? 0 : (int) d;
	}

	private static TupleList subList(TupleList list, int from, int count) {
		// Clamps every bound. A negative start becomes 0, a negative count gives nothing, and a
		// range past the end stops at the size.
		from = Math.max(0, from);
		int to = Math.min(list.size(), from + Math.max(0, count));
		TupleList result = list.cloneList(-1);
		for (int i = from; i < to; i++) {
			result.add(list.get(i));
		}
		return result;
	}

	/** The union of sets of one arity, without duplicates when distinct. */
	static TupleList union(List<TupleList> sets, boolean distinct) {
		// The arity comes from the non-empty sets only, so empty sets never cause a mismatch. If
		// every set is empty the arity stays 0 and newList(0) gives an arity-1 list.
		int arity = 0;
		for (TupleList set : sets) {
			if (set.isEmpty()) {
				continue;
			}
			if (arity != 0 && set.getArity() != arity) {
				throw new RuntimeException("All arguments of a set must have the same arity");
			}
			arity = set.getArity();
		}
		TupleList result = newList(arity);
		// Each tuple is copied into an ArrayList before it is stored, so duplicates are found by
		// member equality whatever list type the tuple list returns.
		Set<List<Member>> seen = new LinkedHashSet<List<Member>>();
		for (TupleList set : sets) {
			for (List<Member> tuple : set) {
				if (!distinct || seen.add(new ArrayList<Member>(tuple))) {
					result.add(tuple);
				}
			}
		}
		return result;
	}

	static TupleList crossJoin(TupleList a, TupleList b) {
		// The left set is the outer loop. Two tuples of arity 1 crossed with three of arity 2 give
		// six tuples of arity 3, grouped by left tuple.
		TupleList result = newList(a.getArity() + b.getArity());
		for (List<Member> t1 : a) {
			for (List<Member> t2 : b) {
				List<Member> tuple = new ArrayList<Member>(t1);
				tuple.addAll(t2);
				result.addTuple(tuple.toArray(new Member[tuple.size()]));
			}
		}
		return result;
	}

	/**
	 * Whether two tuples exist together: each hierarchy both use has related members (equal, or one
	 * an ancestor of the other). A calculated member counts as its parent, the all member and a
	 * calculated member without parent relate to every member.
	 */
	private static boolean existsWith(List<Member> tuple, List<Member> other, DataCubeReader reader) {
		// Every pair of members on the same hierarchy must be related. Tuples that share no
		// hierarchy always exist together.
		for (Member m1 : tuple) {
			for (Member m2 : other) {
				if (m1.getHierarchy().equals(m2.getHierarchy()) && !related(m1, m2, reader)) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean related(Member m1, Member m2, DataCubeReader reader) {
		m1 = stored(m1);
		m2 = stored(m2);
		// A calculated member with no stored ancestor comes back null from stored, and it relates
		// to every member just as the all member does.
		if (m1 == null || m2 == null || m1.isAll() || m2.isAll()) {
			return true;
		}
		// After the swap m1 is the deeper member. It is walked up to m2's depth and compared, so a
		// child and its own parent relate while two cousins do not.
		if (m1.getDepth() < m2.getDepth()) {
			Member m = m1;
			m1 = m2;
			m2 = m;
		}
		while (m1 != null && m1.getDepth() > m2.getDepth()) {
			m1 = reader.getMemberParent(m1);
		}
		return m2.equals(m1);
	}

	private static Member stored(Member m) {
		// Replaces a calculated member by its nearest non-calculated ancestor, or null if it has
		// none.
		while (m != null && m.isCalculated()) {
			m = m.getParentMember();
		}
		return m;
	}

	private static Object topCount(Evaluator e, Calc[] a, boolean top) {
		TupleList list = set(a[0], e);
		int n = count(a[1], e);
		// Without a sort expression TopCount and BottomCount both return the first n tuples,
		// unsorted.
		if (a.length < 3) {
			return subList(list, 0, n);
		}
		final List<Object[]> keys = new ArrayList<Object[]>();
		for (List<Member> tuple : list) {
			keys.add(new Object[] { a[2].evaluate(at(e, tuple)) });
		}
		// Passing a null list makes sort compare the key values directly, so the result ignores
		// hierarchy. A larger value comes first for top, a smaller one for bottom.
		List<Integer> order = sort(keys, new Flag[] { top ? Flag.BDESC : Flag.BASC }, null, null, e);
		TupleList result = list.cloneList(n);
		// The bound on order.size() caps n at the set size. A negative n gives an empty result.
		for (int i = 0; i < n && i < order.size(); i++) {
			result.add(list.get(order.get(i)));
		}
		return result;
	}

	/** One sort key of Order: an expression, or a member ranked by an OrderAssign set. */
	private static class SortKey {
		final Calc calc;
		final Flag flag;
		final Calc assign;

		SortKey(Calc calc, Flag flag, Calc assign) {
			this.calc = calc;
			this.flag = flag;
			this.assign = assign;
		}
	}

	/** Order(set, key [, BASC|BDESC|ASC|DESC|OrderAssign(set)], ...). */
	private static Calc compileOrder(ResolvedFunCall call, ExpCompiler compiler, Calc[] args) {
		// Arguments are read left to right. Order(S, k1, BDESC, k2) gives k1 with BDESC and k2
		// with the default ASC.
		final List<SortKey> keys = new ArrayList<SortKey>();
		for (int i = 1; i < args.length; i++) {
			Exp key = call.getArg(i);
			Exp next = i + 1 < args.length ? call.getArg(i + 1) : null;
			// A symbol after a key is its flag, upper-cased and looked up with Flag.valueOf. The
			// i++ skips that flag argument.
			if (next instanceof Literal && next.getCategory() == FunDefBase.SYMBOL) {
				String name = String.valueOf(((Literal) next).getValue()).toUpperCase();
				keys.add(new SortKey(args[i], Flag.valueOf(name), null));
				i++;
			} else if (next instanceof ResolvedFunCall && Util.equalName(((ResolvedFunCall) next).getFunName(), "OrderAssign")) {
				// The key is recompiled with compile instead of the scalar calc the 'a' kind
				// produced, because its value is later turned into a member. The OrderAssign calc
				// itself supplies the set that ranks it.
				keys.add(new SortKey(compiler.compile(key), Flag.BASC, args[i + 1]));
				i++;
			} else {
				keys.add(new SortKey(args[i], Flag.ASC, null));
			}
		}
		return MdxResolver.calc(call, args, (e, a) -> {
			TupleList list = set(a[0], e);
			Flag[] flags = new Flag[keys.size()];
			List<Map<Member, Integer>> ranks = new ArrayList<Map<Member, Integer>>();
			for (int k = 0; k < flags.length; k++) {
				flags[k] = keys.get(k).flag;
				Map<Member, Integer> rank = null;
				if (keys.get(k).assign != null) {
					rank = new HashMap<Member, Integer>();
					// Ranks are rebuilt at each evaluation from the first column of the
					// OrderAssign set. A member that appears twice keeps its first position.
					for (Member m : set(keys.get(k).assign, e).slice(0)) {
						if (!rank.containsKey(m)) {
							rank.put(m, rank.size());
						}
					}
				}
				ranks.add(rank);
			}
			List<Object[]> values = new ArrayList<Object[]>();
			for (List<Member> tuple : list) {
				Evaluator ev = at(e, tuple);
				Object[] row = new Object[flags.length];
				for (int k = 0; k < flags.length; k++) {
					Object v = keys.get(k).calc.evaluate(ev);
					// A ranked key is wrapped in an AssignKey. Every other key keeps its raw value
					// for compareValues.
					row[k] = ranks.get(k) == null ? v : new AssignKey(ranks.get(k), member(v, ev));
				}
				values.add(row);
			}
			TupleList result = list.cloneList(list.size());
			// The list and keys are passed so that ASC and DESC keys can compare tuples
			// hierarchically.
			for (int i : sort(values, flags, list, keys, e)) {
				result.add(list.get(i));
			}
			return result;
		});
	}

	/** Position of a member in an OrderAssign set; members not in it come last, by name. */
	private static class AssignKey implements Comparable<AssignKey> {
		final int rank;
		final String name;

		AssignKey(Map<Member, Integer> ranks, Member m) {
			Integer r = m == null ? null : ranks.get(m);
			// A null member or one missing from the set gets rank ranks.size(), after every ranked
			// member. With ranks {B: 0, A: 1}, member C gets rank 2, and such members are ordered
			// by name.
			this.rank = r == null ? ranks.size() : r;
			this.name = m == null ? "" : m.getName();
		}

		public int compareTo(AssignKey o) {
			return rank != o.rank ? Integer.compare(rank, o.rank) : Util.compareName(name, o.name);
		}
	}

	/**
	 * The positions of the rows in sorted order (stable). Breaking flags compare the values; ASC
	 * and DESC keep the hierarchy: an ancestor comes first, and members under different parents
	 * compare by the key evaluated at their ancestors under the common parent.
	 */
	private static List<Integer> sort(final List<Object[]> values, final Flag[] flags, final TupleList list,
			final List<SortKey> keys, final Evaluator e) {
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < values.size(); i++) {
			order.add(i);
		}
		// Sorts indices rather than tuples, so values and the list stay aligned. Collections.sort
		// is stable, so tuples with all keys equal keep their input order.
		Collections.sort(order, (i1, i2) -> {
			for (int k = 0; k < flags.length; k++) {
				int c = flags[k].brk || list == null ? compareValues(values.get(i1)[k], values.get(i2)[k])
						: compareHierarchically(list.get(i1), list.get(i2), keys.get(k).calc, flags[k], e);
				if (c != 0) {
					// Descending is negated here only for value comparison. compareHierarchically
					// already applies it to the key comparison.
					return flags[k].descending && (flags[k].brk || list == null) ? -c : c;
				}
			}
			return 0;
		});
		return order;
	}

	private static int compareHierarchically(List<Member> t1, List<Member> t2, Calc key, Flag flag, Evaluator e) {
		DataCubeReader reader = e.getDataCubeReader();
		for (int col = 0; col < t1.size(); col++) {
			Member m1 = t1.get(col), m2 = t2.get(col);
			if (m1.equals(m2)) {
				continue;
			}
			int ancestor = 0;
			// Lifts the deeper member to the other's depth. ancestor 1 means the second tuple's
			// member lies above the first's, and -1 the reverse.
			while (m1.getDepth() > m2.getDepth() && (m1 = reader.getMemberParent(m1)) != null) {
				ancestor = 1;
			}
			while (m2 != null && m1 != null && m2.getDepth() > m1.getDepth() && (m2 = reader.getMemberParent(m2)) != null) {
				ancestor = -1;
			}
			if (m1 == null || m2 == null || m1.equals(m2)) {
				// one is an ancestor of the other: the ancestor comes first
				return ancestor;
			}
			Member p1, p2;
			// Climbs both members in step until they share a parent or one reaches a root. This
			// leaves their ancestors just below the common parent.
			while ((p1 = reader.getMemberParent(m1)) != null && (p2 = reader.getMemberParent(m2)) != null
					&& !p1.equals(p2)) {
				m1 = p1;
				m2 = p2;
			}
			List<Member> c1 = new ArrayList<Member>(t1), c2 = new ArrayList<Member>(t2);
			c1.set(col, m1);
			c2.set(col, m2);
			// The key is evaluated with the column replaced by those ancestors. Members under
			// different branches therefore sort by their branches' values, and descending flips
			// only this comparison.
			int c = compareValues(key.evaluate(at(e, c1)), key.evaluate(at(e, c2)));
			if (c != 0) {
				return flag.descending ? -c : c;
			}
			// On equal key values the two ancestors are ordered by FunUtil.compareHierarchically.
			c = FunUtil.compareHierarchically(m1, m2, false);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/** Compares two values; empty values come first, numbers by value. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int compareValues(Object v1, Object v2) {
		boolean n1 = FunUtil.isNull(v1), n2 = FunUtil.isNull(v2);
		if (n1 || n2) {
			// Empty values come first and two empty values are equal.
			return n1 == n2 ? 0 : n1 ? -1 : 1;
		}
		if (v1 instanceof Number && v2 instanceof Number) {
			// Mixed number types compare numerically, so an Integer 2 sorts before a Double 2.5.
			return Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
		}
		// Uses the natural order only when v2 is an instance of v1's class. Other pairs fall back
		// to their strings, so the string "10" sorts before the Integer 9.
		if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
			return ((Comparable) v1).compareTo(v2);
		}
		return String.valueOf(v1).compareTo(String.valueOf(v2));
	}
}
