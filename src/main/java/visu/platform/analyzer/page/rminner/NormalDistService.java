/*
 * Computes normal-distribution statistics for measure columns of a data result. doMinner takes
 * each configured item, finds the measure columns matching its formula and builds one
 * SingleNormalDistribution per column through doSignalMinner. doSignalMinner gathers the mean,
 * standard deviation, density points from the R-integration caller, a ten-bin histogram, skewness,
 * kurtosis and the Jarque-Bera value, plus a Kolmogorov-Smirnov check for K_S items. All entries
 * collect in one NormalDistributionAnalyzerResult.
 */
package visu.platform.analyzer.page.rminner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.stat.descriptive.moment.Kurtosis;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.Skewness;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math3.stat.descriptive.rank.Max;
import org.apache.commons.math3.stat.descriptive.rank.Min;

import visu.platform.analyzer.page.meta.runningplugin.NormalDistributionConfig;
import visu.platform.analyzer.page.meta.runningplugin.NormalDistributionItem;
import visu.platform.analyzer.page.meta.runningplugin.VerificationMethodEnum;
import visu.platform.analyzer.page.response.ExtraAnalyzerResult;
import visu.platform.analyzer.page.response.VSDataResult;
import visu.platform.analyzer.page.response.extra.NormalDistributionAnalyzerResult;
import visu.platform.analyzer.page.response.extra.SingleNormalDistribution;
import visu.platform.analyzer.page.response.extra.VerificationResult;
import visu.platform.r.integration.call.ExecutorCaller;
import visu.platform.r.integration.result.DoubleArrayResult;
import visu.platform.r.integration.result.NormDistResult;

public class NormalDistService implements IMinnerService{
	private NormalDistributionConfig config;
	public  NormalDistService(NormalDistributionConfig config)
	{
		this.config=config;
	}
	@Override
	public ExtraAnalyzerResult doMinner(VSDataResult vsData) {
		NormalDistributionAnalyzerResult   result=new NormalDistributionAnalyzerResult();
		// With a null or empty item list, an empty result comes back and vsData is never read.
		if(CollectionUtils.isNotEmpty(config.getItems()))
		{
			for(NormalDistributionItem item: config.getItems())
			{
				   // One formula can match several measure columns, and each column gets its own
				   // entry; a formula with no match adds nothing.
				   List<Integer>  index=vsData.findMeasurePositionsByTuple(item.getFormual());
				   if(CollectionUtils.isNotEmpty(index))
				   {
					   for(Integer i: index)
					   {
						   double[]   values=vsData.getColumnDataAsDouble(i);
						   SingleNormalDistribution   snd=doSignalMinner(values,item);
						   result.add(snd);
					   }
				   }
			}
			
			
		}
		return result;
	}
	public  SingleNormalDistribution  doSignalMinner(double[]   values,NormalDistributionItem item)
	{
		//计算均值
		 Mean   mean =new Mean();
		 double   mvalue=mean.evaluate(values);
		//计算标准差
		 StandardDeviation std=new StandardDeviation();
		 // The commons-math3 default is the bias-corrected sample form, which divides by n-1; a
		 // single value gives 0.
		 double stdValue=std.evaluate(values);
		 // Density curve points come from the external NormDist algorithm, and the cast expects
		 // that call to return a NormDistResult.
		 NormDistResult normResult=(NormDistResult)
				    ExecutorCaller.buildCaller().doCall(ExecutorCaller.AnalyzerAlog.NormDist,new Object[]{values});
		 SingleNormalDistribution  snd=new SingleNormalDistribution();
		 snd.setPDCPoints(normResult.x, normResult.y);
		 snd.setMean(mvalue);
		 snd.setStdDev(stdValue);
		 snd.setMeasureFormual(item.getFormual());
		 //构造直方图
		 generateGroup( values, snd);
		
		//  计算J-B
		 Skewness  sk=new Skewness();
		 double  skvalue=sk.evaluate(values);
		 Kurtosis sis=new Kurtosis();
		 double kurvalue=sis.evaluate(values);
         snd.setSkewness(skvalue);
		 snd.setKurtosis(kurvalue);
		 // commons-math3 gives NaN skewness below 3 values and NaN kurtosis below 4, so short
		 // columns get a NaN Jarque-Bera value.
		 double jarqueBera=calJarqueBera( kurvalue,  skvalue,  values.length);
		 snd.setJarqueBera(jarqueBera);
		 
		 // Any other verification way leaves the entry's verification result unset.
		 if(item.verificationWay==VerificationMethodEnum.K_S)
		 {
			 calKS(snd,values);
		 }
		return snd;
	}
	public  void  generateGroup(double[]   values, SingleNormalDistribution  snd)
	{
			 // Splits [min, max] into ten equal bins, with x1 holding each bin's start and y1 its
			 // count. Example: values 0 to 10 give groupDistance 1 and starts 0 to 9, and the
			 // value 10 falls into bin 9 through its open upper end. If all values are equal,
			 // groupDistance is 0, so bins 0 to 8 are empty and bin 9 holds every value.
			 double[]  x1=new double[10];
			 double[]   y1=new double[10];
			 Max    max=new Max();
			 Min    min=new Min();
			 double dmax=max.evaluate(values);
			 double dmin=min.evaluate(values);
			 double distance=dmax-dmin;
			 double groupDistance=distance/10;
			 for(int  i=0;i<10;i++)
			 {
				  if(i==0)
				  {
					 x1[i]=dmin;
				  }
				  else
				  {
					  x1[i]=x1[i-1]+groupDistance;
				  }
				  // Bins are half-open; the last one also takes the max.
				  y1[i]=frequence(values,x1[i],i==9?Double.POSITIVE_INFINITY:x1[i]+groupDistance);
			 }
		     snd.setHistogramPoints(x1,y1);
		     snd.setGroupDistance(groupDistance);
		
	}
	/**
	 * Counts values in the half-open range [startx, endx); NaN values are never counted because
	 * comparisons with NaN are false.
	 */
	public  int frequence(double[] source,double   startx,double   endx)
	{
		int count=0;
		for(int  i=0;i<source.length;i++)
		{
			if(source[i]>=startx && source[i]<endx)
			{
				count++;
			}
		}
		return count;
	}
	/**
	 * 计算J-B值 
	 * @param k   峭度值
	 * @param s   偏度值
	 * @param n   数据量   
	 */
	public double calJarqueBera(double   k, double   s,int  n) {
		//JB~x2(2)
		 // k is the excess kurtosis (commons-math3 Kurtosis), so no -3
		 double jarqueBera =n / 6.0   * (Math.pow(s,2) + Math.pow(k,2) / 4) ;
		// Example: n=60, s=0.5, k=1 gives 10 × (0.25 + 0.25) = 5.
		return jarqueBera;
	}
	public void  calKS(SingleNormalDistribution  snd,double[] values)
	{
		double max=0;
		double   positiveNumber=0;
		double    negativeNumber=0;
		// Most extreme differences of the empirical and the normal distribution function.
		double[] sorted=values.clone();
		Arrays.sort(sorted);
		// The stdDev>0 guard skips the loop for constant or single-value input, since
		// NormalDistribution rejects a zero deviation; both extremes then stay 0.
		for(int  i=0;snd.getStdDev()>0 && i<sorted.length;i++)
		{
			double cdf=new NormalDistribution(snd.getMean(), snd.getStdDev()).cumulativeProbability(sorted[i]);
			// This is the empirical CDF just after sorted[i] minus the normal CDF. Example: n=4,
			// i=0, cdf 0.2 gives 0.25-0.2=0.05.
			double value=(i+1.0)/sorted.length-cdf;
			if(value>positiveNumber)
			{
				positiveNumber=value;
			}
			// This is the empirical CDF just before sorted[i] minus the normal CDF. For the same
			// example, 0-0.2 gives -0.2.
			value=(double)i/sorted.length-cdf;
			if(value<negativeNumber)
			{
				negativeNumber=value;
			}
		}
		// The statistic is the larger of the positive extreme and the size of the negative one.
		max=(positiveNumber>Math.abs(negativeNumber))?positiveNumber:Math.abs(negativeNumber);
		VerificationResult  veri=new  VerificationResult();
		veri.setAbsoluteValue(max);
		veri.setMean(snd.getMean());
		veri.setN(values.length);
		veri.setNegative(negativeNumber);
		veri.setPositive(positiveNumber);
		veri.setStdDev(snd.getStdDev());
		//调取算法
		DoubleArrayResult normResult=(DoubleArrayResult)
			    ExecutorCaller.buildCaller().doCall(ExecutorCaller.AnalyzerAlog.KSVerification,new Object[]{values,snd.getMean(),snd.getStdDev()});
	    // The algorithm's result array is read with index 1 going to setPSD and index 0 to
	    // setzValue.
	    veri.setPSD(normResult.asDoubleArray()[1]);
	    veri.setzValue(normResult.asDoubleArray()[0]);
		snd.setvResult(veri);
	}
	public static void main(String[] args) {
		NormalDistributionConfig  config=new NormalDistributionConfig();
		NormalDistributionItem item=new NormalDistributionItem();
		List<NormalDistributionItem>   items=new ArrayList<NormalDistributionItem>();
		config.setItems(items);
		items.add(item);
		item.setVerificationWay(VerificationMethodEnum.K_S);
		NormalDistService	service=new NormalDistService(config);
		 service.doMinner(null);
		 System.out.println("======");
	}
	
	public static double calNormDist(double x1,double mean,double varsqrt)
	{
		double y=1/Math.sqrt(2*Math.PI*varsqrt)*Math.exp(-Math.pow(x1-mean,2)/(2*Math.pow(varsqrt, 2)));
		return y;
	}
	
}
