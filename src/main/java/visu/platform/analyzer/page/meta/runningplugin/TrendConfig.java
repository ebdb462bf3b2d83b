/*
 * Configures a trend fit as a running plugin that is also an IMinnerPlugin of type Trend. It
 * carries a TrendEnum form, the showCI, settingIntercept and ignoreSubFactor switches, an
 * intercept value, lists of factor formulas and formula colours, and mutilValue. Accessors only
 * store and return values.
 */
package visu.platform.analyzer.page.meta.runningplugin;

import com.techstar.framework.core.annotation.SerializableClass;

import java.util.List;

import visu.platform.analyzer.page.meta.IMinnerPlugin;

/**
 * 趋势配置项 <br>
 * 
 */
@SerializableClass
public class TrendConfig extends AbstractRunningPlugin implements IMinnerPlugin {

	private static final long serialVersionUID = 1L;

	/**
	 * These fields are package-private, so code in this package can read them directly as well as
	 * through the accessors. The booleans start false, intercept at 0.0, and the lists null.
	 */
	TrendEnum trendWay;
	boolean showCI;
	boolean settingIntercept;
	/**
	 * Kept whether or not settingIntercept is set; nothing here ties the two together.
	 */
	double intercept;
	boolean ignoreSubFactor;
	List<String> factorFormulas;
	int mutilValue = 2; // 拟合值， 默认为2 即 2次方拟合
	private List<String> formualColors;

	public TrendEnum getTrendWay() {
		return trendWay;
	}

	public void setTrendWay(TrendEnum trendWay) {
		this.trendWay = trendWay;
	}

	public boolean isShowCI() {
		return showCI;
	}

	public void setShowCI(boolean showCI) {
		this.showCI = showCI;
	}

	public boolean isSettingIntercept() {
		return settingIntercept;
	}

	public void setSettingIntercept(boolean settingIntercept) {
		this.settingIntercept = settingIntercept;
	}

	public double getIntercept() {
		return intercept;
	}

	public void setIntercept(double intercept) {
		this.intercept = intercept;
	}

	public boolean isIgnoreSubFactor() {
		return ignoreSubFactor;
	}

	public void setIgnoreSubFactor(boolean ignoreSubFactor) {
		this.ignoreSubFactor = ignoreSubFactor;
	}

	public List<String> getFactorFormulas() {
		return factorFormulas;
	}

	/**
	 * Stores the caller's list itself, so changes made to that list afterwards appear here too.
	 */
	public void setFactorFormulas(List<String> factorFormulas) {
		this.factorFormulas = factorFormulas;
	}

	public int getMutilValue() {
		return mutilValue;
	}

	/**
	 * No range check: any int, including 0 or a negative, replaces the default of 2.
	 */
	public void setMutilValue(int mutilValue) {
		this.mutilValue = mutilValue;
	}

	public List<String> getFormualColors() {
		return formualColors;
	}

	public void setFormualColors(List<String> formualColors) {
		this.formualColors = formualColors;
	}

	@Override
	public void accpet(RunningPluginVisitor visitor) {

	}

	@Override
	public MinnerType getMinnerType() {
		return MinnerType.Trend;
	}

}
