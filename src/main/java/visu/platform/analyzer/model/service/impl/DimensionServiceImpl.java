/*
 * Manages custom dimensions, dimension templates, the group templates under them and the dimension
 * groups of each group, through one DAO for each kind. A group template is either custom or
 * shared. A custom template keeps its dimension groups as rows in a custom table named per data
 * source by DSTableNameSupport, with the group id in COLUMN1. A shared template keeps them through
 * the group meta DAO. Saving or deleting templates can disable the logic columns of any data
 * source whose default group template matches, and those data sources are then saved through the
 * model service. When a data source is saved with group templates, custom templates that its
 * cached earlier version referenced but the new one does not are deleted first.
 */
package visu.platform.analyzer.model.service.impl;

import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.core.annotation.MethodProtoType;
import com.techstar.framework.core.annotation.PublishService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import visu.platform.analyzer.model.ColumnGroup;
import visu.platform.analyzer.model.CommonDimension;
import visu.platform.analyzer.model.CommonDimensionGroup;
import visu.platform.analyzer.model.CommonDimensionMeta;
import visu.platform.analyzer.model.CommonGroup;
import visu.platform.analyzer.model.CommonGroupMeta;
import visu.platform.analyzer.model.CustomDimension;
import visu.platform.analyzer.model.CustomeTable;
import visu.platform.analyzer.model.DataModel;
import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.dao.ICommonDimensionMetaDao;
import visu.platform.analyzer.model.dao.ICommonGroupMetaDao;
import visu.platform.analyzer.model.dao.ICustomDimensionDao;
import visu.platform.analyzer.model.dao.ICustomeTableDao;
import visu.platform.analyzer.model.service.IDimensionService;
import visu.platform.analyzer.model.service.IModelService;
import visu.platform.analyzer.model.support.DSTableNameSupport;
import visu.platform.analyzer.model.support.DataBaseOperateUtils;
import visu.platform.analyzer.model.support.MetaTableUtils;
import visu.platform.analyzer.model.support.ModelCacheManager;

/**
 * @category 字段接口实现类
 *
 */
@PublishService
@Component("iDimensionService")
@Transactional
public class DimensionServiceImpl implements IDimensionService{

    @Autowired
    private ICustomDimensionDao iCustomDimensionDao;

    @Autowired
    private ICommonGroupMetaDao iCommonGroupMetaDao;

    @Autowired
    private ICommonDimensionMetaDao iCommonDimensionMetaDao;

    @Autowired
    private ICustomeTableDao iCustomeTableDao;

    /**
     * The model service lists all data sources for the relation and status checks and saves data
     * sources whose columns were changed.
     */
    @Autowired
    private IModelService iModelService;


    /**
     * @param dimension
     * @category 保存或更新自定义维度
     */
    @Override
    @MethodProtoType
    public String saveOrUpdateDimension(CustomDimension dimension) throws CDMPException {
        // buildDimensionInfo decides whether the dimension gets stored. On false nothing is
        // written and null is returned, so a null result means not saved.
        boolean flag=DataBaseOperateUtils.buildDimensionInfo(dimension);
        if (flag){
            // doAfter runs before the save so the DAO stores whatever it sets. The id is read only
            // after saveOrUpdate has run.
            dimension.doAfter();
            iCustomDimensionDao.saveOrUpdate(dimension);
            return dimension.getId();
        }else {
            return null;
        }

    }
    /**
     * @param id
     * @category 根据Id 查询
     */
    @Override
    @MethodProtoType
    public CustomDimension findDimensionById(String id) throws CDMPException {
        return (CustomDimension) iCustomDimensionDao.get(id);
    }

    /**
     * @category 获取所有字段
     */
    @Override
    @MethodProtoType
    public List<CustomDimension> getAllDimensions() throws CDMPException {

        return iCustomDimensionDao.getAll();
    }

    /**
     * @param metaId
     * @category 获取维度组模板
     */
    @Override
    @MethodProtoType
    public CommonGroupMeta loadGroupMeta(String metaId,String dataSourceId) {
        // An unknown metaId gives null. dataSourceId matters only for custom templates, where it
        // names the table their groups are read from.
        CommonGroupMeta meta=iCommonGroupMetaDao.get(metaId);

        if (meta==null){
            return null;
        }
        // Each group's dimension groups are replaced by the rows of the data source's custom table
        // whose COLUMN1 equals the group id.
        if (meta.isCustom()){
//            自定义维度组
            String customeTable = DSTableNameSupport.getCustomeTable(dataSourceId);
            Set<CommonGroup> commonGroups = meta.getCommonGroups();
            for(CommonGroup commonGroup:commonGroups){
                List<CommonDimensionGroup> dimensionGroups = loadCustomDimensionGroups(commonGroup.getGroupId(),customeTable);
                commonGroup.setDimensionGroups(dimensionGroups);
            }

        }else {
//            公共维度组
            Set<CommonGroup> commonGroups = meta.getCommonGroups();
            for (CommonGroup commonGroup:commonGroups){
                // Shared templates read their dimension groups from the group meta DAO and also
                // build the dictionary of their dimension template, so getDimensionMeta must not
                // be null on this path.
                List<CommonDimensionGroup> dimensionGroups=iCommonGroupMetaDao.loadDimensionGroups(commonGroup.getGroupId());
                commonGroup.setDimensionGroups(dimensionGroups);
            }
            CommonDimensionMeta dimensionMeta = meta.getDimensionMeta();
            String metaId1 = dimensionMeta.getMetaId();
            dimensionMeta.initDictionary();
        }
        // groupBeans is the form callers read; commonGroups does not travel
        meta.initDictionary();
        return meta;
    }

    /**
     * @category 查询维度组模版所有结构
     */
    @Override
    @MethodProtoType
    public List<CommonDimensionMeta> loadDimensionMetas() {
        // Every dimension template is returned with its group templates filled in. Each group gets
        // its dimension groups from the DAO, each dimension group builds its dictionary, and then
        // the group template builds its own. A template whose group template set is null is
        // returned as it is.
        List<CommonDimensionMeta> all=iCommonDimensionMetaDao.getAll();
        for(CommonDimensionMeta meta:all){
            Set<CommonDimension> commonDimensions = meta.getCommonDimensions();
            for (CommonDimension commonDimension:commonDimensions){
                String dimensionId = commonDimension.getDimensionId();
            }
            Set<CommonGroupMeta> groupMetas = meta.getGroupMetas();
            if(groupMetas!=null){
                for(CommonGroupMeta groupMeta:groupMetas){
                    String metaId = groupMeta.getMetaId();
                    Set<CommonGroup> commonGroups = groupMeta.getCommonGroups();
                    for(CommonGroup commonGroup:commonGroups){
                        String groupId = commonGroup.getGroupId();
                        List<CommonDimensionGroup> dimensionGroups=iCommonGroupMetaDao.loadDimensionGroups(groupId);
                        for (CommonDimensionGroup dimensionGroup:dimensionGroups){
                            // The dictionary of each dimension group is built with the position of
                            // the group that owns it, before the list is attached to that group.
                            dimensionGroup.initDictionary(commonGroup.getPosition());
                        }
                        commonGroup.setDimensionGroups(dimensionGroups);
                    }
                    groupMeta.initDictionary();
                }
            }
        }

        return all;
    }
    /**
     * @category 查询维度模版
     */
    @Override
    @MethodProtoType
    public List<CommonDimensionMeta> loadOnlyDimensionMetas() {
        // Templates come back as the DAO returns them. Unlike loadDimensionMetas, no dimension
        // groups are loaded and no dictionaries are built.
        List<CommonDimensionMeta> all=iCommonDimensionMetaDao.getAll();
        for(CommonDimensionMeta meta:all){
            Set<CommonGroupMeta> groupMetas = meta.getGroupMetas();
            if(groupMetas!=null){
                for(CommonGroupMeta groupMeta:groupMetas){
                    String metaId = groupMeta.getMetaId();
                }
            }
        }

        return all;
    }
    /**
     * @param groupMetas
     * @category 删除维度组
     */
    @Override
    @MethodProtoType
    public void deleteGroupMetas(List<CommonGroupMeta> groupMetas) {
        // For each template, the dimension groups of every group are deleted through the DAO
        // before the template itself. Ids that are no longer stored are skipped.
        for (CommonGroupMeta groupMeta :groupMetas){
            // a caller's copy carries no commonGroups (transient), so the stored meta is used
            groupMeta = iCommonGroupMetaDao.get(groupMeta.getMetaId());
            if (groupMeta == null) continue;
//            删除维度模板
            Set<CommonGroup> commonGroups = groupMeta.getCommonGroups();
            for(CommonGroup commonGroup:commonGroups){
                iCommonGroupMetaDao.deleteDimensionGroup(commonGroup.getGroupId());
            }
            iCommonGroupMetaDao.delete(groupMeta);
        }

    }


    /**
     * Reads the rows in tableName whose store type is DIMENSION_GROUP and whose COLUMN1 equals
     * groupId, and converts each one to a dimension group in query order. With no match the list
     * is empty.
     */
    public List<CommonDimensionGroup> loadCustomDimensionGroups(String groupId,String tableName){
        List<CustomeTable> customeTables = iCustomeTableDao.queryById(tableName, CustomeTable.StoreType.DIMENSION_GROUP, CustomeTable.Column.COLUMN1, groupId);
        List<CommonDimensionGroup> dimensionGroups=new ArrayList<>();
        for(CustomeTable customeTable:customeTables){
            CommonDimensionGroup dimensionGroup = customeTable.convert2DimensionGroup();
            dimensionGroups.add(dimensionGroup);
        }
        return dimensionGroups;
    }

    /**
     * @param metaIds
     * @param dataSourceId
     * @category 获取维度模组信息(批量)
     */

    @Override
    @MethodProtoType
    public List<CommonGroupMeta> loadGroupMetas(List<String> metaIds,String dataSourceId) {
        // Results keep the order of metaIds, and an unknown id adds a null entry instead of being
        // dropped, so the list is always the same size as metaIds.
        List<CommonGroupMeta> list=new ArrayList<>();
        for (String metaId:metaIds){
            CommonGroupMeta meta = loadGroupMeta(metaId,dataSourceId);
            list.add(meta);
        }
        return list;
    }


    /**
     * @param metas
     * @param dataSource
     * @category 保存或更新多个维度组模版
     */
    @Override
    @MethodProtoType
    public String saveOrUpdateCommonGroupMeta(List<CommonGroupMeta> metas,DataSource dataSource) throws CDMPException {
        // isHad is true only when no data source is given, and only then are shared templates and
        // their groups saved. With a data source, only custom templates are written. Custom
        // templates always need a data source, because their groups go to its custom table.
        boolean isHad=true;
        if(dataSource!=null){
            isHad=false;
            // Custom templates referenced by the cached earlier version but not by this one are
            // deleted, along with their rows, from this data source's custom table before anything
            // is saved. For example, if the old columns hold {A, B} and the new ones hold {B}, A
            // is deleted.
            Set<String> MetaIds=getDeleteGroupMetaIds(dataSource);
            if(MetaIds!=null){
                String table = DSTableNameSupport.getCustomeTable(dataSource.getId());
                deleteGroup(MetaIds,table);
            }
        }
        for(CommonGroupMeta meta:metas){
            // doAfter runs on the template before it runs on each of its groups, and the groups
            // are written before the template is saved.
            meta.doAfter();
            Set<CommonGroup> commonGroups = meta.getCommonGroups();
            for(CommonGroup commonGroup:commonGroups){
                commonGroup.doAfter();
                if (meta.isCustom()){
                    saveOrUpdateCustomeDimensionGroups(commonGroup,dataSource);
                } else {
                    if (isHad) {
                        iCommonGroupMetaDao.saveDimensionGroups(commonGroup);
                    }
                }
            }
            if (meta.isCustom()){
                iCommonGroupMetaDao.saveOrUpdate(meta);
            }else {
                if (isHad) {
                    iCommonGroupMetaDao.saveOrUpdate(meta);
                }
            }

        }
        if (dataSource!=null){
            // With a data source, the result is the id returned by saving it through the model
            // service. Otherwise the result is null.
            return  iModelService.saveOrUpdateDataSource(dataSource);
        }

        return null;
    }

    /**
     * @param metaId
     * @param dataSourceId
     * @category 删除维度组模版
     */
    @Override
    @MethodProtoType
    public void deleteCommonGroupMeta(String metaId, String dataSourceId) {
        // Only custom templates are removed. First the rows in the data source's custom table
        // whose COLUMN1 is one of the template's group ids are deleted, then the template itself.
        // Shared templates are left in place.
        CommonGroupMeta meta = iCommonGroupMetaDao.load(metaId);
//        删除该维度组Id
        if(meta.isCustom()){
            Set<CommonGroup> commonGroups = meta.getCommonGroups();
            for(CommonGroup commonGroup:commonGroups){
                String groupId = commonGroup.getGroupId();
                String table = DSTableNameSupport.getCustomeTable(dataSourceId);
                iCustomeTableDao.deleteById(table, groupId, CustomeTable.Column.COLUMN1);
            }

            iCommonGroupMetaDao.delete(meta);

        }


    }
    /**
     * Does the same removal as deleteCommonGroupMeta for each id, against one table given by the
     * caller. Ids of shared templates are skipped.
     */
    private void deleteGroup(Set<String> MetaIds,String tableName){
        for(String id:MetaIds){
            CommonGroupMeta meta = iCommonGroupMetaDao.load(id);
//        删除该维度组Id
            if(meta.isCustom()){
                Set<CommonGroup> commonGroups = meta.getCommonGroups();
                for(CommonGroup commonGroup:commonGroups){
                    String groupId = commonGroup.getGroupId();
                    iCustomeTableDao.deleteById(tableName, groupId, CustomeTable.Column.COLUMN1);
                }

                iCommonGroupMetaDao.delete(meta);

            }

        }

    }


    /**
     * @category 获取所有删除的维度组Id
     */

    private Set<String> getDeleteGroupMetaIds(DataSource dataSource){
        // The earlier state is the entry ModelCacheManager holds for this id. When no entry
        // exists, the result is null and nothing is deleted. Otherwise the result is the set
        // difference old minus new of custom group template ids. On both sides, columns with no
        // column group or with no id list are ignored.
        DataSource oldDataSource = ModelCacheManager.getInstance().getDataSource(dataSource.getId());
        if (oldDataSource==null){
            return null;
        }
        List<LogicColumn> oldLogicColumns = oldDataSource.getModel().getLogicColumns();
        List<LogicColumn> logicColumns = dataSource.getModel().getLogicColumns();
        Set<String> metaIds=new HashSet<>();
//        保存该数据源下所有的维度组Id
        for (LogicColumn logicColumn:oldLogicColumns){
            ColumnGroup columnGroup = logicColumn.getColumnGroup();
            if(columnGroup!=null){
                if (columnGroup.getCustomeGroupMetaIds()==null) continue;
                metaIds.addAll(columnGroup.getCustomeGroupMetaIds());
            }

        }
//        删除修改后数据源下所有的维度组ID记录
        for(LogicColumn logicColumn:logicColumns){
            ColumnGroup columnGroup = logicColumn.getColumnGroup();
            if(columnGroup!=null){
                if (columnGroup.getCustomeGroupMetaIds()==null) continue;
                List<String> customeGroupMetaIds = columnGroup.getCustomeGroupMetaIds();
                for(String customeGroupMetaId:customeGroupMetaIds){
                    metaIds.remove(customeGroupMetaId);
                }
            }
        }
        return metaIds;
    }

    /**
     * @param commonGroup
     * @param dataSource
     * @category 保存或更新每一个自定义的维度组模版的维度组
     */

    public String saveOrUpdateCustomeDimensionGroups(CommonGroup commonGroup,DataSource dataSource) throws CDMPException {
//        自定义页面的数据存储于数据源对应的服务器表中
        String tableName = DSTableNameSupport.getCustomeTable(dataSource.getId());
        // The table is created if it does not exist yet, before anything is deleted from it or
        // inserted into it.
        generateCustomeTable(tableName);
        List<CustomeTable> customeTables =new ArrayList<>();
        List<CommonDimensionGroup> dimensionGroups= commonGroup.getDimensionGroups();
//        将每一条维度数据转化为存储格式
        for(CommonDimensionGroup dimensionGroup:dimensionGroups){
            // Each dimension group becomes one row. Because the group's rows are deleted and then
            // inserted again, any dimension group dropped from the list also disappears from the
            // table.
            CustomeTable table = CustomeTable.convert2CustomeTable(dimensionGroup);
            customeTables.add(table);
        }
//        先删除服务器表组模版对应所有数据
        iCustomeTableDao.deleteById(tableName, commonGroup.getGroupId(), CustomeTable.Column.COLUMN1);
//        再新建数据
        iCustomeTableDao.saveOrUpdateCustomeTable(tableName,customeTables);
        return null;
    }

    /**
     * @param dimensionMetas
     * @category 保存或更新多个维度模版
     */
    @Override
    @MethodProtoType
    public String saveOrUpdateDimensionMetas(List<CommonDimensionMeta> dimensionMetas) throws CDMPException {
        for(CommonDimensionMeta dimensionMeta:dimensionMetas){
            dimensionMeta.doAfter();
            // The DAO save returns the ids of group templates it removed. Each id goes to
            // updateDataSourceStatus, which disables the logic columns that use it as their
            // default.
            List<String> delteGroups = iCommonDimensionMetaDao.saveOrUpdate(dimensionMeta);
//            更改维度下数据源属性
            for (String delteGroup:delteGroups){
                updateDataSourceStatus(delteGroup);
            }
//          设置维度组所属数据源状态
            Set<CommonGroupMeta> groupMetas = dimensionMeta.getGroupMetas();
            // Every group template of this dimension template is saved the shared way: doAfter
            // first, then the dimension groups of each group through the group meta DAO.
            for(CommonGroupMeta groupMeta:groupMetas){
                groupMeta.doAfter();
//              设置公共组依赖
                Set<CommonGroup> commonGroups = groupMeta.getCommonGroups();
                for(CommonGroup commonGroup:commonGroups){
                    commonGroup.doAfter();
                    iCommonGroupMetaDao.saveDimensionGroups(commonGroup);
                }
                // saved after the groups got their ids in doAfter, as the save cascades to them
                iCommonGroupMetaDao.saveOrUpdateMeta(groupMeta);
            }

        }
        return null;
    }

    /**
     * @param metaId
     * @category 删除维度模版
     */
    @Override
    @MethodProtoType
    public void deleteDimensioneMeta(String metaId) throws CDMPException{
        // Order matters. First, data sources that use any of the group templates are updated. Then
        // the group templates and their dimension groups are deleted. Last, the dimension template
        // itself is deleted by id.
        CommonDimensionMeta meta = (CommonDimensionMeta) iCommonDimensionMetaDao.get(metaId);
        Set<CommonGroupMeta> groupMetas = meta.getGroupMetas();
        for(CommonGroupMeta groupMeta:groupMetas){
//            判断模板组是否被使用,更新表状态
            updateDataSourceStatus(groupMeta.getMetaId());
        }
        List<CommonGroupMeta> commonGroupMetaList=new ArrayList<>();
        commonGroupMetaList.addAll(groupMetas);
//        删除维度下所有组合组
        deleteGroupMetas(commonGroupMetaList);
        iCommonDimensionMetaDao.deleteById(metaId);
    }

    /**
     * @param dimensionMetaId
     * @category 加载维度模板
     */
    @Override
    @MethodProtoType
    public CommonDimensionMeta loadDimensionMeta(String dimensionMetaId) {
        // Unknown ids give null, and the dictionary is built only when a template is found.
        CommonDimensionMeta load = (CommonDimensionMeta) iCommonDimensionMetaDao.get(dimensionMetaId);
        if (load != null) {
            load.initDictionary();
        }
        return load;
    }
    /**
     * @category 判断维度数据类型是否可修改，目前总是返回true
     */
    @Override
    @MethodProtoType
    public boolean canModifyDimensionDataType(String dimensionMetaId) {
        List<DataSource> allDataSource = iModelService.getAllDataSource();
        for (DataSource dataSource:allDataSource){
            List<LogicColumn> logicColumns = dataSource.getModel().getLogicColumns();
            for (LogicColumn logicColumn:logicColumns){
                ColumnGroup columnGroup = logicColumn.getColumnGroup();
                if (columnGroup==null){
                    continue;
                }
                String commonGroupMetaIds = columnGroup.getDefaultGroupMetaId();
            }
        }
        return true;

    }
    /**
     * @category 获取所有使用该维度组模版的数据源ID
     * @param groupMetaId
     */
    @Override
    @MethodProtoType
    public List<String> getAllRelationDataSourceByGroup(String groupMetaId) {
        // A data source's id is added once for every logic column whose default group template id
        // equals groupMetaId, so the same id can appear several times. Data sources without a
        // model are skipped. Only the default id is compared, not the custom group template ids.
        List<String> dataSourceIds=new ArrayList<>();
        List<DataSource> allDataSource = iModelService.getAllDataSource();
        for (DataSource dataSource:allDataSource){
            DataModel model = dataSource.getModel();
            if (model!=null) {
                List<LogicColumn> logicColumns = model.getLogicColumns();
                for (LogicColumn logicColumn : logicColumns) {
                    ColumnGroup columnGroup = logicColumn.getColumnGroup();
                    if (columnGroup != null) {
                        String commonGroupMetaIds = columnGroup.getDefaultGroupMetaId();
                        if (commonGroupMetaIds != null) {
                            if (commonGroupMetaIds.equals(groupMetaId)) {
                                dataSourceIds.add(dataSource.getId());
                            }
                        }
                    }
                }
            }

        }
        return dataSourceIds;

    }

    /**
     * @category 获取使用该维度模板的所有数据源ID
     * @param dimensionMetaId
     */
    @Override
    @MethodProtoType
    public List<String> getAllRelationDataSourceByDimension(String dimensionMetaId){
        List<String> dataSourceIds = new ArrayList<>();
        // Unknown dimension templates give null. Otherwise the result joins the data source ids of
        // each of its group templates, with duplicates kept.
        CommonDimensionMeta meta = (CommonDimensionMeta) iCommonDimensionMetaDao.get( dimensionMetaId );
        if(meta == null){
            return null;
        }
        Set<CommonGroupMeta> groupMetas = meta.getGroupMetas();
        for(CommonGroupMeta groupMeta : groupMetas){
            List<String> allRelationDataSourceByGroup = getAllRelationDataSourceByGroup( groupMeta.getMetaId() );
            dataSourceIds.addAll( allRelationDataSourceByGroup );
        }

        return dataSourceIds;
    }

    /**
     * @category 更新数据源状态
     * @param deleteGroupMetaId
     */
    public void updateDataSourceStatus(String deleteGroupMetaId) throws CDMPException{
        List<String> dataSourceIds=new ArrayList<>();
        List<DataSource> allDataSource = iModelService.getAllDataSource();
        // Every logic column whose default group template id equals the given id is disabled. Each
        // data source with at least one such column is then saved once through the model service.
        for (DataSource dataSource:allDataSource){
            boolean needUpdate=false;
            DataModel model = dataSource.getModel();
            if (model!=null) {
                List<LogicColumn> logicColumns = model.getLogicColumns();
                for (LogicColumn logicColumn : logicColumns) {
                    ColumnGroup columnGroup = logicColumn.getColumnGroup();
                    if (columnGroup != null) {
                        String commonGroupMetaIds = columnGroup.getDefaultGroupMetaId();
                        if (commonGroupMetaIds != null) {
                            if (commonGroupMetaIds.equals(deleteGroupMetaId)) {
                                logicColumn.setEnable(false);
                                needUpdate=true;
                            }
                        }
                    }
                }
            }
            if (needUpdate){
                iModelService.saveOrUpdateDataSource(dataSource);
            }
        }

    }
    /**
     * synchronized, so callers on this instance check and create tables one at a time and two of
     * them cannot both find a table missing and both create it.
     */
    private  synchronized void generateCustomeTable(String tableName){
        boolean dbExist=MetaTableUtils.isTableExist(tableName);
        if(!dbExist){
            iCustomeTableDao.createCustomeTable(tableName);
            MetaTableUtils.putToCache(tableName);
        }

    }
}
