/*
 * Keeps a resolver's name, signature, description and syntax as fixed values set once by the
 * constructor. By default the category is FunCategory.OTHER and no argument must be an expression.
 * Subclasses override those two methods when they differ and still implement resolve themselves.
 */
package visu.platform.analyzer.engineer.function.resolver;

import visu.platform.analyzer.engineer.base.Syntax;
import visu.platform.analyzer.engineer.function.FunCategory;

/**
 * Holds the name, signature, description and syntax of a resolver.
 */
public abstract class ResolverBase implements Resolver {
	private final String name;
	private final String signature;
	private final String description;
	private final Syntax syntax;

	protected ResolverBase(String name, String signature, String description, Syntax syntax) {
		this.name = name;
		this.signature = signature;
		this.description = description;
		this.syntax = syntax;
	}

	public String getName() {
		return name;
	}

	public String getSignature() {
		return signature;
	}

	public String getDescription() {
		return description;
	}

	public Syntax getSyntax() {
		return syntax;
	}

	public FunCategory getFunCategory() {
		return FunCategory.OTHER;
	}

	/**
	 * Returning false for every k lets any argument be a name as well as an expression.
	 * CaseMatchFunDef's resolver overrides this.
	 */
	public boolean requiresExpression(int k) {
		return false;
	}
}
