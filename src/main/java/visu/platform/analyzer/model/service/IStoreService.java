package visu.platform.analyzer.model.service;

import java.util.List;

import visu.platform.analyzer.model.RowValueCollection;

public interface IStoreService {

	/**
	 * 执行批量追加数据
	 * 
	 * @param values
	 */
	public void storeData(List<RowValueCollection> values);

	/**
	 * 执行批量更新
	 * 
	 * @param values
	 */
	public void updateData(List<RowValueCollection> values);

	/**
	 * 执行批量删除
	 * 
	 * @param dimensionValues
	 */
	public void removeData(String dimensionValues);

}
