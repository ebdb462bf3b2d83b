package visu.platform.analyzer.page.response.extra;

import java.io.Serializable;

/**
 * One (x, y) point of a plotted curve or histogram.
 */
public class DataPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private double x;

	private double y;

	/**
	 * Fixed at construction; there are no setters.
	 */
	public DataPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
