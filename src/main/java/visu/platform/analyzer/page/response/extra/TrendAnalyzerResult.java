/*
 * Extra analyzer result for trend fitting. It holds overall figures (account, freedom, r-squared,
 * sse, mse and df) and the list of SingleTrendLine objects.
 */
package visu.platform.analyzer.page.response.extra;

import com.techstar.framework.core.annotation.SerializableClass;

import java.util.List;

import visu.platform.analyzer.page.response.ExtraAnalyzerResult;

@SerializableClass
public class TrendAnalyzerResult implements ExtraAnalyzerResult {

	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Package-private like SingleTrendLine's fields; every number defaults to 0.0 until set.
	 */
	double account;
	double freedom;
	double rSquared;
	double sse;
	double mse;
	double df;
	/**
	 * Stays null until setLines is called, unlike the lazily created list in SingleTrendLine, so
	 * callers must check for null before iterating.
	 */
	List<SingleTrendLine> lines;
	
	public double getAccount() {
		return account;
	}
	public void setAccount(double account) {
		this.account = account;
	}
	public double getFreedom() {
		return freedom;
	}
	public void setFreedom(double freedom) {
		this.freedom = freedom;
	}
	public double getrSquared() {
		return rSquared;
	}
	public void setrSquared(double rSquared) {
		this.rSquared = rSquared;
	}
	public double getSse() {
		return sse;
	}
	public void setSse(double sse) {
		this.sse = sse;
	}
	public double getMse() {
		return mse;
	}
	public void setMse(double mse) {
		this.mse = mse;
	}
	public double getDf() {
		return df;
	}
	public void setDf(double df) {
		this.df = df;
	}
	
	public List<SingleTrendLine> getLines() {
		return lines;
	}
	public void setLines(List<SingleTrendLine> lines) {
		this.lines = lines;
	}
	
	
	

}
