/*
 * Quartz job body for a TimingTask: it reads dataSourceId from the merged job data, fetches that
 * entry from CacheUtils and runs DataSourceSyncUtils.syncData when the cached value is a
 * DataSource.
 */
package visu.platform.analyzer.model.task;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;

import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.support.DataSourceSyncUtils;
import visu.platform.scheduler.ITimerTask;
import visu.platform.support.CacheUtils;

public class TimingTimerTask implements ITimerTask {

	public void execute(JobExecutionContext jobContext) {
		try {
			System.out.println("TimingTimerTask.execute-========================");
			JobDataMap jobDataMap = jobContext.getMergedJobDataMap();
			String dataSourceId = (String) jobDataMap.get("dataSourceId");
			Object obj = CacheUtils.get(dataSourceId);
			// A missing entry or a non-DataSource value fails the instanceof check, so nothing
			// runs.
			if (obj instanceof DataSource) {
				DataSourceSyncUtils.syncData((DataSource) obj);
			}
		} catch (Exception e) {
			// Exceptions are printed and swallowed, so Quartz sees the job finish normally.
			e.printStackTrace();
		}
	}

	public ITimerTask.TaskType getTaskType() {
		return null;
	}
}
