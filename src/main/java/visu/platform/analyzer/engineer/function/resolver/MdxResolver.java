package visu.platform.analyzer.engineer.function.resolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Dimension;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.Syntax;
import visu.platform.analyzer.engineer.base.Type;
import visu.platform.analyzer.engineer.base.Validator;
import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.calc.TupleList;
import visu.platform.analyzer.engineer.base.calc.impl.AbstractCalc;
import visu.platform.analyzer.engineer.base.calc.impl.ListTupleList;
import visu.platform.analyzer.engineer.base.calc.impl.UnaryTupleList;
import visu.platform.analyzer.engineer.base.exp.ElementExpr;
import visu.platform.analyzer.engineer.base.exp.ResolvedFunCall;
import visu.platform.analyzer.engineer.base.type.MemberType;
import visu.platform.analyzer.engineer.function.FunDefBase;
import visu.platform.analyzer.engineer.rolap.evaluator.RolapEvaluator;

/**
 * Resolver of the MDX set, member and tuple functions. A signature is the return letter followed by
 * the argument letters; a trailing '*' repeats the letter before it zero or more times. Letters:
 * b logical, n numeric, S string, v value (as the validator converts them); x set (a member or
 * tuple becomes a one-tuple set), m member (a dimension, hierarchy or level means its current
 * member, a one-member tuple its member), t tuple (or member), l level, h dimension, hierarchy or
 * level, y symbol, a anything.
 */
public class MdxResolver extends ResolverBase {
	/**
	 * Local category codes for dimension, hierarchy and level arguments. All other codes come from
	 * FunDefBase.
	 */
	private static final int DIMENSION = 2, HIERARCHY = 3, LEVEL = 4;

	/** Builds the calc of a call from the compiled arguments. */
	public interface Body {
		Calc compile(ResolvedFunCall call, ExpCompiler compiler, Calc[] args);
	}

	/** Evaluates a call from its argument calcs. */
	public interface Eval {
		Object eval(Evaluator evaluator, Calc[] args);
	}

	private final String[] signatures;
	private final Body body;

	public MdxResolver(String name, Syntax syntax, String description, String[] signatures, Body body) {
		super(name, null, description, syntax);
		this.signatures = signatures;
		this.body = body;
	}

	/** A resolver whose calc evaluates eval. */
	public static MdxResolver fn(String name, Syntax syntax, String description, String[] signatures,
			final Eval eval) {
		return new MdxResolver(name, syntax, description, signatures, (call, compiler, args) -> calc(call, args, eval));
	}

	public static AbstractCalc calc(Exp exp, final Calc[] args, final Eval eval) {
		return new AbstractCalc(exp, args) {
			public Object evaluate(Evaluator evaluator) {
				return eval.eval(evaluator, args);
			}
		};
	}

	@Override
	public String getSignature() {
		// Only the first signature is shown, with '*' removed and the return letter dropped. For
		// example, "xxa*" shows the argument kinds "xa".
		String kinds = signatures[0].replace("*", "");
		return FunDefBase.signature(getName(), getSyntax(), categories(kinds.substring(1)));
	}

	/** Further checks on arguments that fit a signature. */
	protected boolean accepts(Exp[] args) {
		return true;
	}

	/** The signature the arguments fit with the fewest conversions. */
	public FunDef resolve(Exp[] args, Validator validator, List<Resolver.Conversion> conversions) {
		// Every signature that expands to the argument count is tried, and the one with the lowest
		// conversion cost wins. The comparison is strict, so on equal cost the earlier signature
		// stays.
		String best = null;
		List<Resolver.Conversion> bestConversions = null;
		int bestCost = Integer.MAX_VALUE;
		for (String signature : signatures) {
			String kinds = expand(signature, args.length);
			if (kinds == null) {
				continue;
			}
			List<Resolver.Conversion> list = new ArrayList<Resolver.Conversion>();
			boolean ok = true;
			// The loop stops at the first rejected argument. ok then stays false and the signature
			// is out, whatever its cost.
			for (int i = 0; i < args.length && ok; i++) {
				ok = accept(kinds.charAt(i + 1), args[i], i, validator, list);
			}
			int cost = 0;
			for (Resolver.Conversion conversion : list) {
				cost += conversion.getCost();
			}
			// accepts runs only for signatures whose letters all fit and that would beat the
			// current best.
			if (ok && cost < bestCost && accepts(args)) {
				best = kinds;
				bestConversions = list;
				bestCost = cost;
			}
		}
		if (best == null) {
			return null;
		}
		// Only the winner's conversions reach the caller's list; the losers' lists are dropped.
		conversions.addAll(bestConversions);
		return new Def(best);
	}

	/**
	 * Returns the signature with one letter per argument after the return letter, or null when the
	 * count cannot fit.
	 */
	private static String expand(String signature, int argCount) {
		if (!signature.endsWith("*")) {
			return signature.length() - 1 == argCount ? signature : null;
		}
		// The letter before '*' may occur zero times, so it is left out of the fixed part. For
		// example, "tmmm*" needs at least 2 arguments, and for 4 it becomes "tmmmm".
		String fixed = signature.substring(0, signature.length() - 2);
		if (fixed.length() - 1 > argCount) {
			return null;
		}
		StringBuilder sb = new StringBuilder(fixed);
		while (sb.length() - 1 < argCount) {
			sb.append(signature.charAt(signature.length() - 2));
		}
		return sb.toString();
	}

	private static boolean accept(char kind, Exp arg, int ordinal, Validator validator,
			List<Resolver.Conversion> conversions) {
		int c = arg.getCategory();
		switch (kind) {
		case 'x':
			// && binds tighter than ||, so a conversion is recorded only when the category is not
			// already exact.
			return c == FunDefBase.SET || (c == FunDefBase.MEMBER || c == FunDefBase.TUPLE) && convert(conversions);
		case 'm':
			return c == FunDefBase.MEMBER || (c == FunDefBase.TUPLE || c == DIMENSION || c == HIERARCHY || c == LEVEL)
					&& convert(conversions);
		case 't':
			return c == FunDefBase.TUPLE || c == FunDefBase.MEMBER && convert(conversions);
		case 'l':
			return c == LEVEL;
		case 'h':
			return c == DIMENSION || c == HIERARCHY || c == LEVEL;
		case 'y':
			return c == FunDefBase.SYMBOL;
		case 'a':
			return true;
		default:
			// b, n, S, v and unknown letters go to the validator, which adds its own conversions
			// to the list.
			return validator.canConvert(ordinal, arg, category(kind), conversions);
		}
	}

	private static boolean convert(List<Resolver.Conversion> conversions) {
		// Every structural conversion costs 1, so an exact category match always costs less.
		conversions.add(() -> 1);
		return true;
	}

	private static int category(char kind) {
		switch (kind) {
		case 'b':
			return FunDefBase.LOGICAL;
		case 'n':
			return FunDefBase.NUMERIC;
		case 'S':
			return FunDefBase.STRING;
		case 'x':
			return FunDefBase.SET;
		case 'm':
			return FunDefBase.MEMBER;
		case 't':
			return FunDefBase.TUPLE;
		case 'l':
			return LEVEL;
		case 'h':
			return HIERARCHY;
		case 'y':
			return FunDefBase.SYMBOL;
		case 'v':
			return FunDefBase.VALUE;
		default:
			// 'a' and unknown letters map to 0.
			return 0;
		}
	}

	private static int[] categories(String kinds) {
		int[] categories = new int[kinds.length()];
		for (int i = 0; i < categories.length; i++) {
			categories[i] = category(kinds.charAt(i));
		}
		return categories;
	}

	/** The function for one expanded signature. */
	private class Def extends FunDefBase {
		/**
		 * The return letter followed by one letter per actual argument, so argument i is at
		 * charAt(i + 1).
		 */
		private final String kinds;

		Def(String kinds) {
			// The signature text comes from the resolver, so every expansion reports the same
			// signature.
			super(MdxResolver.this.getName(), MdxResolver.this.getSignature(), MdxResolver.this.getDescription(),
					MdxResolver.this.getSyntax(), category(kinds.charAt(0)), categories(kinds.substring(1)),
					MdxResolver.this.getFunCategory());
			this.kinds = kinds;
		}

		@Override
		public Exp createCall(Validator validator, Exp[] args) {
			// A member result takes its type from the first argument, which keeps that argument's
			// hierarchy. Other results get the generic type of their category.
			Type type = getReturnCategory() == MEMBER && args.length > 0 ? memberType(args[0])
					: castType(getReturnCategory());
			return new ResolvedFunCall(this, args, type);
		}

		@Override
		public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
			Calc[] calcs = new Calc[call.getArgCount()];
			for (int i = 0; i < calcs.length; i++) {
				Exp arg = call.getArg(i);
				// Scalar letters compile to typed calcs, so bodies may cast to BooleanCalc or
				// DoubleCalc. Set, member, tuple, level and symbol letters compile generically.
				switch (kinds.charAt(i + 1)) {
				case 'b':
					calcs[i] = compiler.compileBoolean(arg);
					break;
				case 'n':
					calcs[i] = compiler.compileDouble(arg);
					break;
				case 'S':
					calcs[i] = compiler.compileString(arg);
					break;
				case 'v':
				case 'a':
					calcs[i] = compiler.compileScalar(arg, true);
					break;
				default:
					calcs[i] = compiler.compile(arg);
				}
			}
			return body.compile(call, compiler, calcs);
		}
	}

	// ---- helpers shared by the MDX functions ----

	/** The member type of an expression, with its hierarchy when known. */
	public static MemberType memberType(Exp exp) {
		// An element expression gives its hierarchy directly. Other expressions give their member
		// type, or Unknown.
		if (exp instanceof ElementExpr) {
			return new MemberType(((ElementExpr) exp).getElement().getHierarchy());
		}
		Type type = exp.getType();
		return type instanceof MemberType ? (MemberType) type : MemberType.Unknown;
	}

	/** A value as a member: a dimension, hierarchy or level gives its current member. */
	@SuppressWarnings("unchecked")
	public static Member member(Object o, Evaluator evaluator) {
		// null passes through as null.
		if (o == null || o instanceof Member) {
			return (Member) o;
		}
		Hierarchy hierarchy = o instanceof Hierarchy ? (Hierarchy) o : o instanceof Dimension
				? ((Dimension) o).getHierarchy() : o instanceof Level ? ((Level) o).getHierarchy() : null;
		if (hierarchy != null) {
			return evaluator.getContext(hierarchy);
		}
		// An array or list counts as a member only when it holds exactly one member. Any other
		// value throws.
		List<Member> tuple = o instanceof Member[] ? Arrays.asList((Member[]) o) : o instanceof List ? (List<Member>) o
				: null;
		if (tuple != null && tuple.size() == 1) {
			return tuple.get(0);
		}
		throw new RuntimeException("not a member: " + o);
	}

	public static Member member(Calc calc, Evaluator evaluator) {
		return member(calc.evaluate(evaluator), evaluator);
	}

	/** A value as a tuple (a member is a one-member tuple); null for the empty tuple. */
	@SuppressWarnings("unchecked")
	public static List<Member> tuple(Object o, Evaluator evaluator) {
		// Both null and a zero-length member array stand for the empty tuple. A list is returned
		// as the same object, and an array is wrapped by Arrays.asList, which writes through to
		// the array.
		if (o == null || o instanceof Member[] && ((Member[]) o).length == 0) {
			return null;
		}
		if (o instanceof Member[]) {
			return Arrays.asList((Member[]) o);
		}
		if (o instanceof List) {
			return (List<Member>) o;
		}
		return Collections.singletonList(member(o, evaluator));
	}

	/** A value as a set of tuples. */
	public static TupleList set(Object o) {
		// null gives an empty unary set.
		return o == null ? new UnaryTupleList() : RolapEvaluator.toTupleList(o);
	}

	public static TupleList set(Calc calc, Evaluator evaluator) {
		return set(calc.evaluate(evaluator));
	}

	/** An empty mutable list of tuples of the arity. */
	public static TupleList newList(int arity) {
		// Arity 0 also gives a unary list, as happens for the union of only empty sets.
		return arity <= 1 ? new UnaryTupleList() : new ListTupleList(arity, new ArrayList<Member>());
	}

	/** The list of members as a set. */
	public static TupleList members(List<Member> members) {
		// Copies the members, so later changes to the passed list do not reach the set.
		return new UnaryTupleList(new ArrayList<Member>(members));
	}

	/** An evaluator whose context is the tuple. */
	public static Evaluator at(Evaluator evaluator, List<Member> tuple) {
		// The tuple's context is set on the pushed evaluator, not on the one passed in.
		Evaluator e = evaluator.push();
		e.setContext(tuple);
		return e;
	}
}
