package visu.platform.analyzer.engineer.rolap.dialect.function;

/**
 * Raised when an expression cannot be rendered as SQL.
 */
public class TranslateException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so rendering code can throw it without declaring it.
	 */
	public TranslateException(String message) {
		super(message);
	}
}
