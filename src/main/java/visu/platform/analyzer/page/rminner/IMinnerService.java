/*
 * Contract for a miner that turns a data result into an extra analysis result, plus an enum naming
 * the Trend and Other calculation kinds.
 */
package visu.platform.analyzer.page.rminner;

import visu.platform.analyzer.page.response.ExtraAnalyzerResult;
import visu.platform.analyzer.page.response.VSDataResult;

public interface IMinnerService  {
	
	public enum MinnerCalEnum{
		Trend,Other
	}
	
	public ExtraAnalyzerResult doMinner(VSDataResult  vsData);

}
