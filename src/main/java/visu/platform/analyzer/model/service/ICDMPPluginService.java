/*
 * Declares data-market operations: listing markets, mapping an input table to its output table,
 * reading database meta info as text, and renaming a market.
 */
package visu.platform.analyzer.model.service;

import java.util.List;

import visu.platform.analyzer.model.DataMarket;

public interface ICDMPPluginService {
	
	public List<DataMarket> getAllMarketName();
	
	public String getOutputTableName(String marketName, String inputTableName);
	
	public String getDBMetaInfo();
	
	public void updateDataMarket(String oldMarketName, String newMarketName);

}
