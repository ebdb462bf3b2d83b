package visu.platform.r.integration.result;

import java.io.Serializable;

/** A result of ExecutorCaller: an array of numbers, the first being its single value. */
public class DoubleArrayResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double[] values;

	public DoubleArrayResult(double... values) {
		// The array is kept as passed, not copied, so later changes by the caller show through
		// asDoubleArray.
		this.values = values;
	}

	public double[] asDoubleArray() {
		return values;
	}

	/** The first value; NaN when there is none. */
	public double asDouble() {
		return values.length == 0 ? Double.NaN : values[0];
	}
}
