package visu.platform.analyzer.engineer.base;

import java.util.List;

import visu.platform.analyzer.engineer.function.FunTable;
import visu.platform.analyzer.engineer.function.resolver.Resolver;

/**
 * Resolves expression trees against a cube and a function table.
 */
public interface Validator {
	/** Validates an expression, returning the resolved expression. */
	Exp validate(Exp exp, boolean scalar);

	/** Whether {@code fromExp}, argument {@code ordinal}, can be converted to {@code to}. */
	boolean canConvert(int ordinal, Exp fromExp, int to, List<Resolver.Conversion> conversions);

	FunTable getFunTable();

	DataCubeReader getCubeReader();
}
