package visu.platform.analyzer.engineer.function;

import java.util.List;

import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.base.Syntax;
import visu.platform.analyzer.engineer.base.Validator;
import visu.platform.analyzer.engineer.function.resolver.Resolver;

/**
 * A catalogue of functions: what the parser and validator resolve calls against.
 */
public interface FunTable {
	/**
	 * One entry per registered resolver.
	 */
	List<FunInfo> getFunInfoList();

	/**
	 * The resolvers registered under this name (case-insensitive) and syntax; empty if none.
	 */
	List<Resolver> getResolvers(String name, Syntax syntax);

	/**
	 * Whether a word is reserved by a function and so cannot be an identifier.
	 */
	boolean isReserved(String word);

	/**
	 * Resolves a call to the function whose signature fits the arguments with the fewest
	 * conversions; throws if the name is unknown or no signature fits.
	 */
	FunDef getDef(Exp[] args, Validator validator, String name, Syntax syntax);

	/**
	 * Filled in by a table's defineFunctions, as BuiltinFunTable shows.
	 */
	interface Builder {
		void define(FunDef funDef);

		void define(Resolver resolver);

		void defineReserved(String word);
	}
}
