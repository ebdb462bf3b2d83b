/*
 * Keeps the functions that a subclass registers and picks one for each call. init hands
 * defineFunctions a Builder, which appends each resolver to a flat list, to a bucket keyed by
 * upper-cased name plus syntax, and to the FunInfo list, and which records reserved words in upper
 * case; a plain FunDef is wrapped in a SimpleResolver first. getDef asks every resolver in the
 * call's bucket to resolve the arguments, sums the conversion costs each one reports, and keeps
 * the cheapest. init must run before any lookup, and running it again registers every entry a
 * second time.
 */
package visu.platform.analyzer.engineer.function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.base.Syntax;
import visu.platform.analyzer.engineer.base.Validator;
import visu.platform.analyzer.engineer.function.resolver.Resolver;

/**
 * FunTable filled by defineFunctions when init() runs.
 */
public abstract class FunTableImpl implements FunTable {
	private final List<Resolver> resolvers = new ArrayList<Resolver>();
	/**
	 * Buckets keyed by the upper-cased name plus "#" plus the syntax, so "abs" and "ABS" share a
	 * bucket, while the same name with another syntax does not.
	 */
	private final Map<String, List<Resolver>> resolverMap = new HashMap<String, List<Resolver>>();
	private final List<FunInfo> funInfoList = new ArrayList<FunInfo>();
	private final Set<String> reservedWords = new HashSet<String>();

	public void init() {
		defineFunctions(new Builder() {
			public void define(FunDef funDef) {
				define(new SimpleResolver(funDef));
			}

			public void define(Resolver resolver) {
				resolvers.add(resolver);
				String key = key(resolver.getName(), resolver.getSyntax());
				List<Resolver> list = resolverMap.get(key);
				if (list == null) {
					resolverMap.put(key, list = new ArrayList<Resolver>());
				}
				list.add(resolver);
				funInfoList.add(new FunInfo(resolver));
			}

			public void defineReserved(String word) {
				// Words are stored upper-cased, and isReserved upper-cases its argument too, so
				// matching ignores case.
				reservedWords.add(word.toUpperCase());
			}
		});
	}

	public abstract void defineFunctions(FunTable.Builder builder);

	private static String key(String name, Syntax syntax) {
		return name.toUpperCase() + "#" + syntax;
	}

	public List<Resolver> getResolvers() {
		return resolvers;
	}

	public List<Resolver> getResolvers(String name, Syntax syntax) {
		List<Resolver> list = resolverMap.get(key(name, syntax));
		// An unknown name or syntax gives an empty list, so getDef reports the function as
		// unknown.
		return list == null ? Collections.<Resolver>emptyList() : list;
	}

	public boolean isReserved(String word) {
		return reservedWords.contains(word.toUpperCase());
	}

	public List<FunInfo> getFunInfoList() {
		return funInfoList;
	}

	public FunDef getDef(Exp[] args, Validator validator, String name, Syntax syntax) {
		List<Resolver> candidates = getResolvers(name, syntax);
		if (candidates.isEmpty()) {
			throw new RuntimeException("Unknown function '" + name + "'");
		}
		FunDef best = null;
		int bestCost = Integer.MAX_VALUE;
		// One list is reused for all candidates and cleared before each, so costs from a rejected
		// or earlier candidate are not counted.
		List<Resolver.Conversion> conversions = new ArrayList<Resolver.Conversion>();
		for (Resolver resolver : candidates) {
			conversions.clear();
			FunDef def = resolver.resolve(args, validator, conversions);
			if (def == null) {
				continue;
			}
			int cost = 0;
			for (Resolver.Conversion conversion : conversions) {
				cost += conversion.getCost();
			}
			// The comparison is strictly less-than, so on equal cost the candidate registered
			// first is kept.
			if (cost < bestCost) {
				best = def;
				bestCost = cost;
			}
		}
		if (best == null) {
			// The error names the actual argument categories, for example "No function matches
			// signature 'Len(<Numeric>)'" for Function syntax.
			int[] categories = new int[args.length];
			for (int i = 0; i < args.length; i++) {
				categories[i] = args[i].getCategory();
			}
			throw new RuntimeException("No function matches signature '"
					+ FunDefBase.signature(name, syntax, categories) + "'");
		}
		return best;
	}

	/**
	 * Offers one FunDef when the arguments convert to its parameter categories.
	 */
	static class SimpleResolver implements Resolver {
		final FunDef funDef;

		SimpleResolver(FunDef funDef) {
			this.funDef = funDef;
		}

		public String getName() {
			return funDef.getName();
		}

		public String getSignature() {
			return funDef.getSignature();
		}

		public String getDescription() {
			return funDef.getDescription();
		}

		public Syntax getSyntax() {
			return funDef.getSyntax();
		}

		public FunCategory getFunCategory() {
			return funDef.getFunCategory();
		}

		public FunDef resolve(Exp[] args, Validator validator, List<Resolver.Conversion> conversions) {
			int[] categories = funDef.getParameterCategories();
			// The argument count must match exactly; a SimpleResolver has no optional arguments.
			if (categories.length != args.length) {
				return null;
			}
			for (int i = 0; i < args.length; i++) {
				if (!validator.canConvert(i, args[i], categories[i], conversions)) {
					return null;
				}
			}
			return funDef;
		}

		/**
		 * True when position k takes a scalar category; positions past the last parameter give
		 * false.
		 */
		public boolean requiresExpression(int k) {
			int[] categories = funDef.getParameterCategories();
			return k < categories.length && FunDefBase.isScalar(categories[k]);
		}
	}
}
