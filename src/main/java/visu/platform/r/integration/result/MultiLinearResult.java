package visu.platform.r.integration.result;

import java.util.List;

/**
 * A fitted polynomial y = b0 + b1 x + b2 x^2 + ... : its coefficients (also the values, b0 first), R
 * squared and, when asked for, the fitted curve with its 95 % confidence band.
 */
public class MultiLinearResult extends DoubleArrayResult {

	private static final long serialVersionUID = 1L;

	private final LinearUnary interceptUnary;

	private final LinearUnary xunary;

	private final List<LinearUnary> extraUnarys;

	private final double rsquared;

	/**
	 * The curve fields stay null until setCurve. They are not final because the curve is only
	 * filled in when it is asked for.
	 */
	private double[] x;

	private double[] y;

	private double[] ydown;

	private double[] yup;

	public MultiLinearResult(double[] coefficients, LinearUnary interceptUnary, LinearUnary xunary,
			List<LinearUnary> extraUnarys, double rsquared) {
		// The coefficients become the values, b0 first, so asDouble() gives the intercept.
		super(coefficients);
		this.interceptUnary = interceptUnary;
		this.xunary = xunary;
		this.extraUnarys = extraUnarys;
		this.rsquared = rsquared;
	}

	public LinearUnary getInterceptUnary() {
		return interceptUnary;
	}

	/** The x (first power) term. */
	public LinearUnary getXunary() {
		return xunary;
	}

	/** The terms of x^2 .. x^k, in order. */
	public List<LinearUnary> getExtraUnarys() {
		return extraUnarys;
	}

	public double getRsquared() {
		return rsquared;
	}

	public double[] getX() {
		return x;
	}

	public double[] getY() {
		return y;
	}

	public double[] getYdown() {
		return ydown;
	}

	public double[] getYup() {
		return yup;
	}

	/**
	 * The four arrays are expected to be parallel, one entry per curve point.
	 */
	public void setCurve(double[] x, double[] y, double[] ydown, double[] yup) {
		this.x = x;
		this.y = y;
		this.ydown = ydown;
		this.yup = yup;
	}
}
