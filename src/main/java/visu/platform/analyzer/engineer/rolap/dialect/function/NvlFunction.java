package visu.platform.analyzer.engineer.rolap.dialect.function;

/**
 * The first non-null argument, as coalesce(a, b, ...).
 */
public class NvlFunction extends StandardSQLFunction {

	public NvlFunction() {
		// No declared type, so the result takes the argument's type.
		super("coalesce");
	}
}
