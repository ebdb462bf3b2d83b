/*
 * Declares the OriginalValueFilter function with one boolean parameter and a boolean result;
 * execute prints a console message and returns true on every call without evaluating its argument.
 */
package visu.platform.analyzer.engineer.function.udf;

import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Syntax;
import visu.platform.analyzer.engineer.base.Type;
import visu.platform.analyzer.engineer.base.type.BooleanType;

public class OriginalValueFilterUdf implements UserDefinedFunction{
	
	String name;
	
	public OriginalValueFilterUdf() {
		super();
		name = "OriginalValueFilter";
	}

	@Override
	public String getDescription() {
		return "过滤原始值。";
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public Syntax getSyntax() {
		return Syntax.Function;
	}

	@Override
	public Type[] getParameterTypes() {
		return new Type[] { new BooleanType() };
	}

	@Override
	public Type getReturnType(Type[] paramTypes) {
		return new BooleanType();
	}

	@Override
	public Object execute(Evaluator evaluator, Argument[] arguments) {
		System.out.println("内存计算中过滤原始值的尚未实现，全部返回true...");
		return true;
	}

	@Override
	public String[] getReservedWords() {
		// An empty array, not null: the function reserves no words.
		return new String[0];
	}

}
