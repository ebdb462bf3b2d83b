/*
 * Holds a call as parsed, by name, syntax and argument expressions, before any function is chosen.
 * Validation is the only useful step: it validates the arguments, looks up the definition and
 * returns the resolved call that the definition creates. Asking for the type or compiling before
 * that throws an internal error.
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
import visu.platform.analyzer.engineer.util.Util;

/**
 * A function call as parsed; validation turns it into a {@link ResolvedFunCall}.
 */
public class UnresolvedFunCall implements FunCall {
	private final String name;
	private final Syntax syntax;
	private final Exp[] args;

	public UnresolvedFunCall(String name, Syntax syntax, Exp[] args) {
		this.name = name;
		this.syntax = syntax;
		this.args = args;
	}

	public Exp getArg(int index) {
		return args[index];
	}

	public Exp[] getArgs() {
		return args;
	}

	public int getArgCount() {
		return args.length;
	}

	public String getFunName() {
		return name;
	}

	public Syntax getSyntax() {
		return syntax;
	}

	public Type getType() {
		// No type exists until a definition is chosen, so this throws.
		throw Util.newInternal("unresolved call " + name + " has no type");
	}

	public int getCategory() {
		return 0;
	}

	/** Validates the arguments, then resolves the function through the validator's table. */
	public Exp accept(Validator validator) {
		// The arguments are validated first, because the lookup picks the definition from the
		// validated arguments together with the name and syntax.
		Exp[] newArgs = new Exp[args.length];
		for (int i = 0; i < args.length; i++) {
			newArgs[i] = validator.validate(args[i], false);
		}
		FunDef funDef = validator.getFunTable().getDef(newArgs, validator, name, syntax);
		// The definition builds the replacement call; this unresolved node itself is left
		// unchanged.
		return funDef.createCall(validator, newArgs);
	}

	public UnresolvedFunCall clone() {
		// A deep copy: each argument is cloned into a new array, so the copy can be validated
		// without touching this call's array.
		Exp[] newArgs = new Exp[args.length];
		for (int i = 0; i < args.length; i++) {
			newArgs[i] = args[i].clone();
		}
		return new UnresolvedFunCall(name, syntax, newArgs);
	}

	public Object accept(MdxVisitor visitor) {
		return visitor.visit(this);
	}

	public Calc accept(ExpCompiler compiler) {
		// Calls must be validated before compiling; reaching this point raises an internal error.
		throw Util.newInternal("unresolved call " + name);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			sb.append(i > 0 ? ", " : "").append(args[i]);
		}
		return sb.append(')').toString();
	}
}
