/*
 * Statistics for one coefficient of a trend line: its value, standard error, t value and p value.
 */
package visu.platform.analyzer.page.response.extra;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

@SerializableClass
public class TrendLineUnaryMeta implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Fields are public as well as exposed through getters and setters, so both routes change the
	 * same value; each field defaults to 0.0 until set.
	 */
	public double value;
	public double stdError;
	public double tvalue;
	public double pvalue;
	public double getValue() {
		return value;
	}
	public void setValue(double value) {
		this.value = value;
	}
	public double getStdError() {
		return stdError;
	}
	public void setStdError(double stdError) {
		this.stdError = stdError;
	}
	public double getTvalue() {
		return tvalue;
	}
	public void setTvalue(double tvalue) {
		this.tvalue = tvalue;
	}
	public double getPvalue() {
		return pvalue;
	}
	public void setPvalue(double pvalue) {
		this.pvalue = pvalue;
	}
	

}
