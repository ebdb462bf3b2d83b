/*
 * Keeps one observable per data source id and runs data syncs on a shared thread pool.
 * addObservable registers observers, and fireObservable sends them a DSEvent. ObserverOnPush
 * observers are also tracked in myObservers, so removePushObservers can detach them by channel id.
 * Syncs pass through manualSyncData or syncData into a FutureTask that claims the id in syncMap,
 * so only one sync per data source runs at a time. For a data source with a scheduler, the timing
 * task is paused while the manual sync is queued.
 */
package visu.platform.analyzer.model.support;

import com.techstar.framework.core.service.ServiceLocator;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

import visu.platform.analyzer.model.DataQueryEntity;
import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.dao.IDataSourceDao;
import visu.platform.analyzer.model.task.DataSourceTaskManager;
import visu.platform.analyzer.model.task.TaskStatus;
import visu.platform.analyzer.model.task.TimingTask;
import visu.platform.scheduler.ITask;

/**
 * 数据源数据同步，以及数据源变更时通知观察者。
 */
public class DataSourceSyncUtils {

    private static Logger logger = Logger.getLogger(DataSourceSyncUtils.class);

    /**
     * Holds the ids of data sources whose sync is in progress, with PRESENT as the only value
     * stored.
     */
    private static ConcurrentHashMap<String, Object> syncMap = new ConcurrentHashMap<>();
    private static final Object PRESENT = new Object();

    /**
     * The pool size is the processor count times 10, so 4 processors give 40 threads. Threads are
     * named "visu-analyzer-data-sync1", "visu-analyzer-data-sync2" and so on, and they are
     * non-daemon, so they keep the JVM running.
     */
    private static Executor executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 10, new ThreadFactory() {
        final ThreadGroup group = Thread.currentThread().getThreadGroup();
        final AtomicInteger threadNumber = new AtomicInteger(1);
        final String namePrefix = "visu-analyzer-data-sync";

        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    });


    public static class DSEvent {

        private String dsId;
        private Operator operator;

        public DSEvent(String dsId, Operator operator) {
            this.dsId = dsId;
            this.operator = operator;
        }

        public String getDsId() {
            return dsId;
        }

        public Operator getOperator() {
            return operator;
        }
    }

    public static enum Operator {
        SAVE_DS,//保存ds
        UPDATE_DS,//修改ds
        DELETE_DS, //删除ds

        SAVE_DATA,//保存数据
        UPDATE_DATA ,//更新数据

        //新增字段
        ADD_COLUMN,

        PUSH_UPDATE
    }

    private static Map<String, DSObservable> dataSourceObservables = new ConcurrentHashMap<>();

    /**
     * Synchronized together with fireObservable. The observable for an id is created on its first
     * registration, and Observable.addObserver ignores an observer that is already registered.
     */
    public static synchronized void addObservable(String dataSourceId, Observer observer) {
        DSObservable observable = dataSourceObservables.get(dataSourceId);
        if (observable == null) {
            observable = new DSObservable();
        }
        observable.addObserver(observer);
        if (observer instanceof ObserverOnPush) {
            observable.myObservers.add(observer);
        }
        dataSourceObservables.put(dataSourceId, observable);
    }

    public static synchronized void fireObservable(String dataSourceId, Operator operator) {
        // An id with no registered observer produces no event.
        DSObservable observable = dataSourceObservables.get(dataSourceId);
        if (observable != null) {
            DSEvent dsEvent = new DSEvent(dataSourceId, operator);
            observable.notifyObservers(dsEvent);
        }
    }

    public static class DSObservable extends Observable {

        Set<Observer> myObservers = new ConcurrentSkipListSet<>();

        public void notifyObservers(DSEvent event) {
            // Observable only notifies after setChanged, so without this line observers would
            // never receive the event.
            setChanged();
            super.notifyObservers(event);
        }
    }

    /**
     * 清空数据源已同步的数据后重新同步
     *
     * @param dataSourceId
     */
    public static void SyncDataByResourceUpdate(String dataSourceId) {
        // Target tables are truncated before the sync is started.
        DataSource dataSource = ModelCacheManager.getInstance().getDataSource(dataSourceId);

        clearData(dataSource);
        manualSyncData(dataSource);

    }

    public static void manualSyncData(DataSource dataSource) {
        // A data source without a scheduler is queued for sync immediately.
        if (dataSource.getScheduler() == null) {
            syncData(dataSource);
            return;
        }
        DataSourceTaskManager taskManager = (DataSourceTaskManager) ServiceLocator.getInstance().getService("dataSourceTaskManager");
        ITask task = new TimingTask(dataSource.getId(), dataSource.getScheduler());
        // A running scheduled task means no manual sync is started.
        if (taskManager.getTaskStatus(task) == TaskStatus.RUNNING) {
            return;
        }
        try {
            // syncData only submits the task to the executor, so finally removes the manual status
            // and resumes the timer once the task is queued, not when the sync ends.
            taskManager.pauseTimeTask(task);
            taskManager.addManualStatus(task.getTaskId());
            syncData(dataSource);
        } finally {
            taskManager.remvoeManualStatus(task.getTaskId());
            taskManager.resumeTimeTask(task);
        }

    }

    public static FutureTask<Boolean> getSyncTask(DataSource source) {
        FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A cheap early exit, while putIfAbsent below makes the claim atomic. Any non-null
                // result means another sync already holds the id.
                if (syncMap.containsKey(source.getId())) {
                    return false;
                }
                Object value = null;
                try {
                    value = syncMap.putIfAbsent(source.getId(), PRESENT);
                    if (value == PRESENT) {
                        return false;
                    }
                    logger.info("开始同步数据源【" + source.getCaption() + "】数据....");
                    source.loadAndProcessData();
                    // After a load that did not throw, the first-sync flag is set and persisted if
                    // it was false. Exceptions are only printed, and the call still returns true.
                    if (source.isFirstSync() == false) {
                        updateSyncFlag(source);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Only the caller that claimed the id (value still null) removes it, so a
                    // losing caller never frees another sync's claim.
                    if (value == null) {
                        syncMap.remove(source.getId());
                    }
                }
                return true;
            }
        });
        return futureTask;
    }

    public static void syncData(DataSource source) {
        System.out.println("触发数据同步 ........【" + source.getCaption() + "】");
        executor.execute(getSyncTask(source));
    }

    public static void updateSyncFlag(DataSource dataSource) {
        // Marks the source as synced in memory, persists the flag, and refreshes the cached copy.
        dataSource.setFirstSync(true);
        IDataSourceDao dataSourceDao = (IDataSourceDao) ServiceLocator.getInstance().getService("iDataSourceDao");
        dataSourceDao.updateSyncFlag(dataSource.getId());
        ModelCacheManager.getInstance().cacheDataSource(dataSource);
    }

    private static void clearData(DataSource dataSource) {
        // A data source without a connection has no tables, so nothing is truncated.
        if (dataSource.getConnection() == null) {
            return;
        }
        List<DataQueryEntity> entities = dataSource.getConnection().getRelation().getEntities();
        for (DataQueryEntity entity : entities) {
            // The target table name comes from the parent name of the entity's first column, so an
            // entity with no columns throws IndexOutOfBoundsException here.
            String sourceTable = entity.getColumns().get(0).getParentName();
            String targetTable = DSTableNameSupport.getTableName(dataSource.getId(), sourceTable);
            DataBaseOperateUtils.deleteTable(targetTable);
        }
    }

    /**
     * Scans every data source's tracked push observers and removes each match from both the
     * Observable and myObservers.
     */
    public static void removePushObservers(String channelId) {
        System.out.println("清除推送所使用的观察者，ChannelId:" + channelId);
        for (Map.Entry<String, DSObservable> entry : dataSourceObservables.entrySet()) {
            DSObservable dsObservable = entry.getValue();
            Iterator<Observer> it = dsObservable.myObservers.iterator();
            while (it.hasNext()) {
                Observer observer = it.next();
                if (observer instanceof ObserverOnPush) {
                    ObserverOnPush observerOnPush = (ObserverOnPush) observer;
                    if (observerOnPush.getChannelId().equals(channelId)) {
                        dsObservable.deleteObserver(observer);
                        it.remove();
                    }
                }
            }
        }
    }

}
