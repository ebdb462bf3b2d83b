package visu.platform.r.integration.result;

import java.io.Serializable;

/** One coefficient of a regression with its standard error, t value and two-sided p value. */
public class LinearUnary implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double value;

	private final double stderr;

	private final double tvalue;

	private final double pvalue;

	/**
	 * The four numbers are stored as passed, and none is derived from another here, so tvalue is
	 * not recomputed from value / stderr.
	 */
	public LinearUnary(double value, double stderr, double tvalue, double pvalue) {
		this.value = value;
		this.stderr = stderr;
		this.tvalue = tvalue;
		this.pvalue = pvalue;
	}

	public double getValue() {
		return value;
	}

	public double getStderr() {
		return stderr;
	}

	public double getTvalue() {
		return tvalue;
	}

	public double getPvalue() {
		return pvalue;
	}
}
