package visu.platform.analyzer.engineer.function.resolver;

import java.util.List;

import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.base.Syntax;
import visu.platform.analyzer.engineer.base.Validator;
import visu.platform.analyzer.engineer.function.FunCategory;

/**
 * Turns a call's name, syntax and arguments into a FunDef; a FunTable keeps several per name.
 */
public interface Resolver {
	String getName();

	String getSignature();

	String getDescription();

	Syntax getSyntax();

	FunCategory getFunCategory();

	/**
	 * Returns the function for these arguments, or null when they do not fit. Each argument the
	 * validator has to convert adds a Conversion to the list.
	 */
	FunDef resolve(Exp[] args, Validator validator, List<Resolver.Conversion> conversions);

	/**
	 * Whether argument k must be an expression (not a member, level, ... name).
	 */
	boolean requiresExpression(int k);

	/**
	 * An implicit conversion of one argument; the resolution with the lowest total cost wins.
	 */
	interface Conversion {
		/**
		 * Costs are summed over one resolution. MdxResolver charges 1 per member, tuple or
		 * dimension/hierarchy/level conversion, and the validator sets the others.
		 */
		int getCost();
	}
}
