/*
 * Fits a trend line to the first two data columns of an analyzer result, either once over all rows
 * or once per group of rows sharing a caption, and returns each line with its coefficients,
 * statistics and plot points. doMinner picks the rows and doSingleLine dispatches on the
 * configured trend kind to a fitting method. Each fitting method fills a SingleTrendLine with
 * slope and intercept metadata, R squared and a p value, then genXYAndCI samples the curve. When
 * the configuration asks for a confidence band, buildConfidenceInterval adds lower and upper
 * bounds from calYStandError and the t table. The configuration and the sample count n are shared
 * by all methods, while p values and polynomial fits come from ExecutorCaller.
 */
package visu.platform.analyzer.page.rminner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.rank.Max;
import org.apache.commons.math3.stat.descriptive.summary.Sum;
import org.apache.commons.math3.stat.regression.SimpleRegression;

import visu.platform.analyzer.page.meta.runningplugin.TrendConfig;
import visu.platform.analyzer.page.meta.runningplugin.TrendEnum;
import visu.platform.analyzer.page.response.ExtraAnalyzerResult;
import visu.platform.analyzer.page.response.VSDataResult;
import visu.platform.analyzer.page.response.extra.SingleTrendLine;
import visu.platform.analyzer.page.response.extra.TrendAnalyzerResult;
import visu.platform.analyzer.page.response.extra.TrendLineUnaryMeta;
import visu.platform.r.integration.analyzer.AggEnum;
import visu.platform.r.integration.call.ExecutorCaller;
import visu.platform.r.integration.result.LinearUnary;
import visu.platform.r.integration.result.MultiLinearResult;

/**
 * Its behaviour depends on the TrendConfig given to the constructor, and no field is changed after
 * construction, so one instance can fit several groups in turn.
 */
public class TrendAnalyzerService implements IMinnerService {
	
	// two-tailed t critical values at 0.05, keyed by degrees of freedom
	public static HashMap<Integer,Double> TVALUE = new HashMap<Integer,Double>();
	
	
	static{		
		// The table holds keys 1 to 30 and then only 40, 60, 120 and 1000, so a direct get for any
		// other key above 30 returns null; getTvalue maps those degrees of freedom onto the stored
		// keys.
		TVALUE.put(1, 12.706);
		TVALUE.put(2, 4.303);
		TVALUE.put(3, 3.182);
		TVALUE.put(4,2.776);		
		TVALUE.put(5, 2.571);		
		TVALUE.put(6, 2.447);		
		TVALUE.put(7, 2.365 );		
		TVALUE.put(8,2.306);		
		TVALUE.put(9, 2.262);
		
		TVALUE.put(10,2.228);		
		TVALUE.put(11,2.201);
		TVALUE.put(12,2.179);		
		TVALUE.put(13,2.160);		
		TVALUE.put(14,2.145);		
		TVALUE.put(15,2.131);
		TVALUE.put(16,2.120);		
		TVALUE.put(17,2.110);		
		TVALUE.put(18,2.101);
		TVALUE.put(19,2.093);
		
		TVALUE.put(20,2.086);
		TVALUE.put(21,2.080);
		TVALUE.put(22,2.074);
		TVALUE.put(23,2.069);
		TVALUE.put(24,2.064);
		TVALUE.put(25,2.060);
		TVALUE.put(26,2.056);
		TVALUE.put(27,2.052);
		TVALUE.put(28,2.048);
		TVALUE.put(29,2.045);
		
		TVALUE.put(30,2.042);
		TVALUE.put(40,2.021);
		TVALUE.put(60,2.000);
		TVALUE.put(120,1.980);
		TVALUE.put(1000,1.960);
		
	}
	
	/**
	 * Supplies the trend kind, whether a confidence band is wanted, the polynomial degree and the
	 * grouping field; it is read on every call.
	 */
	TrendConfig config;
	
	/**
	 * Number of points in every generated curve and band; all output arrays are sized by it, and
	 * any slot the sampling loop does not reach stays zero.
	 */
	private int n = 100;
	
	

	public TrendAnalyzerService(TrendConfig config) {
		super();
		this.config = config;
	}
	
	/**
	 * Callers pass the sample size minus two, so 12 points give 10 degrees of freedom and a value
	 * of 2.228.
	 */
	public double getTvalue(int n){
		// Degrees of freedom above 30 round up to the next table key, so 35 uses the value stored
		// under 40 (2.021) and anything above 120 uses the value under 1000 (1.960). Values of 30
		// or less are looked up directly, and n of 0 or below has no t value, so it gives NaN.
		if (n<1) return Double.NaN;
		if (n<=30) return TVALUE.get(n);
		else if (n>30 && n<=40) return TVALUE.get(40);
		else if (n>40 && n<=60) return TVALUE.get(60);
		else if (n>60 && n<=120) return TVALUE.get(120);
		else if (n>120) return TVALUE.get(1000);
		else return TVALUE.get(1000);
	}
	
	
	/**
	 * Grouping applies only when at least one formula colour is configured and the row axis yields
	 * a non-empty grouping on the first of them; otherwise a single line is fitted over all rows.
	 * Column 0 supplies the x values and column 1 the y values in both paths.
	 */
	@Override
	public ExtraAnalyzerResult doMinner(VSDataResult vsData) {
		TrendAnalyzerResult result = new TrendAnalyzerResult();
		List<SingleTrendLine> lines =new ArrayList<SingleTrendLine>();
		result.setLines(lines);
		if (CollectionUtils.isNotEmpty(config.getFormualColors())) {					
			// Each group key maps to the row indices holding that caption, and the key is later
			// stored as the line's only tuple so the lines can be told apart.
			Map<String,List<Integer>> groups  = vsData.getRowAxis().groupOnAsCaption(config.getFormualColors().get(0));
			if (MapUtils.isNotEmpty(groups)) {
				Iterator<String> iter = groups.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					List<Integer> rows = groups.get(key);
					// Only this group's rows are read, so each group gets its own independent fit.
					double [] x1 = vsData.getColumnDataAsRows(rows, 0);		
					double[] y1 = vsData.getColumnDataAsRows(rows, 1);
					
					SingleTrendLine singleResult = new SingleTrendLine();
					doSingleLine(singleResult,x1,y1);
					
					List<String> tuples = new ArrayList<String>();
					tuples.add(key);
					singleResult.setTuples(tuples);
					
					lines.add(singleResult);
				} 
				// Returning here skips the ungrouped fit, so the result holds one line per group
				// and no overall line.
				return result;
			}
		}
		
		
		SingleTrendLine singleResult = new SingleTrendLine();
		double [] x = vsData.getColumnDataAsDouble(0);		
		double[] y = vsData.getColumnDataAsDouble(1);
		doSingleLine(singleResult,x ,y);
		lines.add(singleResult);
		
		
		return result;
	}
	
	public void doSingleLine(SingleTrendLine result ,double [] x ,double[] y){
		// A trend kind other than the four handled leaves the line with no coefficients and no
		// points.
		switch (config.getTrendWay()) {
		case Linear:
			doSimpleLinear(result,x,y);
			break;
		case Exp:
			doExpDist(result,x,y);
			break;
		case Log:
			doLogDist(result,x,y);
			break;	
		case MultiLinear:
			doPolynomial(result,x,y);
			break;	
		default:
			break;
		}
	}

	/**
	 * Draws a two-point line between the smallest and largest x, with the regression and both
	 * aggregates computed by ExecutorCaller. It sets only the x and y arrays of the result, not
	 * its statistics.
	 */
	public void doLinear(SingleTrendLine result ,double [] x ,double[] y){
		MultiLinearResult lineResult = (MultiLinearResult)ExecutorCaller.buildCaller().doCall(ExecutorCaller.AnalyzerAlog.LinearReg, 
				new Object[]{x,y});
		
		TrendLineUnaryMeta meta = new TrendLineUnaryMeta();
		TrendLineUnaryMeta xmeta = new TrendLineUnaryMeta();
		TrendLineUnaryMeta interceptMeta = new TrendLineUnaryMeta();
		
		xmeta.setValue(lineResult.getXunary().getValue()); 
		xmeta.setPvalue(lineResult.getXunary().getPvalue()); 
		xmeta.setStdError(lineResult.getXunary().getStderr());
		xmeta.setTvalue(lineResult.getXunary().getTvalue());
		
		interceptMeta.setValue(lineResult.getInterceptUnary().getValue()); 
		interceptMeta.setPvalue(lineResult.getInterceptUnary().getPvalue()); 
		interceptMeta.setStdError(lineResult.getInterceptUnary().getStderr());
		interceptMeta.setTvalue(lineResult.getInterceptUnary().getTvalue());
		
		double min = ExecutorCaller.buildCaller().doCall(ExecutorCaller.AnalyzerAlog.Agg, 
				new Object[]{AggEnum.Min,x}).asDouble();
		double max = ExecutorCaller.buildCaller().doCall(ExecutorCaller.AnalyzerAlog.Agg, 
				new Object[]{AggEnum.Max,x}).asDouble();
		
		double ymin = meta.getValue() + xmeta.getValue() * min;
		double ymax = meta.getValue() + xmeta.getValue() * max;
		
		double[] xFinal = new double[]{min,max};
		double[] yFinal = new double[]{ymin,ymax};
		
		result.setX(xFinal);
		result.setY(yFinal);
		
	}
	
	/**
	 * Fits y = a + b·x by least squares with SimpleRegression; x.length drives the loop and y is
	 * indexed by it, so both arrays need the same length. Each t value is the estimate divided by
	 * its standard error, so a slope of 2 with standard error 0.5 gives t = 4.
	 */
	public void doSimpleLinear(SingleTrendLine result ,double [] x ,double[] y){
		SimpleRegression regression = new SimpleRegression();
		for (int i = 0; i < x.length; i++) {
			regression.addData(x[i],y[i]);
		}
		
		
		TrendLineUnaryMeta xmeta = new TrendLineUnaryMeta();
		xmeta.setValue(regression.getSlope()); 
		xmeta.setStdError(regression.getSlopeStdErr());
		xmeta.setTvalue(regression.getSlope() / regression.getSlopeStdErr());
		
		TrendLineUnaryMeta interceptMeta = new TrendLineUnaryMeta();
		interceptMeta.setValue(regression.getIntercept()); 
		interceptMeta.setStdError(regression.getInterceptStdErr());
		interceptMeta.setTvalue(regression.getIntercept() / regression.getInterceptStdErr());
		
		
		result.setxMeta(xmeta);
		result.setInterceptMeta(interceptMeta);
		result.setrSquared(regression.getRSquare());
		
		// Only the p values come from the external regression on the same data; coefficients,
		// errors and R squared stay those of SimpleRegression. The slope's p value also becomes
		// the line's overall p.
		MultiLinearResult lineResult = (MultiLinearResult)ExecutorCaller.buildCaller().doCall(ExecutorCaller.AnalyzerAlog.LinearReg, 
				new Object[]{x,y});
		xmeta.setPvalue(lineResult.getXunary().getPvalue());
		interceptMeta.setPvalue(lineResult.getInterceptUnary().getPvalue());  
		
		result.setP(xmeta.getPvalue());
		
		genXYAndCI(result,TrendEnum.Linear,x,y);
	}
	
	
	/**
	 * Fits y = A·e^(b·x) by regressing ln(y) on x, so every y must be positive: a zero gives
	 * -Infinity and a negative gives NaN. For example, a log-scale intercept of 1.3 and slope of
	 * 0.2 give A = e^1.3 ≈ 3.669, and at x = 5 a value of 3.669·e ≈ 9.97.
	 */
	public void doExpDist(SingleTrendLine result ,double [] x ,double[] y){
		
		
		
		
		double[] lny = new double[y.length];
		for (int i = 0; i < y.length; i++) {
			lny[i] = Math.log(y[i]);
		}
		
		SimpleRegression regression = new SimpleRegression();
		for (int i = 0; i < x.length; i++) {
			regression.addData(x[i],lny[i]);
		}
				
		TrendLineUnaryMeta xmeta = new TrendLineUnaryMeta();
		xmeta.setValue(regression.getSlope()); 		
		xmeta.setStdError(regression.getSlopeStdErr());
		xmeta.setTvalue(regression.getSlope() / regression.getSlopeStdErr());
		
		
		TrendLineUnaryMeta interceptMeta = new TrendLineUnaryMeta();
		interceptMeta.setValue(regression.getIntercept()); 		
		interceptMeta.setStdError(regression.getInterceptStdErr());
		interceptMeta.setTvalue(regression.getIntercept() / regression.getInterceptStdErr());
		
		// Only the value is converted back; the intercept's standard error and t value stay on the
		// ln(y) scale. buildConfidenceInterval takes the log of this value again to recover the
		// fitted intercept.
		double expIntercept = Math.exp(interceptMeta.getValue());
		interceptMeta.setValue(expIntercept);
		
		result.setxMeta(xmeta);
		result.setInterceptMeta(interceptMeta);
		result.setrSquared(regression.getRSquare());
		
		MultiLinearResult lineResult = (MultiLinearResult)ExecutorCaller.buildCaller().doCall(ExecutorCaller.AnalyzerAlog.LinearReg, 
				new Object[]{x,lny});
		xmeta.setPvalue(lineResult.getXunary().getPvalue());
		interceptMeta.setPvalue(lineResult.getInterceptUnary().getPvalue());  
		
		result.setP(xmeta.getPvalue());
		
		
		// Passing ln(y) rather than y keeps the band's standard error on the scale the line was
		// fitted on.
		genXYAndCI(result,TrendEnum.Exp,x,lny);
		
		
	}
	
	/**
	 * Fits y = a + b·ln(x), so every x must be positive. The ln array is sized from y but filled
	 * from x, so both arrays must be the same length. For example, a = 10 and b = 3 give y = 10 +
	 * 3·2 = 16 at x = e² ≈ 7.39.
	 */
	public void doLogDist(SingleTrendLine result ,double [] x ,double[] y){		
	
		
		double[] lnx = new double[y.length];
		for (int i = 0; i < y.length; i++) {
			lnx[i] = Math.log(x[i]);
		}
		
		SimpleRegression regression = new SimpleRegression();
		for (int i = 0; i < x.length; i++) {
			regression.addData(lnx[i],y[i]);
		}
		
		
		TrendLineUnaryMeta xmeta = new TrendLineUnaryMeta();
		xmeta.setValue(regression.getSlope()); 
		xmeta.setStdError(regression.getSlopeStdErr());
		xmeta.setTvalue(regression.getSlope() / regression.getSlopeStdErr());
		
		
		TrendLineUnaryMeta interceptMeta = new TrendLineUnaryMeta();
		interceptMeta.setValue(regression.getIntercept()); 
		interceptMeta.setStdError(regression.getInterceptStdErr());
		interceptMeta.setTvalue(regression.getIntercept() / regression.getInterceptStdErr());
		
		result.setxMeta(xmeta);
		result.setInterceptMeta(interceptMeta);
		result.setrSquared(regression.getRSquare());
		
		MultiLinearResult lineResult = (MultiLinearResult)ExecutorCaller.buildCaller().doCall(ExecutorCaller.AnalyzerAlog.LinearReg, 
				new Object[]{lnx,y});
		xmeta.setPvalue(lineResult.getXunary().getPvalue());
		interceptMeta.setPvalue(lineResult.getInterceptUnary().getPvalue());  
		
		result.setP(xmeta.getPvalue());
		
		
		// Because ln(x) is passed as the x values, genXYAndCI exponentiates them to recover the
		// largest original x, and the band's error is measured against ln(x).
		genXYAndCI(result,TrendEnum.Log,lnx,y);
		
	}

	/**
	 * Fits a polynomial of the configured degree through ExecutorCaller. With a band, the call
	 * also receives twice the largest x as the range end and returns the curve and band points
	 * itself. Otherwise only the coefficients are used and the curve is sampled locally.
	 */
	public void doPolynomial(SingleTrendLine result ,double [] x ,double[] y){
		Max maxfun = new Max();
		MultiLinearResult obj = null;
		if (config.isShowCI()) {
			obj = (MultiLinearResult)ExecutorCaller.buildCaller().doCall(ExecutorCaller.AnalyzerAlog.PolynomialRegConfidence , 
					new Object[]{x,y,config.getMutilValue(), 2 *maxfun.evaluate(x)});
		}
		else {
			obj = (MultiLinearResult)ExecutorCaller.buildCaller().doCall(ExecutorCaller.AnalyzerAlog.PolynomialReg , 
					new Object[]{x,y,config.getMutilValue()});
		}
		
		
	
		

		// The linear term is stored as the x coefficient and its p value becomes the line's p, as
		// for the other trend kinds.
		TrendLineUnaryMeta xmeta = new TrendLineUnaryMeta();
		xmeta.setValue(obj.getXunary().getValue()); 
		xmeta.setStdError(obj.getXunary().getStderr());
		xmeta.setTvalue(obj.getXunary().getTvalue());
		xmeta.setPvalue(obj.getXunary().getPvalue());
		

		TrendLineUnaryMeta interceptMeta = new TrendLineUnaryMeta();
		interceptMeta.setValue(obj.getInterceptUnary().getValue()); 
		interceptMeta.setStdError(obj.getInterceptUnary().getStderr());
		interceptMeta.setTvalue(obj.getInterceptUnary().getTvalue());
		interceptMeta.setPvalue(obj.getInterceptUnary().getPvalue());

		
		result.setxMeta(xmeta);
		result.setInterceptMeta(interceptMeta);
		result.setrSquared(obj.getRsquared());
		result.setP(xmeta.getPvalue());
	
		
		// coefficients of x^2 .. x^k
		for (int i = 0; i < config.getMutilValue() - 1; i++) {
			// Entries are appended in order, so entry j holds the coefficient of x^(j+2), which is
			// the power genYValue applies to it. The external list is read for degree minus one
			// entries.
			TrendLineUnaryMeta extraMeta = new TrendLineUnaryMeta();
			extraMeta.setPvalue(obj.getExtraUnarys().get(i).getPvalue());
			extraMeta.setStdError(obj.getExtraUnarys().get(i).getStderr());
			extraMeta.setTvalue(obj.getExtraUnarys().get(i).getTvalue());
			extraMeta.setValue(obj.getExtraUnarys().get(i).getValue());
			result.getMultiXExtraMeta().add(extraMeta);
		}
		
		
		// The external arrays are stored as they are, so their length need not match n.
		if (config.isShowCI()) {	
			result.setCiydown(obj.getYdown());
			result.setCiyup(obj.getYup());
			
			result.setX(obj.getX());
			result.setY(obj.getY());
		}else
			genXYAndCI(result,TrendEnum.MultiLinear,x,y);
	}
	
	
	
	
	/**
	 * Reads the intercept and x coefficient that a fitting method has already set on the result.
	 * For the log trend, x holds ln values, so they are exponentiated first to find the largest
	 * original x.
	 */
	public void genXYAndCI(SingleTrendLine result,TrendEnum trendEnum,double[] x,double[] y){
		Max maxfun = new Max();
		double xmax = maxfun.evaluate(x);
		if (trendEnum == TrendEnum.Log) {
			double[] expx = new double[x.length];
			for (int i = 0; i < x.length; i++) {
				expx[i] = Math.exp(x[i]);
			}
			xmax = maxfun.evaluate(expx);
		}
		
		
		// The plotted range starts at 0 (one step later for the log trend) and runs to twice the
		// largest x. For example, a largest x of 60 gives a range of 0 to 120, sampled in 100 steps
		// of 1.2.
		xmax = xmax * 2;
		// With a band, buildConfidenceInterval produces both the curve and the bounds; without
		// one, only the curve is sampled.
		if (config.isShowCI()) {
			buildConfidenceInterval(result, trendEnum,result.getInterceptMeta().getValue(), 
					result.getxMeta().getValue(), xmax,x,y);
		}else {
			double[] retx = new double[n];
			double[] rety = new double[n];
			genXYValueArray(trendEnum,xmax,
					result.getInterceptMeta().getValue(),
					result.getxMeta().getValue(),result,retx,rety);
			result.setX(retx);
			result.setY(rety);
		}
	}
	
	/**
	 * rety holds the fitted curve, rety1 the lower bound and rety2 the upper bound at each sampled
	 * x.
	 */
	public void buildConfidenceInterval(SingleTrendLine result,TrendEnum trend,
			double intercept,double slope,double xmax,double[] xsource,double[] ysource){
		double[] retx = new double[n];		
		double[] rety1 = new double[n];
		double[] rety2 = new double[n];		
		double[] rety = new double[n];

		
		
		// The curve stops at n points or at xmax, whichever comes first. If xmax is 0 or below, no
		// point is filled and the arrays stay all zero.
		genXYValueArray(trend, xmax, intercept, slope, result, retx, rety);
		
		double sy = 0;
		
		// The degrees of freedom are the sample size minus the two fitted parameters, so fewer
		// than three source points gives a NaN t value.
		double t005 =getTvalue(xsource.length-2);
		// For linear and log trends the bound is the curve plus or minus t times sy. For example,
		// a curve value of 50 with t = 2.228 and sy = 3 gives a band from 43.316 to 56.684.
		for (int j = 0; j < n; j++) {
			if (trend == TrendEnum.Exp) {
				// The Exp fit is linear on ln(y), so the band is built on that scale and mapped back.
				sy = calYStandError(xsource,ysource, Math.log(intercept), slope,retx[j]);
				// Multiplying by e^(±t·sy) equals adding ±t·sy to ln(y) and exponentiating, so the
				// band stays above zero and reaches further above the curve than below it.
				rety1[j] =  rety[j] * Math.exp(-t005 * sy);
				rety2[j] =  rety[j] * Math.exp(t005 * sy);
				continue;
			}
			// For the log trend the source x values are ln values, so the sampled x is converted
			// to match before its distance from the mean is measured.
			double xcur = trend == TrendEnum.Log ? Math.log(retx[j]) : retx[j];
			sy = calYStandError(xsource,ysource, intercept, slope,xcur);
			rety1[j] =  rety[j] - t005 * sy;
			rety2[j] =  rety[j] +t005 * sy;
		}
		result.setX(retx);
		result.setY(rety);
		result.setCiydown(rety1);
		result.setCiyup(rety2);
	}
	
	
	
	/**
	 * Computes the standard error for predicting at xcur from a straight-line fit of y on x. The
	 * residual sum of squares uses the shortcut Σy² − aΣy − bΣxy, which equals the direct sum only
	 * when a and b are the least-squares values for these same x and y. The 1 under the second
	 * root makes this the error of a single new observation, which is wider than the error of the
	 * fitted mean.
	 */
	public double calYStandError(double[] x,double[] y,double intercept,double slope,double xcur){
		
		
		
		int len = x.length;
		Mean mean = new Mean();
		double xmean = mean.evaluate(x);
		
		Sum sum = new Sum();
		double ys = sum.evaluate(y);
		double yss = 0;
		for (int i = 0; i < len; i++) {
			yss +=Math.pow(y[i], 2);
		}
		double ays = intercept * ys;
		
		
		double xys = 0;
		for (int i = 0; i < len; i++) {
			xys +=x[i] * y[i];
		}
		double bxys = slope * xys;
		
		
		double xva = 0;
		for (int i = 0; i < len; i++) {
			xva +=(Math.pow(x[i] - xmean,2));
		}
		
		// Dividing by len − 2 needs at least three points. When every x is equal, xva is zero and
		// the second factor becomes infinite or NaN.
		double temp = Math.sqrt((yss - ays - bxys)/(len-2));
		// With 10 points and xcur at the mean, this factor is sqrt(1.1) ≈ 1.049 times the residual
		// error.
		double temp2 = Math.sqrt(1 + 1.0/len +Math.pow(xcur - xmean,2)/xva);
		
		double cal = temp * temp2;
		return cal;
	}
	
	
	/**
	 * Fills the arrays from the left at a step of xmax / n. For example, an xmax of 50 with n of
	 * 100 gives a step of 0.5, so linear samples run 0, 0.5, …, 49.5 and log samples run 0.5, …,
	 * 50.
	 */
	public void genXYValueArray(TrendEnum trend,double xmax,double intercept,double xcoef,SingleTrendLine result ,
			double[] xarray,double[] yarray){
		double step = xmax / n;
		double start = 0;
		for (int i = 0; start <xmax && i<n; i++,start+=step) {
			// ln(x) has no value at 0, so the log curve is sampled one step later
			xarray[i] = trend == TrendEnum.Log ? start + step : start;
			yarray[i] = genYValue(trend, xarray[i],intercept,xcoef,result);
		}
	}
	
	
	/**
	 * Evaluates the fitted curve at one x, and for the exp trend the intercept must already be the
	 * back-transformed A, not ln(A). For MultiLinear, an intercept of 1, an x coefficient of 2 and
	 * one extra coefficient of 0.5 give 1 + 4 + 0.5·4 = 7 at x = 2.
	 */
	public double genYValue(TrendEnum trend,double xvalue,double intercept,double xcoef,SingleTrendLine result){
		double yvalue = 0;
		
		switch (trend) {
		case Linear:
			yvalue = intercept + xcoef * xvalue;
			break;
		case Exp:
			yvalue = intercept * Math.exp(xcoef * xvalue) ;
			break;
		case Log:
			// At xvalue 0 this gives -Infinity; the log curve's samples start one step above 0.
			yvalue = intercept + xcoef * Math.log(xvalue);
			break;
		case MultiLinear:
			yvalue = intercept + xcoef * xvalue;
			for (int j = 0; j < result.getMultiXExtraMeta().size(); j++) {
				yvalue += result.getMultiXExtraMeta().get(j).getValue() * 
				(Math.pow(xvalue, j+2));	
			}
			break;
		default:
			break;
		}
		return yvalue;
	}
	
	
	/**
	 * Runs a log fit with a band on fixed sample data and prints the coefficients and the four
	 * 100-point arrays, then runs polynomial fits on a second data set. The print loops assume n
	 * is 100.
	 */
	public static void main(String[] args) {
		double [] x = new double [] {35,60,25,30,35,40,25,20,50,45}; 
		double[] y = new double [] {440,520,380,475,385,525,450,365,540,500};
		
		SingleTrendLine result = new SingleTrendLine();
		TrendConfig config = new TrendConfig();
		config.setShowCI(true);
		new TrendAnalyzerService(config).doLogDist(result, x, y);
	
		
		System.out.println(result.getxMeta().getValue());
		System.out.println(result.getInterceptMeta().getValue());
		for (int i = 0; i < 100; i++) {
			System.out.println(""+result.getX()[i]);
		}
		System.out.println("=====================================================");
		for (int i = 0; i < 100; i++) {
			System.out.println(""+result.getCiydown()[i]);
		}
		System.out.println("=====================================================");
		for (int i = 0; i < 100; i++) {
			System.out.println(result.getCiyup()[i]);
		}
		
		System.out.println("=====================================================");
		for (int i = 0; i < 100; i++) {
			System.out.println(result.getY()[i]);
		}
		

		
		System.out.println(Math.pow(5, 4));
		System.out.println(Math.exp(1.3139));		
		
		System.out.println(Math.log10(14.234));
		
		System.out.println(Math.exp(Math.log(15)));
		
		double [] x1 = new double [] {5025,464,709,496,49,811,572,799,883,780,1208,1687,4,908,668,601,
				1739,721,499,1647,558,1741,393,702,377}; 
		double[] y1 = new double [] {165075,351585,310590,152055,8775,241830,150720,276735,216975,231240,
				358950,580125,420,302685,217425,213255,524940,226275,154875,572700,181620,549885,126315,260400,106920}; 
		
		new TrendAnalyzerService(config).doPolynomial(result, x1, y1);
		System.out.println(result.getInterceptMeta().getValue());
		for (int i = 0; i < 100; i++) {
			System.out.println(""+result.getX()[i]);
		}
		System.out.println("=====================================================");
		for (int i = 0; i < 100; i++) {
			System.out.println(""+result.getCiydown()[i]);
		}
		System.out.println("=====================================================");
		for (int i = 0; i < 100; i++) {
			System.out.println(result.getCiyup()[i]);
		}
		
		System.out.println("=====================================================");
		for (int i = 0; i < 100; i++) {
			System.out.println(result.getY()[i]);
		}
		
		
		// The second polynomial run reuses the same result object, and doPolynomial appends to
		// that object's extra-coefficient list rather than replacing it.
		System.out.println("第二次调用=====================================================");
		new TrendAnalyzerService(config).doPolynomial(result, x1, y1);
		System.out.println(result.getInterceptMeta().getValue());
		for (int i = 0; i < 100; i++) {
			System.out.println(""+result.getX()[i]);
		}
		System.out.println("=====================================================");
		for (int i = 0; i < 100; i++) {
			System.out.println(""+result.getCiydown()[i]);
		}
		System.out.println("=====================================================");
		for (int i = 0; i < 100; i++) {
			System.out.println(result.getCiyup()[i]);
		}
		
		System.out.println("=====================================================");
		for (int i = 0; i < 100; i++) {
			System.out.println(result.getY()[i]);
		}
		
		
		
	}


}
