/*
 * Holds the shared data of a function definition (name, syntax, return and parameter categories,
 * signature text) and the static helpers that translate between flag strings, category ints,
 * display names and Types. A definition is built directly, from a flag string decoded by
 * decodeSyntax, decodeReturnCategory and decodeParameterCategories, or from a dummy FunDef that a
 * resolver made for the signature it matched. createCall wraps the arguments in a ResolvedFunCall
 * whose type is castType of the return category. compileCall throws here, so a definition that is
 * compiled must override it. isScalar is the test that the validator and the resolvers use to
 * decide whether a category is a plain value.
 */
package visu.platform.analyzer.engineer.function;

import java.util.Collections;
import java.util.List;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.FunDef;
import visu.platform.analyzer.engineer.base.Syntax;
import visu.platform.analyzer.engineer.base.Type;
import visu.platform.analyzer.engineer.base.Validator;
import visu.platform.analyzer.engineer.base.calc.ExpCompiler;
import visu.platform.analyzer.engineer.base.exp.ResolvedFunCall;
import visu.platform.analyzer.engineer.base.type.BooleanType;
import visu.platform.analyzer.engineer.base.type.DateTimeType;
import visu.platform.analyzer.engineer.base.type.MemberType;
import visu.platform.analyzer.engineer.base.type.NumericType;
import visu.platform.analyzer.engineer.base.type.ScalarType;
import visu.platform.analyzer.engineer.base.type.StringType;
import visu.platform.analyzer.engineer.function.resolver.MultiResolver;

/**
 * Base of function definitions. Flags read: char 1 syntax (f function, i infix, P prefix), char 2
 * the return category, the rest the argument categories (n numeric, S string, D datetime, b
 * logical, m member, v value, x set, t tuple, y symbol).
 */
public class FunDefBase implements FunDef {
	/** Category ints (Exp.getCategory()). */
	public static final int LOGICAL = 5, MEMBER = 6, NUMERIC = 7, SET = 8, STRING = 9, TUPLE = 10,
			SYMBOL = 11, VALUE = 13, DATETIME = 15;

	/** Whether the category is a value (not a member, set, ... or symbol). */
	public static boolean isScalar(int category) {
		// Member, set, tuple and symbol are not scalar, and neither is any int outside this list.
		return category == LOGICAL || category == NUMERIC || category == STRING || category == VALUE
			|| category == DATETIME;
	}

	private final String name;
	private final String signature;
	private final String description;
	private final Syntax syntax;
	private final int returnCategory;
	private final int[] parameterCategories;
	private final FunCategory funCategory;

	/**
	 * A null signature is built from the name, syntax and parameter categories. The parameter
	 * array is stored as given, and getParameterCategories returns that same array.
	 */
	public FunDefBase(String name, String signature, String description, Syntax syntax,
			int returnCategory, int[] parameterCategories, FunCategory funCategory) {
		this.name = name;
		this.description = description;
		this.syntax = syntax;
		this.returnCategory = returnCategory;
		this.parameterCategories = parameterCategories;
		this.funCategory = funCategory;
		this.signature = signature != null ? signature
				: signature(name, syntax, parameterCategories);
	}

	/**
	 * For example, flags "fnS" mean function syntax, a numeric return and one string parameter.
	 * The derived signature is then name(<String>), and the category is OTHER.
	 */
	public FunDefBase(String name, String description, String flags) {
		this(name, null, description, decodeSyntax(flags), decodeReturnCategory(flags),
				decodeParameterCategories(flags), FunCategory.OTHER);
	}

	/**
	 * Takes everything from a dummy made by a resolver for the actual arguments.
	 */
	protected FunDefBase(FunDef dummy) {
		this(dummy.getName(), dummy.getSignature(), dummy.getDescription(), dummy.getSyntax(),
				dummy.getReturnCategory(), dummy.getParameterCategories(), dummy.getFunCategory());
	}

	public Syntax getSyntax() {
		return syntax;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getReturnCategory() {
		return returnCategory;
	}

	public FunCategory getFunCategory() {
		return funCategory;
	}

	public int[] getParameterCategories() {
		return parameterCategories;
	}

	public String getSignature() {
		return signature;
	}

	public Calc compileCall(ResolvedFunCall call, ExpCompiler compiler) {
		throw new IllegalStateException("function " + name + " has no compiled form");
	}

	public Exp createCall(Validator validator, Exp[] args) {
		// The call's type comes from the return category alone, through castType.
		return new ResolvedFunCall(this, args, castType(returnCategory));
	}

	public boolean isDisplay() {
		return true;
	}

	public List<MultiResolver> providerFunReslover() {
		return Collections.emptyList();
	}

	// ---- flag and category helpers ----

	public static Syntax decodeSyntax(String flags) {
		// Only the first character is read; an empty flags string makes charAt throw
		// StringIndexOutOfBoundsException.
		switch (flags.charAt(0)) {
		case 'f':
			return Syntax.Function;
		case 'i':
			return Syntax.Infix;
		case 'P':
			return Syntax.Prefix;
		default:
			throw new IllegalArgumentException("bad syntax flag in " + flags);
		}
	}

	public static int decodeReturnCategory(String flags) {
		return decodeCategory(flags.charAt(1));
	}

	public static int[] decodeParameterCategories(String flags) {
		// Every character after the first two is one parameter, in order; for example, "innn"
		// gives two numeric parameters.
		int[] categories = new int[flags.length() - 2];
		for (int i = 0; i < categories.length; i++) {
			categories[i] = decodeCategory(flags.charAt(i + 2));
		}
		return categories;
	}

	/**
	 * LETTERS, CATEGORIES and NAMES are parallel arrays: the character at index i, CATEGORIES[i]
	 * and NAMES[i] describe the same category, so all three must change together. For example, 'x'
	 * is at index 3, which is SET and "Set".
	 */
	private static final String LETTERS = "bmnxStyvD";
	private static final int[] CATEGORIES = { LOGICAL, MEMBER, NUMERIC, SET, STRING, TUPLE, SYMBOL, VALUE,
			DATETIME };
	private static final String[] NAMES = { "Logical", "Member", "Numeric", "Set", "String", "Tuple",
			"Symbol", "Value", "DateTime" };

	/**
	 * Letters are case sensitive: 'S' is string, while 's' throws.
	 */
	static int decodeCategory(char c) {
		int i = LETTERS.indexOf(c);
		if (i < 0) {
			throw new IllegalArgumentException("bad category flag " + c);
		}
		return CATEGORIES[i];
	}

	/**
	 * A linear search that returns -1 for a category outside CATEGORIES.
	 */
	private static int indexOf(int category) {
		for (int i = 0; i < CATEGORIES.length; i++) {
			if (CATEGORIES[i] == category) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Flag text of a signature (the inverse of the decoders); other syntaxes give their name.
	 */
	public static String flags(Syntax syntax, int returnCategory, int[] parameterCategories) {
		StringBuilder sb = new StringBuilder();
		sb.append(syntax == Syntax.Function ? "f"
				: syntax == Syntax.Infix ? "i" : syntax == Syntax.Prefix ? "P" : syntax.name());
		// An unknown return category falls back to index 0, letter 'b', and an unknown parameter
		// category is written as 'v'. So a return category of 0 produces "b", which decodes back
		// as LOGICAL.
		sb.append(LETTERS.charAt(Math.max(indexOf(returnCategory), 0)));
		for (int c : parameterCategories) {
			int i = indexOf(c);
			sb.append(i < 0 ? 'v' : LETTERS.charAt(i));
		}
		return sb.toString();
	}

	public static String categoryName(int category) {
		int i = indexOf(category);
		return i < 0 ? "Unknown" : NAMES[i];
	}

	/**
	 * Human readable signature, e.g. "Len(<String>)", "<Numeric> - <Numeric>", "- <Numeric>".
	 */
	public static String signature(String name, Syntax syntax, int[] parameterCategories) {
		StringBuilder sb = new StringBuilder();
		// Two-parameter infix and one-parameter prefix are written as operators. Everything else
		// gets a parenthesised list, prefixed by the name only for Function syntax; infix with
		// three numeric parameters gives (<Numeric>, <Numeric>, <Numeric>).
		if (syntax == Syntax.Infix && parameterCategories.length == 2) {
			return "<" + categoryName(parameterCategories[0]) + "> " + name + " <"
					+ categoryName(parameterCategories[1]) + ">";
		}
		if (syntax == Syntax.Prefix && parameterCategories.length == 1) {
			return name + " <" + categoryName(parameterCategories[0]) + ">";
		}
		boolean function = syntax == Syntax.Function;
		sb.append(function ? name + "(" : "(");
		for (int i = 0; i < parameterCategories.length; i++) {
			sb.append(i > 0 ? ", <" : "<").append(categoryName(parameterCategories[i])).append('>');
		}
		return sb.append(')').toString();
	}

	/**
	 * The Type of a category.
	 */
	public static Type castType(int category) {
		// MEMBER maps to the shared MemberType.Unknown, while the other categories get a new type
		// object on each call. SET, TUPLE, SYMBOL, VALUE and unknown ints all become ScalarType.
		switch (category) {
		case NUMERIC:
			return new NumericType();
		case STRING:
			return new StringType();
		case LOGICAL:
			return new BooleanType();
		case DATETIME:
			return new DateTimeType();
		case MEMBER:
			return MemberType.Unknown;
		default:
			return new ScalarType();
		}
	}
}
