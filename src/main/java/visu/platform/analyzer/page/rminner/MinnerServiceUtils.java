/*
 * Picks and builds the miner implementation for a miner type from the running plugin: Trend gives
 * a TrendAnalyzerService and NormalDist a NormalDistService, and any other type returns null. The
 * plugin is cast to the matching config class, so a plugin of another kind throws
 * ClassCastException.
 */
package visu.platform.analyzer.page.rminner;

import visu.platform.analyzer.page.meta.IMinnerPlugin;
import visu.platform.analyzer.page.meta.VSWorkCellRunningPlugin;
import visu.platform.analyzer.page.meta.runningplugin.NormalDistributionConfig;
import visu.platform.analyzer.page.meta.runningplugin.TrendConfig;

public class MinnerServiceUtils {
   public static IMinnerService getMinnerService(IMinnerPlugin.MinnerType minnerWay,
			VSWorkCellRunningPlugin plugin) {
	   IMinnerService  service=null;
		switch (minnerWay) {
		case Trend:
			 service= new TrendAnalyzerService((TrendConfig)plugin);
			break;
		case NormalDist:
			service= new NormalDistService((NormalDistributionConfig)plugin);	
			break;
		default:
			break;	
		}
		return service;
	}

	
}
