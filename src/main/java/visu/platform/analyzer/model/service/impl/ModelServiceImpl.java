/*
 * Manages data sources: init loads every stored source into the shared ModelCacheManager and
 * starts it, and lookups then read either that cache or the DAO depending on cacheFlag. A save
 * runs in a fixed order: it fills number formats, vets connection changes against the cached copy,
 * and recomputes which logic columns are enabled. It then persists the source, stops the old
 * cached instance, and finally restarts and re-caches the source or, if it is flagged deleted,
 * evicts and stops it. cacheFlag is set only by init, so the configured value takes effect only
 * after init has run.
 */
package visu.platform.analyzer.model.service.impl;

import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.components.cdmp.support.UUIDUtil;
import com.techstar.framework.components.cdmp.support.XStreamUtils;
import com.techstar.framework.core.annotation.MethodProtoType;
import com.techstar.framework.core.annotation.PublishService;
import com.techstar.framework.core.event.BeanPostProcess;
import com.techstar.framework.core.service.ServiceLocator;
import com.techstar.framework.core.support.ConfigurationHelper;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import visu.platform.analyzer.model.DataModel;
import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.DefaultPropertiesConfig;
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.LogicColumnType;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.ParameterMetaInfo;
import visu.platform.analyzer.model.dao.IDataSourceDao;
import visu.platform.analyzer.model.query.AbstractDataQuery;
import visu.platform.analyzer.model.query.EmbeddedQuery;
import visu.platform.analyzer.model.query.support.CollectionOperateUtils;
import visu.platform.analyzer.model.service.IModelService;
import visu.platform.analyzer.model.support.DataProcessHelper;
import visu.platform.analyzer.model.support.MetaTableUtils;
import visu.platform.analyzer.model.support.ModelCacheManager;
import visu.platform.analyzer.model.task.ExternalDSTask;
import visu.platform.scheduler.ITaskManager;
import visu.platform.support.MD5CoderUtils;

@PublishService
@Component("iModelService")
@BeanPostProcess(isAsync = true)
public class ModelServiceImpl implements IModelService {
    private Logger logger = Logger.getLogger(ModelServiceImpl.class);
    @Autowired
    private IDataSourceDao iDataSourceDao;

    /**
     * Defaults to true until init reads the configuration; it chooses cache or DAO in
     * getAllDataSource and findDataSourceByID.
     */
    boolean cacheFlag = true;

    @SuppressWarnings("unchecked")
    public void init() {
        // A missing key keeps caching on. Boolean.parseBoolean gives true only for "true" in any
        // case, so a value such as "yes" turns caching off.
        String configInfo = ConfigurationHelper.getConfigInfo("ModelServiceImpl.init");
        if (null != configInfo) {
            cacheFlag = Boolean.parseBoolean(configInfo);
        }

        // With caching off, no source is cached or started here, and the external data source task
        // is not started.
        if (!cacheFlag) {
            return;
        }
        List<DataSource> allDataSource = iDataSourceDao.getAll();
        // Each source is put in the cache before its service is started.
        for (DataSource source : allDataSource) {
            ModelCacheManager.getInstance().cacheDataSource(source);
            source.startService();
        }

        // 启动外部数据源任务
        ExternalDSTask.getInstance().start();
    }

    @Override
    @MethodProtoType
    public MetaAndRows loadMetaAndData(DataSource meta, int rowNumber) {
        int previewNum = rowNumber;
        logger.debug("loadMetaAndData>>>\n" + XStreamUtils.toXML(meta));

        // The query is given its data source and display mode before loadMetaData runs.
        if (meta.getConnection().getQuery() instanceof AbstractDataQuery) {
            ((AbstractDataQuery) meta.getConnection().getQuery()).setDataSource(meta);

            ((AbstractDataQuery) meta.getConnection().getQuery()).setDisplay(true);
        }

        // With filters set, the load is not capped and only doPreview cuts the rows afterwards.
        // For example, rowNumber 50 loads up to Integer.MAX_VALUE rows, then previews 50.
        if (meta.getConnection().getFilters() != null) {
            previewNum = Integer.MAX_VALUE;
        }

        MetaAndRows query = meta.getConnection().loadMetaData(previewNum);
        query = CollectionOperateUtils.doPreview(query, rowNumber);

        CollectionOperateUtils.showMetaAndRows(query);
        return query;
    }

    @Override
    @MethodProtoType
    public String saveOrUpdateDataSource(DataSource meta) throws CDMPException {
        // runtimeValidation can throw before anything is persisted. checkDependency sets the
        // enable flags on logic columns so that they are saved with the source.
        fillFormatStr(meta);

        runtimeValidation(meta);

        checkDependency(meta);

        meta.doAfter();
        // A new source gets a UUID with its hyphens removed as its id.
        if (meta.getId() == null) {
            String uuidAsString = UUIDUtil.getUUIDAsString().replace("-", "");
            meta.setId(uuidAsString);
        }
        iDataSourceDao.saveOrUpdate(meta);
        // The running (cached) instance is stopped first, so its endpoint frees its port.
        DataSource running = ModelCacheManager.getInstance().getDataSource(meta.getId());
        // The identity check skips the stop when the cached instance is the very object being
        // saved.
        if (running != null && running != meta) {
            running.stopService();
        }

        // If MetaTableUtils.createTable fails, the DAO save has already happened but the source is
        // neither processed nor re-cached.
        if (!meta.isDeleteFlag()) {
            meta.restartService();
            try {
                MetaTableUtils.createTable(meta);
            } catch (SQLException e) {
                throw new CDMPException(e);
            }

            // For an embedded query, the data is fetched with -1 as the row count and handed to
            // processData with false.
            if (meta.getConnection() != null && meta.getConnection().getQuery() instanceof EmbeddedQuery) {
                List<MetaAndRows> query = meta.getConnection().getQuery().query(-1);

                DataProcessHelper.getInstance().processData(meta, query, false);
            }

            ModelCacheManager.getInstance().cacheDataSource(meta);
        } else {
            // A deleted source is still saved through saveOrUpdate above; here it is evicted from
            // the cache and its service is stopped.
            ModelCacheManager.getInstance().removeCache(meta);

            meta.stopService();
        }
        return meta.getId();
    }

    @Override
    @MethodProtoType
    public List<DataSource> getAllDataSource() {
        List<DataSource> allDataSource = new ArrayList<DataSource>();
        long before = System.currentTimeMillis();
        // cacheFlag decides whether the list comes from the cache or fresh from the DAO.
        if (cacheFlag) {
            allDataSource = ModelCacheManager.getInstance().getAllDataSource();
        } else {
            allDataSource = iDataSourceDao.getAll();
        }
        System.out.println("加载时间：" + (System.currentTimeMillis() - before));
        // Every returned instance is marked with "1" before it is returned; the elapsed time is
        // printed to standard output.
        for (DataSource dataSource : allDataSource) {
            dataSource.setGetAllDataSourceFlag("1");
        }
        long after = System.currentTimeMillis();
        System.out.println("ModelServiceImpl>>>getAllDataSource()执行耗时：" + (after - before) + "Millis");
        return allDataSource;
    }

    @Override
    @MethodProtoType
    public DataSource findDataSourceByID(String uid) {
        // Reads the cache first; with caching off, a source not cached is looked up in the DAO.
        DataSource cached = ModelCacheManager.getInstance().getDataSource(uid);
        // With caching on, a cache miss returns null without consulting the DAO.
        if (cached != null || cacheFlag) {
            return cached;
        }
        // This is a linear scan of every stored source; StringUtils.equals is null-safe, so a null
        // uid matches a source whose id is null.
        List<DataSource> allDataSource = iDataSourceDao.getAll();
        for (DataSource source : allDataSource) {
            if (StringUtils.equals(uid, source.getId())) {
                source.initDictionary();
                return source;
            }
        }
        return null;
    }

    @Override
    @MethodProtoType
    public List<DataModel> getBingingModels() {
        // Always reads the DAO and never the cache; each source's dictionary is initialised before
        // its model is taken, and a source with no model adds null.
        List<DataSource> all = iDataSourceDao.getAll();
        List<DataModel> dataModels = new ArrayList<DataModel>();
        for (DataSource dataSource : all) {
            dataSource.initDictionary();
            dataModels.add(dataSource.getModel());
        }
        return dataModels;
    }

    @Override
    @MethodProtoType
    public DataModel getBindingModel(String caption) {
        // Returns the first model whose caption matches exactly; caption must be non-null once any
        // source has a model.
        List<DataSource> all = iDataSourceDao.getAll();
        for (DataSource dataSource : all) {
            dataSource.initDictionary();
            DataModel model = dataSource.getModel();
            if (null != model && caption.equals(model.getCaption())) {
                return model;
            }
        }
        return null;
    }

    private void runtimeValidation(DataSource meta) throws CDMPException {

        // Only non-deleted saves that already carry an id are checked; a source that is not cached
        // is not checked either.
        if (!meta.isDeleteFlag() && StringUtils.isNotBlank(meta.getId())) {

            DataSource source = ModelCacheManager.getInstance().getDataSource(meta.getId());
            if (source == null) {
                return;
            }

            // Copies the first-sync state from the cached instance, so the incoming object does
            // not lose it.
            if (source.isFirstSync()) {
                meta.setFirstSync(true);
            }

            // The connections are compared by the MD5 of their XStream XML; identical XML means no
            // check is made.
            String newds = MD5CoderUtils.encryptMD52Str(XStreamUtils.toXML(meta.getConnection()));
            String oldds = MD5CoderUtils.encryptMD52Str(XStreamUtils.toXML(source.getConnection()));

            // 如果连接信息没变化，则直接返回
            if (oldds.equals(newds)) {
                return;
            }

            // Only messages containing "不允许" block the save. A source that is merely scheduled
            // passes, while a first-synced source with a changed connection throws.
            List<String> validition = doCheck(meta.getId());

            if (CollectionUtils.isNotEmpty(validition)) {
                String valine = Arrays.toString(validition.toArray());

                if (valine.contains("不允许")) {
                    throw new CDMPException(valine);
                }
            }

            source = null;

        }
    }

    @Override
    @MethodProtoType
    public List<String> doCheck(String id) {

        List<String> list = new ArrayList<String>();

        // A blank id yields an empty list, which lets the caller's save proceed.
        if (StringUtils.isBlank(id)) {
            return list;
        }

        // The scheduler is looked up by service name, and its task ids in the "dataSource" group
        // count as scheduled.
        ITaskManager taskManager = (ITaskManager) ServiceLocator.getInstance().getService("dataSourceTaskManager");
        List<String> readyIDs = taskManager.getTaskIdsByTaskGroupName("dataSource");

        if (readyIDs.contains(id)) {
            list.add("DataSource已在调度任务列表中是否强制修改！");
        }

        DataSource source = ModelCacheManager.getInstance().getDataSource(id);

        // A source whose first sync is done keeps its connection.
        if (source != null && source.isFirstSync()) {
            list.add("DataSource已完成首次同步，不允许修改连接信息！");
        }

        source = null;

        return list;
    }

    /**
     * Enables or disables each logic column depending on whether the columns
     * referenced by its formula exist and are enabled.
     * 
     * @param meta
     */
    public void checkDependency(DataSource meta) {
        if (meta == null || meta.getModel() == null) {
            return;
        }
        List<LogicColumn> logicColumns = meta.getModel().getLogicColumns();
        if (logicColumns == null) {
            return;
        }
        // When two columns share a unique name, the later one wins the map entry.
        Map<String, LogicColumn> uniqueMap = new HashMap<String, LogicColumn>();
        for (LogicColumn logicColumn : logicColumns) {
            uniqueMap.put(logicColumn.getUniqueName(), logicColumn);
        }

        // Every column is validated, even one already reached by recursion from an earlier column.
        for (LogicColumn logicColumn : logicColumns) {
            validationColumn(uniqueMap, logicColumn);
        }
    }

    private void validationColumn(Map<String, LogicColumn> uniqueMap, LogicColumn logicColumn) {
        // Ordinal columns are always enabled. Other columns with an empty formula keep whatever
        // enable flag they had.
        if (logicColumn.getType() != LogicColumnType.ordianl) {
            // ignore the column with formula = ""
            String formula = logicColumn.getFormula();
            if (StringUtils.isNotEmpty(formula)) {

                // Each match includes its brackets, so a formula "[sales]/[qty]" looks up the keys
                // "[sales]" and "[qty]" in uniqueMap.
                Matcher matcher = uniquePattern.matcher(formula);
                boolean hasAll = true;
                while (matcher.find()) {
                    String group = matcher.group();
                    if (!uniqueMap.containsKey(group)) {
                        // An unknown reference disables the column.
                        hasAll = false;
                        logicColumn.setEnable(false);
                        continue;
                    }
                    LogicColumn column = uniqueMap.get(group);
                    // 递归校验被引用的列
                    validationColumn(uniqueMap, column);
                    if (!column.isEnable()) {
                        hasAll = false;
                        logicColumn.setEnable(false);
                    }
                }
                // A column becomes enabled only if every reference is known and enabled; a formula
                // with no bracketed token is enabled as well.
                if (hasAll) {
                    logicColumn.setEnable(true);
                }

            }
        } else {
            logicColumn.setEnable(true);
        }
    }

    public void fillFormatStr(DataSource meta) {
        if (meta == null || meta.getModel() == null) {
            return;
        }
        List<LogicColumn> logicColumns = meta.getModel().getLogicColumns();
        // Only columns having a config, a number format and a data type get a format string filled
        // from that data type.
        for (LogicColumn logicColumn : logicColumns) {
            DefaultPropertiesConfig defaultPropertiesConfig = logicColumn.getDefaultPropertiesConfig();
            if (defaultPropertiesConfig == null) {
                continue;
            }
            if (defaultPropertiesConfig.getNumberFormat() == null || logicColumn.getDataType() == null) {
                continue;
            }
            defaultPropertiesConfig.getNumberFormat().fillFormatStr(logicColumn.getDataType());
        }
    }

    /**
     * Matches a bracketed name that starts with a letter and continues with letters, digits,
     * underscores or "|", such as "[a_b|2]".
     */
    private static Pattern uniquePattern = Pattern.compile("\\[[a-zA-Z][a-zA-Z_\\|0-9]*\\]");

    @Override
    public ParameterMetaInfo getDataSourceParam(String uid, String paraName) {
        
        // Uses the same cache-or-DAO rules as findDataSourceByID; the first parameter whose name
        // compares equal is returned.
        DataSource ds = findDataSourceByID(uid);
        for(ParameterMetaInfo info : ds.getParameterMetas()){
            if(info.getName().compareTo(paraName) == 0){
                return info;
            }
        }
        return null;
    }

    @Override
    public List<ParameterMetaInfo> getParameterMetaInfos(String uid) {
    
        // Returns the source's own parameter list as held by the source.
        DataSource ds = findDataSourceByID(uid);
        return ds.getParameterMetas();
    }
}
