package visu.platform.analyzer.engineer.rolap.rnative;

import java.util.List;

import visu.platform.analyzer.engineer.base.calc.ResultStyle;

/**
 * Raised when a calc cannot give its result in any of the styles asked for.
 */
public class ResultStyleException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ResultStyleException(String message) {
		super(message);
	}

	/**
	 * Both lists are printed with their toString, so an empty list shows as [].
	 */
	public static ResultStyleException generate(List<ResultStyle> produced, List<ResultStyle> wanted) {
		return new ResultStyleException("Result style: can produce " + produced + " but " + wanted + " was asked for");
	}
}
