/*
 * Holds a validated function call: the resolved definition, the argument expressions and the
 * return type. Category and syntax come from the definition, compiling hands the call to the
 * definition's compileCall, and validation returns the call unchanged.
 */
package visu.platform.analyzer.engineer.base.exp;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.FunCall;
import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.base.Syntax;
import visu.platform.analyzer.engineer.base.Type;
import visu.platform.analyzer.engineer.base.Validator;
import visu.platform.analyzer.engineer.base.calc.ExpCompiler;

/**
 * A function call whose function has been resolved.
 */
public final class ResolvedFunCall implements FunCall {
	private final FunDef funDef;
	private final Exp[] args;
	private final Type returnType;

	public ResolvedFunCall(FunDef funDef, Exp[] args, Type returnType) {
		// A null return type is accepted; only the definition and the argument array are required.
		if (funDef == null || args == null) {
			throw new IllegalArgumentException("null funDef or args");
		}
		this.funDef = funDef;
		this.args = args;
		this.returnType = returnType;
	}

	public FunDef getFunDef() {
		return funDef;
	}

	public Exp getArg(int index) {
		return args[index];
	}

	public Exp[] getArgs() {
		// Returns the internal array, so changes to it alter this call.
		return args;
	}

	public int getArgCount() {
		return args.length;
	}

	public String getFunName() {
		return funDef.getName();
	}

	public Syntax getSyntax() {
		return funDef.getSyntax();
	}

	public Type getType() {
		return returnType;
	}

	public int getCategory() {
		return funDef.getReturnCategory();
	}

	public Exp accept(Validator validator) {
		// Already resolved.
		return this;
	}

	public ResolvedFunCall clone() {
		// Each argument is cloned; leaf expressions such as literals, element references and
		// column references clone to themselves, so only call nodes are copied.
		Exp[] newArgs = new Exp[args.length];
		for (int i = 0; i < args.length; i++) {
			newArgs[i] = args[i].clone();
		}
		return new ResolvedFunCall(funDef, newArgs, returnType);
	}

	public Object accept(MdxVisitor visitor) {
		return visitor.visit(this);
	}

	public Calc accept(ExpCompiler compiler) {
		// The definition builds the calc, given this call and the compiler.
		return funDef.compileCall(this, compiler);
	}

	public String toString() {
		// Prints as Name(a, b), using each argument's own toString.
		StringBuilder sb = new StringBuilder(getFunName()).append('(');
		for (int i = 0; i < args.length; i++) {
			sb.append(i > 0 ? ", " : "").append(args[i]);
		}
		return sb.append(')').toString();
	}
}
