/*
 * Builds one ROLAP data cube per data source id and keeps it in a shared cube cache, so later
 * calls for the same id return the cached cube. A first request builds the measures dimension and
 * then the drill-path hierarchies and other dimensions from the model's logic columns. It then
 * adds a count measure, resolves virtual columns and finally parses any calculated-member MDX.
 * Concurrent first requests for one id are serialized on a per-id lock object, while requests for
 * different ids can build in parallel. An observer registered once per id keeps the cache in step
 * with data source events: it rebuilds on save or update of the source, evicts on delete, and
 * evicts on data changes.
 */
package visu.platform.analyzer.engineer.rolap;

import com.techstar.framework.components.cdmp.support.StringUtil;
import com.techstar.framework.components.taskmgr.helper.StringUtils;
import com.techstar.framework.core.service.ServiceLocator;
import com.techstar.framework.hessian.utils.BeanCopyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.ReentrantLock;

import visu.platform.analyzer.common.cache.helper.CubeCMHelper;
import visu.platform.analyzer.common.cache.helper.MdxCache;
import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.DataCubeLoader;
import visu.platform.analyzer.engineer.base.Dimension;
import visu.platform.analyzer.engineer.base.Formula;
import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.Query;
import visu.platform.analyzer.engineer.function.GlobalFunTable;
import visu.platform.analyzer.engineer.parser.MdxParserValidator;
import visu.platform.analyzer.engineer.parser.MdxParserValidatorImpl;
import visu.platform.analyzer.engineer.rolap.table.PhyAttribute;
import visu.platform.analyzer.engineer.rolap.table.PhyColumn;
import visu.platform.analyzer.engineer.rolap.table.PhyDimension;
import visu.platform.analyzer.engineer.rolap.table.PhyJoin;
import visu.platform.analyzer.engineer.rolap.table.PhyMeasure;
import visu.platform.analyzer.engineer.rolap.table.PhyRelation;
import visu.platform.analyzer.engineer.rolap.table.PhyTable;
import visu.platform.analyzer.engineer.rolap.table.RootPhyTable;
import visu.platform.analyzer.engineer.rolap.table.TableVisitor;
import visu.platform.analyzer.engineer.rolap.table.VirtualColumn;
import visu.platform.analyzer.engineer.rolap.table.accessor.TableAccessor;
import visu.platform.analyzer.engineer.rolap.table.accessor.TableAccessorFactory;
import visu.platform.analyzer.engineer.util.DimensionHelper;
import visu.platform.analyzer.engineer.util.MeasureHelper;
import visu.platform.analyzer.engineer.util.Util;
import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.model.CommonGroupMeta;
import visu.platform.analyzer.model.DataModel;
import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.model.DrillPath;
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.LogicColumnType;
import visu.platform.analyzer.model.RangeGroup;
import visu.platform.analyzer.model.RangeGroupItem;
import visu.platform.analyzer.model.dao.ICommonGroupMetaDao;
import visu.platform.analyzer.model.support.CommonDimensionHelper;
import visu.platform.analyzer.model.support.DataModelUtil;
import visu.platform.analyzer.model.support.DataSourceSyncUtils;
import visu.platform.analyzer.model.support.ModelCacheManager;

/**
 * DataCube加载器
 *
 */
public class RolapDataCubeLoader implements DataCubeLoader {
    /**
     * Shared cache keyed by data source id; each value is the DataCube built for that id.
     */
    private static MdxCache cubeCache = CubeCMHelper.getCubeCache();

    private static ConcurrentHashMap<String, FutureTask<DataCube>> dataCubes = new ConcurrentHashMap<>();
    /**
     * Guards every read and write of lockMaps, which is a plain HashMap and cannot take concurrent
     * access on its own.
     */
    private static ReentrantLock lock = new ReentrantLock();
    private static RolapDataCubeLoader instance = new RolapDataCubeLoader();
    /**
     * Holds one monitor object per data source id whose cube is being built; an entry exists only
     * while a build for that id may be in progress.
     */
    private static Map<String, Object> lockMaps = new HashMap<>();
    /**
     * Data source ids that already have a sync observer registered.
     */
    private static final Set<String> observedIds = ConcurrentHashMap.newKeySet();

    private RolapDataCubeLoader() {
    }

    public static DataCubeLoader getInstance() {
        return instance;
    }

    private static void removeLockObject(String dataSoruceId) {
        lock.lock();
        try {
            lockMaps.remove(dataSoruceId);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Checks the cache first without locking, then gets or creates the per-id monitor under the
     * shared lock, and checks the cache again inside the monitor. With the second check, only the
     * first of several threads racing on the same id builds the cube, and the others return the
     * cube that thread cached.
     */
    @Override
    public DataCube loadDataCube(String dataSoruceId) {

        Object obj = cubeCache.get(dataSoruceId);
        if (obj != null) {
            return (DataCube) obj;
        }
        // The monitor is looked up and created in one locked step, so two threads racing on the
        // same id always get the same object to synchronize on.
        Object lockObject = null;
        try {
            lock.lock();
            lockObject = lockMaps.get(dataSoruceId);
            if (lockObject == null) {
                lockObject = new Object();
                lockMaps.put(dataSoruceId, lockObject);
            }
        } finally {
            lock.unlock();
        }
        DataCube dataCube = null;
        synchronized (lockObject) {
            obj = cubeCache.get(dataSoruceId);
            if (obj != null) {
                // This remove holds lock, like every other access to lockMaps.
                removeLockObject(dataSoruceId);
                return (DataCube) obj;
            }
            // If createDataCube throws, nothing is cached and the monitor stays in lockMaps, so
            // the next call for this id reuses it.
            dataCube = createDataCube(dataSoruceId);
            // The cube is cached before createCalcMembers, whose MDX names this cube and looks it
            // up through loadDataCube. The observer is registered once per data source id, so a
            // source rebuilt after eviction keeps its single observer.
            cubeCache.put(dataSoruceId, dataCube);

            //添加监听
            if (observedIds.add(dataSoruceId)) {
                addObserver(dataSoruceId);
            }
            createCalcMembers(dataCube);
            // The entry can be dropped once the cube is cached, because later callers return from
            // the unlocked cache check before needing a monitor.
            removeLockObject(dataSoruceId);
            return dataCube;
        }
    }

    /**
     * 添加 Observer
     *
     * @param dataSoruceId
     */
    private void addObserver(String dataSoruceId) {
        // The anonymous observer captures the id it was registered for, and it also reads the id
        // carried by each event.
        DataSourceSyncUtils.addObservable(dataSoruceId, new Observer() {
            @Override
            public void update(Observable observable, Object arg) {
                //对状态的处理,移除cubeCache中的缓存
                if (arg instanceof DataSourceSyncUtils.DSEvent) {
                    DataSourceSyncUtils.DSEvent event = (DataSourceSyncUtils.DSEvent) arg;
                    String dataSourceId = event.getDsId();
                    DataSourceSyncUtils.Operator operator = event.getOperator();

                    // SAVE_DS and UPDATE_DS rebuild the cube fully, DELETE_DS only evicts it, and
                    // UPDATE_DATA and SAVE_DATA evict it and then reset column cardinalities.
                    switch (operator) {
                        case SAVE_DS:
                        case UPDATE_DS:
                            //清除当前Measure
                            updateMeasure(dataSoruceId);

                            // The replacement cube and its calculated members are built before the
                            // evict, so readers keep receiving the old cube until the put on the
                            // next lines swaps in the new one.
                            DataCube updatedCube = createDataCube(dataSourceId);
                            createCalcMembers(updatedCube);

                            cubeCache.evict(dataSourceId);
                            //重新放入
                            cubeCache.put(dataSourceId, updatedCube);
                            break;
                        case DELETE_DS:
                            cubeCache.evict(dataSourceId);
                            break;
                        case UPDATE_DATA:
                        case SAVE_DATA:
                            // Evicting makes the next loadDataCube for this id build a new cube.
                            cubeCache.evict(dataSourceId);
                            initTable(dataSourceId);
                            break;
                    }
                }
            }
        });
    }

    private void updateMeasure(String datasourceId) {
        // Drops the table held by this id's TableAccessor before the cube is rebuilt from it.
        TableAccessor tableAccessor = TableAccessorFactory.create(datasourceId);
        tableAccessor.removeTable();
    }

    private void initTable(String dataSourceId) {
        // Acts only on a cube already present in cubeCache under this id; when none is cached,
        // nothing changes.
        Object obj = cubeCache.get(dataSourceId);
        if (obj != null) {
            RolapDataCube cube = (RolapDataCube) obj;
            RootPhyTable rootTable = cube.getRootTable();
            // The visitor changes only PhyColumn nodes, setting each one's cardinality to
            // Integer.MIN_VALUE; table, join and relation visits return null and leave those nodes
            // untouched.
            rootTable.accept(new TableVisitor() {
                @Override
                public Object visit(PhyTable table) {
                    return null;
                }

                @Override
                public Object visit(PhyColumn column) {
                    column.setCardinality(Integer.MIN_VALUE);
                    return true;
                }

                @Override
                public Object visit(PhyJoin join) {
                    return null;
                }

                @Override
                public Object visit(PhyRelation relation) {
                    return null;
                }
            });
        }
    }

    /**
     * 创建DataCube的基础 Measure 部分
     *
     * @param dataCube
     * @return
     */
    protected RolapDimension createMeasureDimension(RolapDataCube dataCube) {
        // Produces the fixed measures skeleton: a dimension named "Measures" holding one hierarchy
        // "Measures" with a single level "MeasuresLevel" at depth 0.
        RolapDimension measureDimension = new RolapDimension();

        // The lists are handed to the dimension and the hierarchy before they are filled, so the
        // later adds show up through those objects.
        List<Hierarchy> measureHierarchys = new ArrayList<>();
        measureDimension.dimensionType(Dimension.DimensionType.MeasuresDimension)
                .cube(dataCube)
                .hierarchyList(measureHierarchys)
                .name("Measures")
                .caption("Measures")
                .visible(true);

        List<RolapLevel> measureLevels = new ArrayList<>();
        RolapHierarchy measureHierarchy = new RolapHierarchy();
        // addHierarchyOrdinal gives the measures hierarchy the cube's next hierarchy ordinal;
        // because this runs first in createDataCube, it is numbered before any other hierarchy.
        measureHierarchy.name("Measures").ordinal(dataCube.addHierarchyOrdinal()).dimension(measureDimension)
                .levels(measureLevels);
        measureHierarchys.add(measureHierarchy);

        RolapLevel measureLevel = new RolapLevel();
        measureLevel.cube(dataCube).hierarchy(measureHierarchy).name("MeasuresLevel")
                .depth(0).visible(true);
        measureLevels.add(measureLevel);
        return measureDimension;
    }

    protected DataCube createDataCube(String dataSoruceId) {
        // Order matters: the measures dimension must exist before addDimension creates measures
        // under it, and virtual columns are resolved last, after every dimension and level has
        // added its columns.
        DataSource dataSource = ModelCacheManager.getInstance().getDataSource(dataSoruceId);
        TableAccessor tableAccessor = TableAccessorFactory.create(dataSoruceId);
        RootPhyTable root = tableAccessor.getRootTable();
        List<RolapDimension> dimensions = new ArrayList<>();
        List<RolapHierarchy> rolapHieraries = new ArrayList<>();
        List<Member> rolapMeasures = new ArrayList<>();

        RolapDataCube dataCube = new RolapDataCube();
        // The empty dimension, hierarchy and measure lists are attached by reference; the helpers
        // called below fill them through the cube.
        dataCube.name(dataSoruceId).caption(dataSource.getCaption())
                .dimension(dimensions)
                .hierarchy(rolapHieraries)
                .measures(rolapMeasures).rootTable(root);

        // create measure dimension
        RolapDimension measureDimension = createMeasureDimension(dataCube);
        dimensions.add(measureDimension);

        List<Hierarchy> hierarchyList = measureDimension.getHierarchyList();
        for (Hierarchy hierarchy : hierarchyList) {
            rolapHieraries.add((RolapHierarchy) hierarchy);
        }
        // 添加default measure hierarchy
        dataCube.measuresHierarchy((RolapHierarchy) measureDimension.getHierarchy());
        // add dimension
        addDimension(dataCube, measureDimension, dataSoruceId);

        initTable(dataSoruceId);
        // generate count measure
        createCountMeasure(MeasureHelper.getMeasureLevel(measureDimension), dataCube.getMeasures(), dataCube);
        Util.resolveVirtualColumn(dataCube);
        return dataCube;
    }

    protected void addDimension(RolapDataCube dataCube, RolapDimension measureDimension, String dsId) {
        // Fills columnMap first, because createRangeHierarchy later reads join columns from it.
        // The drill paths are then assembled, and every other enabled column becomes both a
        // dimension and a measure.
        DataSource masterDs = ModelCacheManager.getInstance().getDataSource(dsId);
        DataModel model = masterDs.getModel();
        List<LogicColumn> logicColumns = model.getLogicColumns();
        loadColmnMap(logicColumns, dataCube, dsId);
        // Works on a copy so that removing drill-path columns below leaves the model's own list
        // intact; the removal depends on LogicColumn.equals matching a copy to its original.
        List<LogicColumn> logicColumnList = (List<LogicColumn>) BeanCopyUtils.copyBean(logicColumns);

        // 首先装配钻取路径
        List<DrillPath> drillPaths = model.getDrillPaths();
        // Collects the enabled columns used by drill paths; those columns feed only the drill-path
        // hierarchies and are left out of the standalone dimensions.
        List<LogicColumn> drillLogicColumn = new ArrayList();
        if (drillPaths != null && drillPaths.size() > 0) {
            for (DrillPath drillPath : drillPaths) {
                assembleDrillPath(dataCube, logicColumns, drillPath, drillLogicColumn);
            }
        }

        // 构造除去钻取路径外的其他维度,用于生成成员集(钻取路径上的维度只用于层级)
        Iterator<LogicColumn> iterator = logicColumnList.iterator();
        while (iterator.hasNext()) {
            LogicColumn next = iterator.next();
            for (LogicColumn drill : drillLogicColumn) {
                if (next.equals(drill)) {
                    iterator.remove();
                    break;
                }
            }
        }


        for (LogicColumn logicColumn : logicColumnList) {
            if (!logicColumn.isEnable())
                continue;
            // A Dimension column also gets a measure built from a "$" clone, and a Measure column
            // also gets a single-level dimension from a "$" clone; columns with any other role are
            // skipped.
            switch (logicColumn.getRole()) {
                case Dimension:
                    createDimension(dataCube, logicColumns, logicColumn);

                    LogicColumn meaLogicColumn = logicColumn.clone("$");
                    MeasureHelper.createMeasure(dataCube, measureDimension, meaLogicColumn);
                    break;
                case Measure:
                    MeasureHelper.createMeasure(dataCube, measureDimension, logicColumn);

                    LogicColumn measureLogicColumn = logicColumn.clone("$");
                    DimensionHelper.createSingleDimension(dataCube, measureLogicColumn);
                    break;
                default:
                    break;
            }
        }
    }

    protected void loadColmnMap(List<LogicColumn> logicColumns, RolapDataCube dataCube, String id) {
        // Maps each enabled column's unique name to its physical or derived Column; disabled
        // columns get no entry, so lookups for them return null.
        Map<String, Column> columnMap = dataCube.getColumnMap();
        for (LogicColumn logicColumn : logicColumns) {
            if (logicColumn.isEnable()) {
                Column phyColumn = DimensionHelper.getColumn(dataCube, logicColumn);
                columnMap.put(logicColumn.getUniqueName(), phyColumn);
            }
        }
    }

    protected void createDimension(RolapDataCube dataCube, List<LogicColumn> logicColumns, LogicColumn logicColumn) {
        // Columns of type dimension get a hierarchy whose levels come from their grouping. Other
        // columns branch on data type: Date and DateTime get date dimensions, and the rest get a
        // single-level dimension.
        if (logicColumn.getType() == LogicColumnType.dimension) {
            //创建层次结构
            RolapHierarchy rolapHierarchy = DimensionHelper.creatHierarchy(dataCube, logicColumn,
                    Dimension.DimensionType.StandardDimension);
            //创建层级结构包含的层级维度列
            createDimensionColumn(dataCube, logicColumn, rolapHierarchy);
        } else {
            switch (logicColumn.getDataType()) {
                case Date:
                    createDateDimension(dataCube, logicColumns, logicColumn, false);
                    break;
                case DateTime:
                    createDateDimension(dataCube, logicColumns, logicColumn, true);
                    break;
                default:
                    DimensionHelper.createSingleDimension(dataCube, logicColumn);
            }
        }

    }

    private void createDateDimension(RolapDataCube dataCube, List<LogicColumn> logicColumns, LogicColumn logicColumn, boolean isTime) {
        String dataSourceId = dataCube.getDataSourceId();
        // With a date drill path configured, a TimeDimension hierarchy is built from that path. It
        // passes null for the collected columns, so the path's columns still become their own
        // dimensions. Either branch is followed by createOtherDateDimension.
        if (logicColumn.getDefaultPropertiesConfig() != null
                && logicColumn.getDefaultPropertiesConfig().dateDrillPath != null) {
            RolapHierarchy hierarchy = DimensionHelper.creatHierarchy(dataCube, logicColumn,
                    Dimension.DimensionType.TimeDimension);
            DrillPath dateDrillPath = logicColumn.getDefaultPropertiesConfig().dateDrillPath;
            assembleHierarchyDrillPath(dataCube, logicColumns, dateDrillPath, hierarchy, null);
        } else {
            DimensionHelper.createDefaultDateDimension(dataCube, logicColumn, isTime);
        }
        DimensionHelper.createOtherDateDimension(dataCube, logicColumn, isTime);
    }

    /**
     * Adds levels to a hierarchy from the column's grouping. A range group takes precedence and
     * yields two levels. Without it, a group meta id is required, the meta must exist, and the
     * join column must not be calculated or an aggregation; failing any of these returns with no
     * levels added.
     */
    public void createDimensionColumn(DataCube dataCube, LogicColumn logicColumn, RolapHierarchy rolapHierarchy) {
        RolapDataCube rolapDataCube = (RolapDataCube) dataCube;

        String groupMetaId = logicColumn.getColumnGroup().getDefaultGroupMetaId();
        if (logicColumn.getColumnGroup().getRangeGroup() != null) {
            createRangeHierarchy(logicColumn, rolapHierarchy, rolapDataCube);
            return;
        }
        if (StringUtils.isEmpty(groupMetaId)) {
            return;
        }

        ICommonGroupMetaDao groupMetaDao = (ICommonGroupMetaDao) ServiceLocator.getInstance().getService("iCommonGroupMetaDao");
        CommonGroupMeta groupMeta = (CommonGroupMeta) groupMetaDao.get(groupMetaId);
        if (groupMeta == null)
            return;
        //加载分组层级
        groupMeta.initLevles();
        List<String> levelNames = groupMeta.getLevelNames();
        String joinLogic = logicColumn.getJoinLogic();
        LogicColumn joinLogicColumn = DataModelUtil.getLogicColumn(joinLogic,
                ((RolapDataCube) dataCube).getDataSourceId());
        // The join logic name must resolve in this data source; a null result fails here on
        // getType.
        LogicColumnType type = joinLogicColumn.getType();
        //非表达式,聚合类型;到物理表找,是否已存在-基础公共表有多少分组表就有多少字段
        if (type != LogicColumnType.calculated && type != LogicColumnType.aggreation) {
        } else {
            return;
        }
        //基础公共维度字段表别名
        String sortTable = null;
        TableAccessor tableAccessor = TableAccessorFactory.create(rolapDataCube.getDataSourceId());

        // Standard group metas go through the shared common-dimension table, and custom metas
        // through a table of their own; each branch then adds group levels and a final join level.
        if (!groupMeta.isCustom()) {
            //基础公共维度分组表
            PhyTable table = tableAccessor.addCommonDimension(logicColumn, joinLogicColumn);

            //拼接层级列
            createGroupLevel(rolapDataCube, levelNames, table, rolapHierarchy);

            //从 基础公共表 所在Table,找出组维度字段表别名
            PhyTable current = table;
            // Walks from the added table up through its parents; each table named
            // BI_COMMON_GROUP_VIEW overwrites sortTable, so the outermost match is the alias kept.
            while (current != null) {
                if (CommonDimensionHelper.BI_COMMON_GROUP_VIEW.equals(current.getName())) {
                    sortTable = current.getAlias();
                }
                current = current.getParent();
            }

            //快速定位分组表
            addJoinLevel(logicColumn, rolapHierarchy, rolapDataCube, sortTable, true);

        } else {
            //定制表
            PhyTable table = tableAccessor.addCustomeDimension(logicColumn, joinLogicColumn);

            //拼接层级列
            createGroupLevel(rolapDataCube, levelNames, table, rolapHierarchy);
            // For custom groups, the added table itself supplies the sort alias.
            sortTable = table.getAlias();
            addJoinLevel(logicColumn, rolapHierarchy, rolapDataCube, sortTable, false);
        }
    }

    // 两级层级: 区间分组的虚拟列, 关联列
    private void createRangeHierarchy(LogicColumn logicColumn, RolapHierarchy rolapHierarchy, RolapDataCube rolapDataCube) {
        // Adds a virtual column whose expression maps each row to a range group name as level 1.
        // Level 2 uses the joined source column taken from columnMap, so the join column must be
        // enabled and present in the model.
        String rangeFormula = getRangeFormula(logicColumn);

        TableAccessor tableAccessor = TableAccessorFactory.create(rolapDataCube.getDataSourceId());
        RootPhyTable rootTable = tableAccessor.getRootTable();
        int columnCount = rootTable.getColumnCount();
        VirtualColumn virtual = new VirtualColumn(rootTable, logicColumn.getName(), logicColumn.getName());
        // The new column takes the next bit position, and the count then grows by one: with 12
        // columns it gets position 12 and the count becomes 13.
        virtual.setBitPosition(columnCount);
        virtual.setExpress(rangeFormula);
        rootTable.addPhyColumn(virtual);
        rootTable.setColumnCount(columnCount + 1);
        RolapLevel level = new RolapLevel();
        level.column(virtual).cube(rolapDataCube).dimension(rolapHierarchy.getDimension())
                .hierarchy(rolapHierarchy).name(Util.stripBrackets(logicColumn.getUniqueName())).depth(1).visible(true).caption(logicColumn.getCaption());
        rolapHierarchy.getLevelList().add(level);

        String joinLogic = logicColumn.getJoinLogic();
        DataSource masterDs = ModelCacheManager.getInstance().getDataSource(rolapDataCube.getDataSourceId());
        DataModel model = masterDs.getModel();
        List<LogicColumn> logicColumns = model.getLogicColumns();
        LogicColumn joinLogicColumn = null;
        // Matches by unique name; if nothing matches, joinLogicColumn stays null and the caption
        // lookup below fails.
        for (LogicColumn column : logicColumns) {
            if (joinLogic.equals(column.getUniqueName())) {
                joinLogicColumn = column;
                break;
            }
        }
        Map<String, Column> columnMap = rolapDataCube.getColumnMap();
        Column column = columnMap.get(joinLogic);
        RolapLevel joinLevel = new RolapLevel();
        joinLevel.column(column).cube(rolapDataCube).dimension(rolapHierarchy.getDimension())
                .hierarchy(rolapHierarchy).name(Util.stripBrackets(joinLogic)).depth(2).visible(true).caption(joinLogicColumn.getCaption());
        rolapHierarchy.getLevelList().add(joinLevel);
    }

    /**
     * 生成表达式
     *
     * @param logicColumn
     * @return
     */
    private String getRangeFormula(LogicColumn logicColumn) {
        // Builds an if/elseif chain with one branch per group name, where item i supplies the
        // condition for name i. Names ["Low","High"] with conditions c1 and c2 give roughly "if c1
        // then 'Low' elseif c2 then 'High' end". groupItems needs at least as many entries as
        // groupNames.
        RangeGroup rangeGroup = logicColumn.getColumnGroup().getRangeGroup();
        String joinLogic = logicColumn.getJoinLogic();
        List<String> groupNames = rangeGroup.getGroupNames();
        rangeGroup.getGroupRanges();
        DataTypeEnum dataTypeEnum = rangeGroup.getDataTypeEnum();
        List<RangeGroupItem> groupItems = rangeGroup.getGroupItems();
        StringBuffer sb = new StringBuffer();
        // An empty name list or a missing or empty item list gives an empty expression instead of
        // a chain.
        if (!groupNames.isEmpty() && groupItems != null && !groupItems.isEmpty()) {

            for (int i = 0; i < groupNames.size(); i++) {
                if (i > 0) {
                    sb.append(" elseif ");
                    sb.append(groupItems.get(i).getExpress(joinLogic, dataTypeEnum));

                } else {
                    sb.append(" if ");
                    sb.append(groupItems.get(i).getExpress(joinLogic, dataTypeEnum));
                }
                sb.append(" then ");
                String groupName = groupNames.get(i);
                sb.append(" '" + groupName + "' ");

            }
            sb.append(" end ");
            return sb.toString();
        }
        return "";
    }

    /**
     * Left-pads each name with spaces up to the length of the longest: ["a","abc"] becomes ["
     * a","abc"]. The list must not be empty, since the last element is read first.
     */
    private List<String> doChangeGroupNames(List<String> groupNames) {
        List<String> list = new ArrayList<String>();
        String lastName = groupNames.get(groupNames.size() - 1);
        int len = groupNames.size();
        int maxLen = 0;
        for (String str : groupNames) {
            int cl = str.length();
            if (cl > maxLen) {
                maxLen = cl;
            }
        }
        for (String str : groupNames) {
            String name = str;
            if (str.length() < maxLen) {
                String temStr = "";
                for (int i = 0; i < maxLen - str.length(); i++) {
                    temStr = temStr + " ";
                }
                name = temStr.concat(name);
            }
            list.add(name);
        }
        return list;
    }

    /**
     * Adds the join column as the hierarchy's deepest level. The level is wrapped in a
     * PhyDimension that sorts by the group view's value-position column of the chosen alias.
     */
    private void addJoinLevel(LogicColumn logicColumn, RolapHierarchy rolapHierarchy, RolapDataCube rolapDataCube, String sortTable, boolean isCommon) {
        String joinLogic = logicColumn.getJoinLogic();
        LogicColumn joinLogicColumn = DataModelUtil.getLogicColumn(joinLogic,
                rolapDataCube.getDataSourceId());

        TableAccessor tableAccessor = TableAccessorFactory.create(rolapDataCube.getDataSourceId());

        PhyColumn phyColumn = tableAccessor.getColumnByLogic(joinLogicColumn);
        PhyDimension phyDimension = new PhyDimension(phyColumn);
        if (isCommon) {
            List<PhyColumn> columns;
            // For common groups, every PhyAttribute column of the first child table is linked both
            // ways with the dimension, so the attributes and the dimension refer to each other.
            PhyTable table = (PhyTable) phyDimension.getTable().getChildren().get(0);
            columns = table.getColumns();
            for (PhyColumn column : columns) {
                if (column instanceof PhyAttribute) {
                    PhyAttribute attribute = (PhyAttribute) column;
                    attribute.setDimension(phyDimension);
                    phyDimension.addAttribute(attribute);
                }
            }
        }

        phyDimension.setSortField(sortTable + "." + CommonDimensionHelper.GroupViewColumn.VALUE_POSITION.getLiteral());

        RolapLevel level = new RolapLevel();
        // The depth equals the number of levels already in the list; with three levels present,
        // the join level gets depth 3.
        level.column(phyDimension).cube(rolapDataCube).dimension(rolapHierarchy.getDimension())
                .hierarchy(rolapHierarchy).name(Util.stripBrackets(joinLogicColumn.getUniqueName())).depth(rolapHierarchy.getLevelList().size()).visible(true).caption(logicColumn.getCaption());
        rolapHierarchy.getLevelList().add(level);
    }

    /**
     * Takes level columns from index 2 of the group table onward, one per level name, with depths
     * from 1.
     */
    private void createGroupLevel(RolapDataCube rolapDataCube, List<String> levelNames, PhyTable table, RolapHierarchy rolapHierarchy) {
        int start = 2;
        int depth = 1;
        for (String levelName : levelNames) {
            RolapLevel level = new RolapLevel();
            level.column(table.getColumns().get(start++)).cube(rolapDataCube).dimension(rolapHierarchy.getDimension())
                    .hierarchy(rolapHierarchy).name(levelName).depth(depth++).visible(true).caption(levelName);
            rolapHierarchy.getLevelList().add(level);
            // Stops once the column at index 6 is used, so at most five levels (indices 2 to 6)
            // are added even when more names exist.
            if (start > 6) break;
        }
    }

    /**
     * The scan adopts the model's own Count measures as the cube's count measure, and the last one
     * found wins. A hidden count(*) measure is added only when no count measure is set after the
     * scan.
     */
    protected void createCountMeasure(RolapLevel measureLevel, List<Member> rolapMeasures, DataCube cube) {
        RolapDataCube rolapDataCube = (RolapDataCube) cube;
        for (Member measure : rolapMeasures) {
            if (measure instanceof RolapMeasure) {
                RolapMeasure rolapMeasure = (RolapMeasure) measure;
                if (rolapMeasure.getAggreation() == AggreationEnum.Count) {
                    RolapMeasure countMeasure = rolapMeasure;
                    rolapDataCube.countMeasure(countMeasure);
                }
            }
        }
        // 只增加一个count
        if (rolapDataCube.getCountMeasure() == null) {
            RolapMeasure countMeasure = new RolapMeasure("FACT MEASURE", measureLevel);
            // The ordinal equals the list size, which is the index the measure takes when it is
            // appended below.
            countMeasure.setOrdinal(rolapMeasures.size());
            countMeasure.visible(false);
            countMeasure.setAggreation(AggreationEnum.Count);
            PhyColumn dump = new PhyColumn(((RolapDataCube) cube).getRootTable(), "count(*)", "count(*)", DataTypeEnum.Integer);
            PhyMeasure phyMeasure = new PhyMeasure(dump, AggreationEnum.Count);
            countMeasure.setColumn(phyMeasure);
            rolapDataCube.countMeasure(countMeasure);
            // When the model has no measures at all, this hidden measure becomes the measures
            // hierarchy's default member, so the hierarchy still has one.
            if (rolapMeasures.isEmpty()) {
                RolapHierarchy measuresHierarchy = (RolapHierarchy) cube.getMeasuresHierarchy();
                measuresHierarchy.defaultMember(countMeasure);
            }
            rolapMeasures.add(countMeasure);
        }
    }

    /**
     * Resolves each path column name in order; every name must match a logic column, and disabled
     * columns are skipped. Dimension-type columns add their group levels through
     * createDimensionColumn without advancing depth, while other columns each add one level at the
     * next depth.
     */
    private void assembleHierarchyDrillPath(RolapDataCube dataCube, List<LogicColumn> logicColumns, DrillPath drillPath, RolapHierarchy hierarchy, List<LogicColumn> drillLogicColumn) {
        List<String> columnNames = drillPath.getColumns();
        if (columnNames != null && !columnNames.isEmpty()) {
            int depth = 1;
            for (String columnName : columnNames) {
                LogicColumn logicColumn = DataModelUtil.getLogicColumn(columnName, logicColumns);
                if (!logicColumn.isEnable())
                    continue;

                // A null list means the caller does not track drill columns.
                if (drillLogicColumn != null) {
                    drillLogicColumn.add(logicColumn);
                }

                if (logicColumn.getType() == LogicColumnType.dimension) {
                    createDimensionColumn(dataCube, logicColumn, hierarchy);
                } else {
                    Column phyColumn = DimensionHelper.getColumn(dataCube, logicColumn);
                    RolapLevel level = new RolapLevel();
                    level.column(phyColumn).cube(dataCube).dimension(hierarchy.getDimension())
                            .hierarchy(hierarchy).name(Util.stripBrackets(logicColumn.getUniqueName())).depth(depth++).visible(true).caption(logicColumn.getCaption());
                    hierarchy.getLevelList().add(level);
                }
            }
        }

    }

    /**
     * Each drill path gets its own standard hierarchy named and captioned after the path, and its
     * columns become that hierarchy's levels.
     */
    protected void assembleDrillPath(RolapDataCube dataCube, List<LogicColumn> logicColumns, DrillPath drillPath, List<LogicColumn> drillLogicColumn) {
        String name = drillPath.getName();
        String caption = drillPath.getCaption();
        RolapHierarchy hierarchy = DimensionHelper.createHierarchy(dataCube, name, caption, Dimension.DimensionType.StandardDimension);

        assembleHierarchyDrillPath(dataCube, logicColumns, drillPath, hierarchy, drillLogicColumn);
    }

    /**
     * Runs at most once per cube: the resolved flag is set after an empty MDX string or a
     * successful parse. A parse failure throws before the flag is set.
     */
    private void createCalcMembers(DataCube cube) {
        RolapDataCube rolapDataCube = (RolapDataCube) cube;
        if (rolapDataCube.isReslovedFormulas()) {
            return;
        }
        String queryString = rolapDataCube.getCalculateMdx();
        if (StringUtil.isEmptyOrNull(queryString)) {
            rolapDataCube.setReslovedFormulas(true);
            return;
        }
        // Each parsed formula is registered as a calculated member and its MDX member is appended
        // to the cube's measures; a null query adds nothing.
        Query query = getQuery(queryString);
        if (query != null) {
            Formula[] formulas = query.getFormulas();
            for (Formula formula : formulas) {
                rolapDataCube.addCalculateMember(formula);
                rolapDataCube.getMeasures().add(formula.getMdxMember());
            }
        }
        rolapDataCube.setReslovedFormulas(true);
    }

    /**
     * Builds a WITH clause with one measure per calculated column and stores it on the cube, where
     * createCalcMembers reads it. A column "Profit" with formula f on cube "ds1" gives "WITH
     * MEMBER [Measures].[Profit] as 'f'  SELECT FROM ds1". An empty list stores nothing.
     */
    protected void resolveCalcMembers(List<LogicColumn> calculatedColumns, DataCube cube) {
        if (calculatedColumns.size() == 0) {
            return;
        }

        StringBuilder buf = new StringBuilder(256);
        buf.append("WITH");
        for (int i = 0; i < calculatedColumns.size(); i++) {
            buf.append(" MEMBER ");
            LogicColumn calculatedColumn = calculatedColumns.get(i);
            buf.append("[");
            buf.append("Measures");
            buf.append("]");
            buf.append(".");
            buf.append("[");
            buf.append(calculatedColumn.getName());
            buf.append("]");
            buf.append(" as ");
            buf.append("'");
            buf.append(formulaToMdx(calculatedColumn.getFormula(), cube));
            buf.append("'");
            buf.append(" ");
        }
        buf.append(" SELECT FROM ").append(cube.getName());

        String queryString = buf.toString();
        // Writes the generated MDX to standard output on each call.
        System.out.println("parser calcMembers mdx: " + queryString);
        ((RolapDataCube) cube).setCalculateMdx(queryString);
    }

    /**
     * Parses with the global function table; any exception is rethrown as a RuntimeException with
     * the message "UnknownNamedSetHasBadFormula" and the original as its cause.
     */
    private Query getQuery(String s) {
        try {
            MdxParserValidator mdxParserValidatorImpl = new MdxParserValidatorImpl();
            Query query =
                    mdxParserValidatorImpl.parseInternal(s, false, GlobalFunTable.instance());
            return query;
        } catch (Exception e) {
            throw new RuntimeException("UnknownNamedSetHasBadFormula", e);
        }
    }

    /**
     * Returns the formula text as is, so the logic-column formula goes into the MDX unchanged.
     */
    private String formulaToMdx(String formula, DataCube cube) {
        String mdx = formula;

        return mdx;
    }

}
