/*
 * Starts data synchronisation for data sources and reports its progress as TaskStatus ordinals. An
 * id with the "Mutil_" prefix is a composite: its master and each slave are synced through
 * recursive calls, and the composite's sync flag is updated once all of them are complete. A plain
 * id triggers a non-forced sync only when its status is not started or not initialised, then
 * reports the status read again. Status comes from the cached source: a first-synced source is
 * complete, one without a scheduler is uninitialised, and otherwise the task manager decides.
 */
package visu.platform.analyzer.model.service.impl;

import com.techstar.framework.components.taskmgr.helper.StringUtils;
import com.techstar.framework.core.annotation.MethodProtoType;
import com.techstar.framework.core.annotation.PublishService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.DataSourceRelation;
import visu.platform.analyzer.model.MutilDataSource;
import visu.platform.analyzer.model.service.IModelService;
import visu.platform.analyzer.model.service.INotifyService;
import visu.platform.analyzer.model.support.DataSourceSyncUtils;
import visu.platform.analyzer.model.support.ModelCacheManager;
import visu.platform.analyzer.model.task.DataSourceTaskManager;
import visu.platform.analyzer.model.task.TaskStatus;
import visu.platform.analyzer.model.task.TimingTask;
import visu.platform.scheduler.ITask;

@PublishService
@Component("iNotifyService")
public class NotifyServiceImpl implements INotifyService {

    @Autowired
    private IModelService iModelService;

    @Autowired
    private DataSourceTaskManager taskManager;

    @Override
    public int notifyDataSync(String dataSourceId) {
        // Ids with the "Mutil_" prefix name a composite source held in the cache.
        if (dataSourceId.startsWith("Mutil_")) {
            MutilDataSource mutilDataSource = ModelCacheManager.getInstance().getMutilDataSource(dataSourceId);
            boolean syncComplete = true;
            String masterDsId = mutilDataSource.getMasterDsId();
            // The recursive call returns an ordinal, which TaskStatus.values() maps back to the
            // enum.
            int oridial = notifyDataSync(masterDsId);
            TaskStatus status = TaskStatus.values()[oridial];
            if (status != TaskStatus.COMPLETE) {
                syncComplete = false;
            }
            List<DataSourceRelation> dataSourceRelations = mutilDataSource.getDataSourceRelations();
            // Any slave that is not COMPLETE clears syncComplete, but the slaves do not change the
            // returned value.
            for (DataSourceRelation dataSourceRelation : dataSourceRelations) {
                int childOridial = notifyDataSync(dataSourceRelation.getSlaveDsId());
                TaskStatus childStatus = TaskStatus.values()[childOridial];
                if (childStatus != TaskStatus.COMPLETE) {
                    syncComplete = false;
                }
            }
            // The flag is updated on the cached source stored under the composite id itself.
            if (syncComplete) {
                DataSource dataSource = ModelCacheManager.getInstance().getDataSource(dataSourceId);
                DataSourceSyncUtils.updateSyncFlag(dataSource);
            }
            // The status computed here is discarded. The method returns the master's status, so a
            // COMPLETE master with an unfinished slave still yields COMPLETE's ordinal.
            getDataFirstSyncStatus(dataSourceId);
            return status.ordinal();
        } else {
            TaskStatus dataFirstSyncStatus = getDataFirstSyncStatus(dataSourceId);
            // Only NOTSTART and NOINIT trigger a sync, and it is not forced; the status is read
            // again so that the caller sees the state after the trigger.
            if(dataFirstSyncStatus == TaskStatus.NOTSTART || dataFirstSyncStatus == TaskStatus.NOINIT){
                notifyDataSync(dataSourceId, false);
            }
            TaskStatus status = getDataFirstSyncStatus(dataSourceId);
            return status.ordinal();
        }
    }

    @Override
    @MethodProtoType
    public boolean notifyDataSync(String dataSourceId, boolean forceSync) {

        // An empty id triggers a manual sync of every data source that getAllDataSource returns,
        // and the method then returns true.
        if (StringUtils.isEmpty(dataSourceId)) {
            List<DataSource> allDataSource = iModelService.getAllDataSource();
            for (DataSource dataSource : allDataSource) {
                DataSourceSyncUtils.manualSyncData(dataSource);
            }
        } else {
            DataSource dataSource = ModelCacheManager.getInstance().getDataSource(dataSourceId);

            // Without force, a source that has already synced once is skipped and the method
            // returns false.
            if (!forceSync && dataSource != null && dataSource.isFirstSync())
                // 已同步过且非强制则不进行同步
                return false;

            // An unknown id syncs nothing but still returns true.
            if (dataSource != null)
                DataSourceSyncUtils.manualSyncData(dataSource);
        }

        return true;
    }

    @Override
    @MethodProtoType
    public TaskStatus getDataFirstSyncStatus(String dataSourceId) {
        // The source must be in the cache, because the result of the lookup is dereferenced
        // directly.
        DataSource source = ModelCacheManager.getInstance().getDataSource(dataSourceId);

        if (source.isFirstSync()) {
            return TaskStatus.COMPLETE;
        }

        if (null == source.getScheduler()) {
            return TaskStatus.NOINIT;
        }

        // A TimingTask built from the id and the scheduler identifies the task whose status the
        // task manager reports.
        ITask task = new TimingTask(source.getId(), source.getScheduler());
        TaskStatus taskStatus = taskManager.getTaskStatus(task);

        return taskStatus;
    }

}
