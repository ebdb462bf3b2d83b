package visu.platform.analyzer.model.service;

import visu.platform.analyzer.model.task.TaskStatus;

public interface INotifyService {
	
	/**
	 * 通知数据同步
	 * @param dataSourceId
	 * @return
	 */
	public int notifyDataSync(String dataSourceId);
	
	/**
	 * 
	 * 通知数据同步
	 * @param dataSourceId
	 * @param isThroughID
	 * @return
	 */
	public boolean notifyDataSync(String dataSourceId, boolean isThroughID);
	
	/**
	 * 
	 * 获取数据的状态信息
	 * @param dataSourceId
	 * @return
	 */
	public TaskStatus getDataFirstSyncStatus(String dataSourceId);

}
