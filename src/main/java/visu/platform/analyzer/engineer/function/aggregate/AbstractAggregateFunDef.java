package visu.platform.analyzer.engineer.function.aggregate;

import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.function.FunDefBase;

/**
 * Base of the aggregate functions (Sum, Count, ...), built by their resolvers.
 */
public abstract class AbstractAggregateFunDef extends FunDefBase {
	/**
	 * Takes name, signature and categories from the dummy FunDef its resolver built for the actual
	 * arguments.
	 */
	public AbstractAggregateFunDef(FunDef dummyFunDef) {
		super(dummyFunDef);
	}
}
