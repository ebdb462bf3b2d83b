/*
 * Holds one fitted trend line for display. It has a list of tuple strings, x and y arrays, and the
 * arrays ciyup and ciydown. It has coefficient statistics for the x term and the intercept,
 * further TrendLineUnaryMeta entries in multiXExtraMeta, and the fit's r-squared and p value.
 */
package visu.platform.analyzer.page.response.extra;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SerializableClass
public class SingleTrendLine implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Fields are package-private, so classes in this package can read and write them directly
	 * without the accessors.
	 */
	List<String> tuples;
	double[] x;
	double[] y;
	double[] ciyup;
	double[] ciydown;
	TrendLineUnaryMeta xMeta;
	TrendLineUnaryMeta interceptMeta;
	List<TrendLineUnaryMeta> multiXExtraMeta;
	double rSquared;
	double p;
	
	
	public List<String> getTuples() {
		return tuples;
	}
	public void setTuples(List<String> tuples) {
		this.tuples = tuples;
	}
	/**
	 * The arrays are stored and returned as the same reference, so a caller that changes an array
	 * after setting or getting it changes this line's data.
	 */
	public double[] getX() {
		return x;
	}
	public void setX(double[] x) {
		this.x = x;
	}
	public double[] getY() {
		return y;
	}
	public void setY(double[] y) {
		this.y = y;
	}
	public double[] getCiyup() {
		return ciyup;
	}
	public void setCiyup(double[] ciyup) {
		this.ciyup = ciyup;
	}
	public double[] getCiydown() {
		return ciydown;
	}
	public void setCiydown(double[] ciydown) {
		this.ciydown = ciydown;
	}
	public TrendLineUnaryMeta getxMeta() {
		return xMeta;
	}
	public void setxMeta(TrendLineUnaryMeta xMeta) {
		this.xMeta = xMeta;
	}
	public TrendLineUnaryMeta getInterceptMeta() {
		return interceptMeta;
	}
	public void setInterceptMeta(TrendLineUnaryMeta interceptMeta) {
		this.interceptMeta = interceptMeta;
	}
	/**
	 * Creates and stores an empty list on first call when none is set, so callers can add to the
	 * returned list directly. After setMultiXExtraMeta(null), the next call creates a new empty
	 * list again.
	 */
	public List<TrendLineUnaryMeta> getMultiXExtraMeta() {
		if(multiXExtraMeta == null){
			multiXExtraMeta = new ArrayList<TrendLineUnaryMeta>();
		}
		return multiXExtraMeta;
	}
	public void setMultiXExtraMeta(List<TrendLineUnaryMeta> multiXExtraMeta) {
		this.multiXExtraMeta = multiXExtraMeta;
	}
	public double getrSquared() {
		return rSquared;
	}
	public void setrSquared(double rSquared) {
		this.rSquared = rSquared;
	}
	public double getP() {
		return p;
	}
	public void setP(double p) {
		this.p = p;
	}
	
	
	
}
