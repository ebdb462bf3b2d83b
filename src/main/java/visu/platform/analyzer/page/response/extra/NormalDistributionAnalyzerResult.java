/*
 * Extra analyzer result that collects SingleNormalDistribution entries in a list; add appends them
 * in call order.
 */
package visu.platform.analyzer.page.response.extra;

import com.techstar.framework.core.annotation.SerializableClass;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.page.response.ExtraAnalyzerResult;

@SerializableClass
public class NormalDistributionAnalyzerResult implements ExtraAnalyzerResult {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Public and initialized to an empty list, so add works without a prior set.
	 * setNormalDistributionList replaces the whole list, and passing null there makes a later add
	 * throw NullPointerException.
	 */
	public List<SingleNormalDistribution> normalDistributionList = new ArrayList<SingleNormalDistribution>();
	
	public List<SingleNormalDistribution> getNormalDistributionList() {
		return normalDistributionList;
	}
	public void setNormalDistributionList(
			List<SingleNormalDistribution> normalDistributionList) {
		this.normalDistributionList = normalDistributionList;
	}
	public void add(SingleNormalDistribution sdn){
		this.normalDistributionList.add(sdn);
		
	}

}
