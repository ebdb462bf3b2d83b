/*
 * Runs a background loop that polls all stored DataSourceStatus records and fires an UPDATE_DATA
 * notification for each one whose external-data-update flag is set, then sleeps waitTime
 * milliseconds. The loop keeps going while AnaylzerConfig.startExternDsTask is true. One shared
 * instance comes from getInstance. waitTime is static, so setWaitTime changes the next sleep, but
 * run reloads it from configuration when that value parses.
 */
package visu.platform.analyzer.model.task;

import com.techstar.framework.components.crud.bean.PageQuery;
import com.techstar.framework.components.crud.query.RootCondition;
import com.techstar.framework.components.crud.service.ICRUDService;
import com.techstar.framework.core.dao.support.Page;
import com.techstar.framework.core.service.ServiceLocator;
import com.techstar.framework.core.support.ConfigurationHelper;

import java.util.List;

import visu.platform.analyzer.common.config.AnaylzerConfig;
import visu.platform.analyzer.model.DataSourceStatus;
import visu.platform.analyzer.model.support.DataSourceSyncUtils;

public class ExternalDSTask implements Runnable {

	/**
	 * Looked up once, when the static singleton is constructed.
	 */
	ICRUDService service = (ICRUDService) ServiceLocator.getInstance()
			.getService("iCRUDService");

	private static ExternalDSTask task = new ExternalDSTask();
	private Thread thread;

	private ExternalDSTask() {

	}

	public static ExternalDSTask getInstance() {
		return task;
	}

	// 更新数据的等待时间
	private static int waitTime = 60 * 1000;

	private void init() {
		String waitTimeStr = ConfigurationHelper
				.getConfigInfo("taskCfg.ExternalDSTask.waitTime");
		try {
			// A missing or non-numeric setting throws NumberFormatException, which is ignored, so
			// the current value (default 60,000 ms) stays.
			waitTime = Integer.valueOf(waitTimeStr);
		} catch (NumberFormatException e) {
		}
	}

	public synchronized void start() {
		if (thread == null) {
			thread = new Thread(this);
		}
		thread.start();
	}

	private List<DataSourceStatus> getAllDataSourceStatus() {
		PageQuery pageQuery = new PageQuery();
		// The condition names only the entity class, with no filter.
		RootCondition condition = new RootCondition(DataSourceStatus.class
				.getSimpleName());
		pageQuery.setConditions(condition);
		Page page = service.queryObjectBackend(pageQuery);
		List<DataSourceStatus> result = page.getResult();
		return result;
	}

	@Override
	public void run() {
		init();
		while (AnaylzerConfig.startExternDsTask) {
			try {
				List<DataSourceStatus> allDataSourceStatus = getAllDataSourceStatus();
				for (DataSourceStatus status : allDataSourceStatus) {
					if (status.isExternalDataUpdateStatus()) {
						DataSourceSyncUtils.fireObservable(status
								.getDataSource().getId(),
								DataSourceSyncUtils.Operator.UPDATE_DATA);
					}
				}
				Thread.sleep(waitTime);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException ie) {
				}
			}
		}
		// Cleared so a later start builds a new thread.
		thread = null;
	}

	public static void setWaitTime(int waitTime) {
		ExternalDSTask.waitTime = waitTime;
	}

}
