package visu.platform.r.integration.result;

/** Points (x[i], y[i]) of a normal density curve; its values are the densities y. */
public class NormDistResult extends DoubleArrayResult {

	private static final long serialVersionUID = 1L;

	public final double[] x;

	public final double[] y;

	public NormDistResult(double[] x, double[] y) {
		// One array serves both as the values and as the field y.
		super(y);
		this.x = x;
		this.y = y;
	}
}
