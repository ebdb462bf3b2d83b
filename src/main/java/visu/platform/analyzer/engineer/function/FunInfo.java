/*
 * Builds, from one resolver, its name, description, category, display signatures, parameter and
 * return categories, and the message key for its localized description. Three kinds of resolver
 * are handled. A SimpleResolver gives one signature from its FunDef, and a MultiResolver gives one
 * for each encoded flag string. Any other resolver gives one signature and leaves both category
 * arrays null.
 */
package visu.platform.analyzer.engineer.function;

import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.function.resolver.MultiResolver;
import visu.platform.analyzer.engineer.function.resolver.Resolver;

/**
 * Catalogue entry of one registered resolver. The key, e.g. "Len.fnS", "+.innn" or "IF.IF",
 * names its description in the funMessage resource.
 */
public class FunInfo {
	private final String name;
	private final String description;
	private final String key;
	private final String[] signatures;
	private final int[] returnCategories;
	private final int[][] parameterCategories;
	private final FunCategory funCategory;

	FunInfo(Resolver resolver) {
		this.name = resolver.getName();
		this.description = resolver.getDescription();
		this.funCategory = resolver.getFunCategory();
		// The key appends the flags FunDefBase encodes from the syntax and categories, in the form
		// shown by "Len.fnS".
		if (resolver instanceof FunTableImpl.SimpleResolver) {
			FunDef funDef = ((FunTableImpl.SimpleResolver) resolver).funDef;
			signatures = new String[] { funDef.getSignature() };
			returnCategories = new int[] { funDef.getReturnCategory() };
			parameterCategories = new int[][] { funDef.getParameterCategories() };
			key = name + "." + FunDefBase.flags(funDef.getSyntax(), funDef.getReturnCategory(),
					funDef.getParameterCategories());
		} else if (resolver instanceof MultiResolver) {
			String[] flags = ((MultiResolver) resolver).getSignatures();
			signatures = new String[flags.length];
			returnCategories = new int[flags.length];
			parameterCategories = new int[flags.length][];
			for (int i = 0; i < flags.length; i++) {
				parameterCategories[i] = FunDefBase.decodeParameterCategories(flags[i]);
				returnCategories[i] = FunDefBase.decodeReturnCategory(flags[i]);
				signatures[i] = FunDefBase.signature(name, resolver.getSyntax(), parameterCategories[i]);
			}
			// Only the first flag string names the key, so all overloads share one description;
			// the flags array must not be empty.
			key = name + "." + flags[0];
		} else {
			signatures = new String[] { resolver.getSignature() };
			// The category getters therefore return null for this kind of resolver, and callers
			// must handle that.
			returnCategories = null;
			parameterCategories = null;
			// Falls back to the name of the syntax enum, as in "IF.IF".
			key = name + "." + resolver.getSyntax().name();
		}
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getKey() {
		return key;
	}

	public String[] getSignatures() {
		return signatures;
	}

	public int[] getReturnCategories() {
		return returnCategories;
	}

	public int[][] getParameterCategories() {
		return parameterCategories;
	}

	public FunCategory getFunCategory() {
		return funCategory;
	}

	/**
	 * The description from the funMessage resource, or null when it has none.
	 */
	public String getI18NDescription() {
		return ResourceBundleHelper.getMessage(getKey(), null);
	}
}
