/*
 * Holds the fit of one measure formula's values to a normal distribution for display: mean,
 * standard deviation, skewness, kurtosis, a Jarque-Bera statistic and a verification result. It
 * also holds two point series, the PDC points and the histogram points, with a group distance for
 * the histogram. Each series can be set as a ready list or built from paired x and y arrays. The
 * group distance is set on its own and is not derived from the points.
 */
package visu.platform.analyzer.page.response.extra;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SerializableClass
public class SingleNormalDistribution implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String measureFormual;
	private double groupDistance; 
	private List<DataPoint> PDCPoints;
	private List<DataPoint> histogramPoints;
	private double mean;
	private double stdDev;
	private VerificationResult vResult;
	private double skewness;
	private double kurtosis;
	private double jarqueBera;
	
	public String getMeasureFormual() {
		return measureFormual;
	}
	public void setMeasureFormual(String measureFormual) {
		this.measureFormual = measureFormual;
	}
	public List<DataPoint> getPDCPoints() {
		return PDCPoints;
	}
	public void setPDCPoints(List<DataPoint> pDCPoints) {
		PDCPoints = pDCPoints;
	}
	public List<DataPoint> getHistogramPoints() {
		return histogramPoints;
	}
	public void setHistogramPoints(List<DataPoint> histogramPoints) {
		this.histogramPoints = histogramPoints;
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
	public VerificationResult getvResult() {
		return vResult;
	}
	public void setvResult(VerificationResult vResult) {
		this.vResult = vResult;
	}
	/**
	 * Pairs x[i] with y[i] into a new list that replaces the old one. The length of x drives the
	 * loop, so a shorter y throws ArrayIndexOutOfBoundsException and the extra tail of a longer y
	 * is ignored. Example: x={1,2} and y={0.1,0.3} give the points (1,0.1) and (2,0.3).
	 */
	public void setPDCPoints(double[] x,double[] y){
		List<DataPoint> pdcPoints = new ArrayList<DataPoint>();
		for(int i=0;i<x.length;i++){
			pdcPoints.add(new DataPoint(x[i],  y[i]));
		
		}
		this.PDCPoints = pdcPoints;
	}
	
	/**
	 * Same pairing as the array form of setPDCPoints, with the same length rule, but the new list
	 * replaces histogramPoints.
	 */
	public void setHistogramPoints(double[] x,double[] y){
		List<DataPoint> pdcPoints = new ArrayList<DataPoint>();
		for(int i=0;i<x.length;i++){
			pdcPoints.add(new DataPoint(x[i],  y[i]));
		
		}
		this.histogramPoints = pdcPoints;
	}
	public double getGroupDistance() {
		return groupDistance;
	}
	public void setGroupDistance(double groupDistance) {
		this.groupDistance = groupDistance;
	}
	public double getSkewness() {
		return skewness;
	}
	public void setSkewness(double skewness) {
		this.skewness = skewness;
	}
	public double getKurtosis() {
		return kurtosis;
	}
	public void setKurtosis(double kurtosis) {
		this.kurtosis = kurtosis;
	}
	public double getJarqueBera() {
		return jarqueBera;
	}
	public void setJarqueBera(double jarqueBera) {
		this.jarqueBera = jarqueBera;
	}
	
	
	

}
