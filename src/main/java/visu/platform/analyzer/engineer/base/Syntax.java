package visu.platform.analyzer.engineer.base;

/**
 * The syntactic forms in which a function can be written.
 */
public enum Syntax {
	/** {@code f(a, b)} */
	Function,
	/** {@code a.Name} */
	Property,
	/** {@code a.Item(0)} */
	Method,
	/** {@code a + b} */
	Infix,
	/** {@code -a}, {@code NOT a} */
	Prefix,
	/** {@code a IS EMPTY} */
	Postfix,
	/** {@code {a, b}} */
	Braces,
	/** {@code (a, b)} */
	Parentheses,
	/** {@code CASE ... END} */
	Case,
	/** {@code IF ... THEN ... ELSE ... END} */
	IF,
	/** Used internally, never written by users. */
	Internal,
	/** An empty expression. */
	Empty
}
