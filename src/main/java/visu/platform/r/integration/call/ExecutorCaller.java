package visu.platform.r.integration.call;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.TDistribution;
import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math3.stat.inference.KolmogorovSmirnovTest;
import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

import visu.platform.r.integration.analyzer.AggEnum;
import visu.platform.r.integration.result.DoubleArrayResult;
import visu.platform.r.integration.result.LinearUnary;
import visu.platform.r.integration.result.MultiLinearResult;
import visu.platform.r.integration.result.NormDistResult;

/** Runs the statistics of the mining plugins (computed here with commons-math3). */
public class ExecutorCaller {

	/** The algorithms, with the arguments each takes. */
	public enum AnalyzerAlog {
		/** {double[] values}: NormDistResult, 100 points of the normal density fitted to the values. */
		NormDist,
		/** {double[] values, mean, stdDev}: {Kolmogorov-Smirnov Z = sqrt(n)·D, p value} against that normal. */
		KSVerification,
		/** {double[] x, double[] y}: MultiLinearResult of the least-squares line. */
		LinearReg,
		/** {double[] x, double[] y, int degree}: MultiLinearResult of the least-squares polynomial. */
		PolynomialReg,
		/** As PolynomialReg plus {double xmax}: also the fitted curve at 100 points on [0, xmax) with its 95 % band. */
		PolynomialRegConfidence,
		/** {AggEnum, double[] values}: the minimum or maximum. */
		Agg
	}

	private static final int CURVE_POINTS = 100;

	public static ExecutorCaller buildCaller() {
		return new ExecutorCaller();
	}

	public DoubleArrayResult doCall(AnalyzerAlog alg, Object[] args) {
		// Arguments are cast without checks. A wrong type or count throws ClassCastException or
		// ArrayIndexOutOfBoundsException.
		switch (alg) {
		case NormDist:
			return normDist((double[]) args[0]);
		case KSVerification:
			return ksVerification((double[]) args[0], ((Number) args[1]).doubleValue(), ((Number) args[2]).doubleValue());
		case LinearReg:
			return polynomial((double[]) args[0], (double[]) args[1], 1, null);
		case PolynomialReg:
			return polynomial((double[]) args[0], (double[]) args[1], ((Number) args[2]).intValue(), null);
		case PolynomialRegConfidence:
			return polynomial((double[]) args[0], (double[]) args[1], ((Number) args[2]).intValue(),
					((Number) args[3]).doubleValue());
		case Agg:
		// Any algorithm not listed above also ends up here as Agg.
		default:
			double[] values = (double[]) args[1];
			// StatUtils gives NaN for an empty array.
			return new DoubleArrayResult(args[0] == AggEnum.Min ? StatUtils.min(values) : StatUtils.max(values));
		}
	}

	/** Density points over the data range widened to mean ± 3 sd; none when the values do not vary. */
	private NormDistResult normDist(double[] values) {
		double mean = StatUtils.mean(values);
		double sd = new StandardDeviation().evaluate(values);
		// Also catches NaN, which empty input gives, and zero spread, which NormalDistribution
		// would reject.
		if (!(sd > 0)) {
			return new NormDistResult(new double[0], new double[0]);
		}
		NormalDistribution dist = new NormalDistribution(mean, sd);
		double lo = Math.min(StatUtils.min(values), mean - 3 * sd);
		double hi = Math.max(StatUtils.max(values), mean + 3 * sd);
		double[] x = new double[CURVE_POINTS];
		double[] y = new double[CURVE_POINTS];
		for (int i = 0; i < CURVE_POINTS; i++) {
			// Evenly spaced with both ends included, in steps of (hi - lo) / 99.
			x[i] = lo + i * (hi - lo) / (CURVE_POINTS - 1);
			y[i] = dist.density(x[i]);
		}
		return new NormDistResult(x, y);
	}

	private DoubleArrayResult ksVerification(double[] values, double mean, double sd) {
		// Returns a NaN pair when the spread is not positive or there are no values.
		if (!(sd > 0) || values.length == 0) {
			return new DoubleArrayResult(Double.NaN, Double.NaN);
		}
		NormalDistribution dist = new NormalDistribution(mean, sd);
		KolmogorovSmirnovTest test = new KolmogorovSmirnovTest();
		double d = test.kolmogorovSmirnovStatistic(dist, values);
		// The first value is sqrt(n)·D; n = 25 and D = 0.1 give 0.5.
		return new DoubleArrayResult(Math.sqrt(values.length) * d, test.kolmogorovSmirnovTest(dist, values));
	}

	/**
	 * Ordinary least squares of y on x, x^2 .. x^degree with intercept. p values are two-sided from the
	 * t distribution with n - degree - 1 degrees of freedom (NaN when there are none). With xmax the
	 * curve and the confidence band of its mean, yhat ± t(0.975) · sqrt(s² · v'(X'X)⁻¹v), are added.
	 */
	private MultiLinearResult polynomial(double[] x, double[] y, int degree, Double xmax) {
		// At least the linear term is fitted, so terms holds intercept and slope and get(1)
		// exists.
		int k = Math.max(degree, 1);
		double[][] powers = new double[x.length][];
		for (int i = 0; i < x.length; i++) {
			// Rows hold no leading 1 because the regression adds the intercept itself.
			powers[i] = powers(x[i], k, false);
		}
		OLSMultipleLinearRegression ols = new OLSMultipleLinearRegression();
		ols.newSampleData(y, powers);
		double[] b = ols.estimateRegressionParameters();
		double[] se = ols.estimateRegressionParametersStandardErrors();
		// 10 points at degree 2 give 7 degrees of freedom.
		int df = x.length - k - 1;
		TDistribution t = df > 0 ? new TDistribution(df) : null;
		List<LinearUnary> terms = new ArrayList<LinearUnary>();
		for (int j = 0; j <= k; j++) {
			double tvalue = b[j] / se[j];
			// Two-sided: twice the tail below -|t|.
			double p = t == null || Double.isNaN(tvalue) ? Double.NaN : 2 * t.cumulativeProbability(-Math.abs(tvalue));
			terms.add(new LinearUnary(b[j], se[j], tvalue, p));
		}
		// b[0] is the intercept and b[1] the linear coefficient; higher powers follow in order.
		MultiLinearResult result = new MultiLinearResult(b, terms.get(0), terms.get(1),
				new ArrayList<LinearUnary>(terms.subList(2, terms.size())), ols.calculateRSquared());
		if (xmax != null) {
			double[][] cov = ols.estimateRegressionParametersVariance();
			double s2 = ols.estimateErrorVariance();
			// The 97.5 % quantile gives a two-sided 95 % band. Without degrees of freedom it is
			// NaN, and so is every band value.
			double q = t == null ? Double.NaN : t.inverseCumulativeProbability(0.975);
			double[] cx = new double[CURVE_POINTS];
			double[] cy = new double[CURVE_POINTS];
			double[] down = new double[CURVE_POINTS];
			double[] up = new double[CURVE_POINTS];
			for (int i = 0; i < CURVE_POINTS; i++) {
				// The end is excluded: xmax = 50 gives 0, 0.5, ..., 49.5.
				cx[i] = i * xmax / CURVE_POINTS;
				// The leading 1 lines v up with b and cov, intercept first.
				double[] v = powers(cx[i], k, true);
				double variance = 0;
				for (int r = 0; r <= k; r++) {
					cy[i] += b[r] * v[r];
					for (int c = 0; c <= k; c++) {
						// Sums v' · cov · v term by term.
						variance += v[r] * cov[r][c] * v[c];
					}
				}
				// cov holds (X'X)⁻¹ without the error variance, hence the factor s2.
				double half = q * Math.sqrt(s2 * variance);
				down[i] = cy[i] - half;
				up[i] = cy[i] + half;
			}
			result.setCurve(cx, cy, down, up);
		}
		return result;
	}

	/** x, x^2 .. x^k, led by 1 when withOne. */
	private static double[] powers(double x, int k, boolean withOne) {
		// x = 2 and k = 3 give {2, 4, 8}, or {1, 2, 4, 8} with withOne.
		int off = withOne ? 1 : 0;
		double[] p = new double[k + off];
		double value = 1;
		if (withOne) {
			p[0] = 1;
		}
		for (int j = 0; j < k; j++) {
			value *= x;
			p[j + off] = value;
		}
		return p;
	}
}
