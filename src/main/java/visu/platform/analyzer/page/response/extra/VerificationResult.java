package visu.platform.analyzer.page.response.extra;

import java.io.Serializable;

/**
 * The Kolmogorov-Smirnov check of a normal distribution: the largest positive and negative
 * differences, the largest absolute one, the sample's size, mean and standard deviation, and the
 * test's z and p values.
 */
public class VerificationResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every field is 0 until its setter runs, and nothing checks that the fields agree with one
	 * another.
	 */
	private double absoluteValue;

	private double positive;

	private double negative;

	private int n;

	private double mean;

	private double stdDev;

	private double zValue;

	private double PSD;

	public double getAbsoluteValue() {
		return absoluteValue;
	}

	public void setAbsoluteValue(double absoluteValue) {
		this.absoluteValue = absoluteValue;
	}

	public double getPositive() {
		return positive;
	}

	public void setPositive(double positive) {
		this.positive = positive;
	}

	public double getNegative() {
		return negative;
	}

	public void setNegative(double negative) {
		this.negative = negative;
	}

	public int getN() {
		return n;
	}

	public void setN(int n) {
		this.n = n;
	}

	public double getMean() {
		return mean;
	}

	public void setMean(double mean) {
		this.mean = mean;
	}

	public double getStdDev() {
		return stdDev;
	}

	public void setStdDev(double stdDev) {
		this.stdDev = stdDev;
	}

	/**
	 * The lowercase z in getzValue and setzValue gives the bean property the name zValue; renaming
	 * them changes that property name.
	 */
	public double getzValue() {
		return zValue;
	}

	public void setzValue(double zValue) {
		this.zValue = zValue;
	}

	public double getPSD() {
		return PSD;
	}

	public void setPSD(double pSD) {
		PSD = pSD;
	}
}
