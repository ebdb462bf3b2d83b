/*
 * Holds the runtime state of one page request: the screen, its work cells, parameter values, three
 * dependency resolvers and the bookkeeping for one execution round. Change methods update cells
 * and record which cells must rerun in a pending field (applyParamWorkCells,
 * changeFilterOnWorkcells, changedWorkCells or appendedWorkCell). The matching fire method then
 * sets the expected count, zeroes the finished counter and passes those cells to FireCommandUitl.
 * Each finished cell comes back through fireFinishEvent, and waitUnitAnalyzerFinished polls until
 * the two counters match. accept must run after the screen or the cell list changes, because it
 * rebuilds the resolvers that the later dependency lookups query.
 */
package visu.platform.analyzer.page.revelation;

import com.techstar.framework.components.cdmp.support.BeanCopyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.analyzer.common.cache.helper.CubeCMHelper;
import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.model.support.ParameterProvider;
import visu.platform.analyzer.page.meta.Filter;
import visu.platform.analyzer.page.meta.FilterIntelScopeEnum;
import visu.platform.analyzer.page.meta.VSDataRelations;
import visu.platform.analyzer.page.meta.VSOperation;
import visu.platform.analyzer.page.meta.VSScreen;
import visu.platform.analyzer.page.meta.VSWorkCell;
import visu.platform.analyzer.page.meta.VSWorkCellDto;
import visu.platform.analyzer.page.meta.VSWorkCellRunningPlugin;
import visu.platform.analyzer.page.meta.ValueCalculator;
import visu.platform.analyzer.page.meta.ValueEvaluator;
import visu.platform.analyzer.page.meta.cal.ConstantCalculator;
import visu.platform.analyzer.page.meta.filter.SelectItemFilter;
import visu.platform.analyzer.page.meta.runningplugin.RunningPluginVisitor;
import visu.platform.analyzer.page.meta.runningplugin.RunningPluginVisitorImpl;
import visu.platform.analyzer.page.response.VSResponse;
import visu.platform.analyzer.page.revelation.command.CompoundGroupsSelect;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.provider.DefaultMetaVisitor;
import visu.platform.analyzer.page.revelation.provider.FireCommandImpl;
import visu.platform.analyzer.page.revelation.provider.FireCommandUitl;
import visu.platform.analyzer.page.revelation.provider.ParamValueEvaluator;

/**
 * 页面运行时上下文
 */
public class PageContext {
    /**
     * changeScreen matches any property name that ends with this suffix, not only an exact match.
     */
    static String PROP_REFRESH = "refreshData";

    /**运行时ID*/

    String reqId;

    /**页面ID*/
    String vsScreenId;

    /**当前页面对象*/
    public VSScreen screen;

    /**页面配置*/
    Map<String,Object> screenConfig  = new HashMap<String, Object>();

    Map<String,Object> params=new HashMap<String, Object>();
    /**页面包含的组件的运行时数据*/
    public List<VSWorkCell> workCells;

    boolean isRefresh;
    /**
     * 页面使用到的DataSource
     */
    List<String> dataSourceIds;


    /**
     * Two-way lookup kept in one map: each cell puts runtimeId→cellID and cellID→runtimeId, so get
     * on either id returns the other one.
     */
    Map<String,String> cell2Runtime=new HashMap<String, String>();
   /**
    * Used only by fireUnRegisterScreen to drop this context from its manager; transient keeps it
    * out of Java serialization.
    */
   transient PageContextManager builder;
    //具体处理对象
    PageFilterDependcyResolver filterResolver;
    PageOperationDependcyResolver operationResolver;
    PageParameterDependcyResolver parameterResolver;

    /**
     * Collects the screen's parameters and the cells that use them; changeParameter visits the
     * screen again so that lookups by parameter name see the new value.
     */
    MetaVisitor visitor;



    IFireCommand iFire;

    WorkCellExecuteListener listener;

    /**
     * Records the last filter passed to changeFilter(Filter, String).
     */
    Filter changedFilter;

    VSWorkCell appendedWorkCell;
    /**
     * Cells to rerun after changeWorkCell or changeRunningPlugin; read by fireChangeWorkCell.
     */
    List<VSWorkCell> changedWorkCells;

    /**
     * Cells to rerun after a filter or member-selection change; null or empty means
     * fireChangeFilter runs nothing.
     */
    public List<VSWorkCell> changeFilterOnWorkcells;
    // 保存本次分析执行的结果
    List<VSResponse> currentResult;
    /**
     * Expected number of finishing cells for the current round; isFinished compares finished
     * against it.
     */
    int executeAbleWorkCell;
    int finished = 0;
    List<VSOperation> operations;
    //参数的映射关系参数名称->value
    Map<String,Object> paramName2Value=new HashMap<String, Object>();
    //参数的映射关系参数名称->DataType
    Map<String ,DataTypeEnum> paramName2Type=new HashMap<String, DataTypeEnum>();


    /**
     * Cells to rerun after changeParameter; fireChangeParameter leaves it in place, so calling it
     * again reruns the same cells.
     */
    List<VSWorkCell> applyParamWorkCells;

    /**
     * Single-permit semaphore handed out through getSemaphore.
     */
    Semaphore semaphore =new Semaphore(1);


    /**
     * Created on the first getEvaluator call from paramName2Value.
     */
    ValueEvaluator evaluator;

    /**
     * Starts with an empty cell list and no resolvers; setScreen must run before any change method
     * that queries the resolvers.
     */
    public PageContext(String reqId, PageContextManager bulder) {
        this.reqId = reqId;
        //初始化参数依赖解析对象
        visitor = new DefaultMetaVisitor();
        iFire = new FireCommandImpl();
        this.builder = bulder;
        isRefresh = false;
        dataSourceIds = new ArrayList<String>();
        currentResult = new ArrayList<VSResponse>();
        workCells = new ArrayList<VSWorkCell>();
        /**设置一个默认的监听器*/
        listener = new WorkCellExecuteListener() {
            // The default listener stores each result and counts it. A listener installed through
            // setListener replaces this, so finished no longer advances unless the new listener
            // does the same.
            public void processFinishEvent(VSResponse resutl) {
                currentResult.add(resutl);
                finished++;
            }
        };
    }

    public void fireFinishEvent(VSResponse  responses ){
        listener.processFinishEvent(responses);
    }


    /**
     * A null screen is ignored and the previous screen stays.
     */
    public void setScreen(VSScreen screen) {
        if (screen == null)
            return;
        this.screen = screen;
        //设置初始值
        this.vsScreenId = screen.getScreenId();

        this.workCells = screen.getWorkCells();

        // A screen with no cells stops here, so operations, the resolvers and the parameter maps
        // keep whatever they held before.
        if (workCells == null) {
            workCells = new ArrayList<VSWorkCell>();
            return;
        }

        // Each cell is registered under both of its ids. dataSourceIds is never cleared, so
        // calling setScreen again (for example through appendVSOperations) appends the same ids
        // again.
        for (VSWorkCell workCell : workCells) {
            cell2Runtime.put(workCell.getRuntimeId(), workCell.getCellID());
            cell2Runtime.put(workCell.getCellID(), workCell.getRuntimeId());
            dataSourceIds.add(workCell.getMainDatasourceId());
        }
        operations = screen.getOperations();
        // The visitor and resolvers are built before fillParameters, and the filled maps are then
        // registered with ParameterProvider as defaults.
        accept(visitor);
        //填充参数的值
        this.screen.fillParameters(paramName2Value,paramName2Type);
        //初始化默认参数（将默认值填入）
        ParameterProvider.getInstance().addAll(paramName2Value,paramName2Type);
    }

    /**
     * Runs setScreen again so the new operations reach the operation resolver.
     */
    public void appendVSOperations(List<VSOperation> operations) {
        screen.appendOperations(operations);
        setScreen(screen);
    }

    /**
     * 访问页面并重建各依赖解析对象
     *
     * @param visitor
     */
    public void accept(MetaVisitor visitor) {
        // The passed visitor does the visiting, but the parameter resolver is always built with
        // this context's own visitor.
        visitor.visit(screen);
        //初始化参数依赖解析对象
        filterResolver = new PageFilterDependcyResolver(workCells);
        operationResolver = new PageOperationDependcyResolver(this.screen);
        parameterResolver = new PageParameterDependcyResolver(this.screen, this.visitor);
    }

    //增加组件的操作
    public void appendWorkCell(VSWorkCell workCell) {
        // The cell is added to the list and both id maps, the resolvers are rebuilt, then its
        // grand-total rule is applied; fireAppendWorkCell reruns only this cell.
        appendedWorkCell = workCell;
        workCells.add(workCell);
        cell2Runtime.put(workCell.getRuntimeId(), workCell.getCellID());
        cell2Runtime.put(workCell.getCellID(), workCell.getRuntimeId());
        accept(visitor);
        processGrandForAppendWorkCell(workCell);
    }


    //主要用于维度选项值的保存.是否还有其他参数值的更新
    public void changeParameter(String param, Object value, DataTypeEnum type) {
        // The value is stored in the local map and in the screen, then the visitor sees the
        // updated screen.
        paramName2Value.put(param, value);
        screen.putParameter(param, value, type);
        visitor.visit(screen);
        //删除相应的缓存

        if (ParameterProvider.getInstance().isDataSourceParameter(param)) {
          //如果参数是dataSource   删除缓存
             String dsId=ParameterProvider.getInstance().getDataSourceId(param);
            //刷新数据源
            List<String> workCellIds = visitor.findWorkCellByParamName(param);
            // For a data-source parameter, the data source's cube cache entry is evicted only when
            // at least one cell uses the parameter.
            List<VSWorkCell> workcells = findVSWorkCells(workCellIds);
            applyParamWorkCells = workcells;
            if (CollectionUtils.isNotEmpty(applyParamWorkCells))
                CubeCMHelper.getCubeCache().evict(dsId) ;
        }

        // When the screen has parameters, each cell using this one gets the value as a constant.
        // This replaces the list set in the data-source branch above.
        if (CollectionUtils.isNotEmpty(visitor.getParameters())) {
            //查找所包含参数的组件
            List<String> cellids = visitor.findWorkCellByParamName(param);
            //组件的service需要执行
            if (CollectionUtils.isNotEmpty(cellids)) {
                List<VSWorkCell> changedWorkCells = new ArrayList<VSWorkCell>();
                for (String cellid : cellids) {
                    VSWorkCell workCell = this.findVSWorkCell(cellid);
                    //参数修改，下图组件的参数值
                    ValueCalculator calValue = new ConstantCalculator(value);
                    workCell.applyParameter(param, calValue);
                    changedWorkCells.add(workCell);
                }
                applyParamWorkCells = changedWorkCells;
            }
        }
    }

    public void changeScreen(String propName, Object propValue) {
        if(propName.endsWith(PROP_REFRESH)){
            // The value must be a Boolean; it is unboxed into isRefresh.
            isRefresh=(Boolean)propValue;
        }
    }

    /**
     * The cell is matched by runtime id. The replacement is appended, so it moves to the end of
     * workCells, and the loop stops after the first match.
     */
    public void changeWorkCell(VSWorkCell cell) {
        VSWorkCell vCell = null;
        for (int index = 0; index < this.workCells.size(); index++) {
            vCell = workCells.get(index);
            if (vCell.getRuntimeId().compareTo(cell.getRuntimeId()) != 0)
                continue;
            this.workCells.remove(vCell);
            this.workCells.add(cell);
            // Reset to null so that, if processChangedWorkCell returns early, the branch below
            // queues only the new cell.
            changedWorkCells=null;
            // Resolvers are rebuilt first so that dependency lookups see the replaced cell.
            accept(visitor);
            //判断总排行是否有改变    如果有改变那么所有的度量都会变化
            processChangedGrand(vCell,cell);
            processChangedWorkCell(vCell,cell);
            //获取本次变换所影响到的组件
            if (changedWorkCells == null) {
                List<VSWorkCell> workCells = new ArrayList<VSWorkCell>();
                workCells.add(cell);
                changedWorkCells = workCells;
            } else {
                changedWorkCells.add(cell);
            }
            break;
        }
    }


    /**
     * Acts only when the new cell shows a row, column or sub total. The old cell's rule is then
     * read, and a different rule is pushed to all of the new cell's totals.
     */
    public void processChangedGrand(VSWorkCell oldWorkCell,VSWorkCell newWorkCell ){
         RunningPluginVisitor newRunningPlugin=    new RunningPluginVisitorImpl();
         newWorkCell.accpet(newRunningPlugin);
         if(newRunningPlugin.isShowColumnGrandTotal()||
            newRunningPlugin.isShowRowGrandTotal()||
                  newRunningPlugin.isShowSubTotal()){
             RunningPluginVisitor  runningPlugin=new RunningPluginVisitorImpl();
             oldWorkCell.accpet(runningPlugin);
             if(runningPlugin.getGrandRule()!=newRunningPlugin.getGrandRule())
                 newWorkCell.settingAllGrandRule(newRunningPlugin.getGrandRule());
         }

    }

    /**
     * When the cell shows any total, the rule its plugins report is applied to all of its totals.
     */
    public void processGrandForAppendWorkCell(VSWorkCell  workCell){
        RunningPluginVisitor newRunningPlugin= new RunningPluginVisitorImpl();
        workCell.accpet(newRunningPlugin);
        if(newRunningPlugin.isShowColumnGrandTotal()||
                newRunningPlugin.isShowRowGrandTotal()||
                newRunningPlugin.isShowSubTotal()){
              workCell.settingAllGrandRule(newRunningPlugin.getGrandRule());
        }
    }

    /**
     * Dependent cells on the same data source gain filters the new cell added beyond the old one;
     * dependent cells lose those the old one had beyond the new. The source cell is skipped.
     */
    public void processChangedWorkCell(VSWorkCell oldWorkCell,VSWorkCell  newWorkCell){
         //获取所有依赖于操作对象的组件
         List<VSWorkCellDto> cellDtos= operationResolver.findDependencyByWorkCell(newWorkCell.getCellID());
         // With no dependents, changedWorkCells is left as the caller set it.
         if(cellDtos==null) return;
         List<VSWorkCell> cells = new ArrayList<VSWorkCell>();


            // Removals are checked only when nothing was added. A change that both adds and drops
            // filters applies just the additions.
            List<Filter> newFilters=   oldWorkCell.incrementFilter(newWorkCell);
           if(CollectionUtils.isNotEmpty(newFilters)){ //表示增强的操作
                //遍历所有组件
               for (VSWorkCellDto dto : cellDtos) {
                   // The source cell is skipped here; changeWorkCell queues it afterwards.
                   if (dto.getCellID().equals(newWorkCell.getCellID())) continue;
                   VSWorkCell dependWorkCell = findVSWorkCell(dto.getCellID());
                   // Only a dependent cell on the same data source takes the filters, as in
                   // selectMembers.
                   if(dependWorkCell==null || !dependWorkCell.getMainDatasourceId().equals(newWorkCell.getMainDatasourceId())) continue;
                   for(Filter newFilter : newFilters){
                           // Filters are matched by formula: an existing one is replaced and a
                           // missing one is added.
                           Filter oldFilter=dependWorkCell.findFilterByFormula(newFilter.getFormula());
                           if(oldFilter==null){
                               dependWorkCell.addFilter(newFilter);
                           }else{
                               dependWorkCell.changeFilter(newFilter);
                           }
                   }
                   cells.add(dependWorkCell);
               }
           } else{ // 表示是否为减少操作
               // Unlike the addition branch, removals reach every dependent cell found, whatever
               // its data source.
               List<Filter> removedFilters=newWorkCell.incrementFilter(oldWorkCell);
               if (CollectionUtils.isNotEmpty(removedFilters)) {
                    for (VSWorkCellDto dto : cellDtos) {
                        if (dto.getCellID().equals(newWorkCell.getCellID())) continue;
                        VSWorkCell dependWorkCell = findVSWorkCell(dto.getCellID());
                        if(dependWorkCell!=null) {
                            for (Filter removedFilter : removedFilters) {
                                dependWorkCell.removeFilter(removedFilter);
                            }
                            cells.add(dependWorkCell);
                        }
                    }
               }
           }
        this.changedWorkCells = cells;
    }




    /**
     * An unknown runtime id clears the pending list, so fireChangeFilter runs nothing.
     */
    public void changeFilter(Filter filter, String cellRuntimeId) {
        changedFilter = filter;
        VSWorkCell cell = findVSWorkCell(cellRuntimeId);
        if (cell == null) { changeFilterOnWorkcells = null; return; }
        changeFilter(cell, filter);
        // The resolver returns cell ids, which cell2Runtime turns into runtime ids before the
        // lookup.
        List<String> dependOn = filterResolver.findDependcyByFilter(cell.getCellID(), filter.getFormula());
        List<VSWorkCell> cells = new ArrayList<VSWorkCell>();
        if (dependOn != null)
            for (String cellId : dependOn) {
                VSWorkCell dependWorkCell = findVSWorkCell(cell2Runtime.get(cellId));
                if (dependWorkCell != null) {
                    if (dependWorkCell.findFilterByFormula(filter.getFormula()) == null)
                        dependWorkCell.addFilter(filter);
                    else
                        dependWorkCell.changeFilter(filter);

                    // The source cell is skipped here and appended once after the loop, so it is
                    // queued last.
                    if (dependWorkCell.getRuntimeId().compareTo(cellRuntimeId) != 0) {
                        cells.add(dependWorkCell);
                    }
                }
            }
        cells.add(cell);//过滤本次操作组件的分析
        changeFilterOnWorkcells = cells;
    }

    /**
     * 维度过滤器改变
     *
     * @param cell
     * @param filter
     */
    public void changeFilter(VSWorkCell cell, Filter filter) {
        // The resolvers are rebuilt only when a filter with the same id already existed and its
        // scope changed. A new filter, or one whose scope stays the same, leaves them as they are.
        Filter filterexist = cell.findFilter(filter.getId());
        cell.changeFilter(filter);
        if (filterexist != null && filterexist.getFilterScope() != filter.getFilterScope()) {
            accept(visitor);
        }
    }

    /**
     * 清空轴上指定维度的动态过滤器
     * @param formulas 需要清空过滤器的公式
     * @param cellRuntimeId 源组件的运行时id
     */
    public void selectAllMembers(List<String> formulas , String cellRuntimeId) {
         // An unknown runtime id clears the pending list.
         VSWorkCell runcell = findVSWorkCell(cellRuntimeId);
         if (runcell == null) { changeFilterOnWorkcells = null; return; }
         //查找依赖组件
        List<VSWorkCellDto> cellDtos = operationResolver.findDependencyByWorkCell(runcell.getCellID());
        List<VSWorkCell> cells = new ArrayList<VSWorkCell>();
        // Each dependent cell drops its dynamic filter for each formula, and it is queued even if
        // it had no filters; the source cell is not queued.
        for (VSWorkCellDto dto : cellDtos) {
            VSWorkCell cell = findVSWorkCell(dto.getCellID());
            if (cell.getCellID().equals(runcell.getCellID())) continue;
            //清空依赖组件
            if(CollectionUtils.isNotEmpty(cell.getFilters())){
                for (String formula : formulas) {
                    cell.removeDynmicFilter(formula);
                }
            }
            cells.add(cell);
        }
        changeFilterOnWorkcells = cells;
    }

    public void selectMembers(SelectItemFilter filter, String cellRuntimeId) {
        VSWorkCell runcell = findVSWorkCell(cellRuntimeId);
        if (runcell == null) { changeFilterOnWorkcells = null; return; }
        List<VSWorkCellDto> cellDtos = operationResolver.findDependencyByWorkCell(runcell.getCellID());
        if (cellDtos != null) {
            // The filters are built once and shared by every same-source dependent cell.
            List<Filter> genFilters = filter.buildFilters();
            List<VSWorkCell> cells = new ArrayList<VSWorkCell>();
            for (VSWorkCellDto dto : cellDtos) {
                VSWorkCell cell = findVSWorkCell(dto.getCellID());
                if (cell.getCellID().equals(runcell.getCellID())) continue;
                // For a cell on the same source, only the session filter whose id matches the
                // first generated filter is removed. Then each generated filter is replaced by id
                // or added. Example: generated ids A and B, cell holds A, so A is changed and B is
                // added.
                if (cell.getMainDatasourceId().equals(runcell.getMainDatasourceId())) {


                    //有可能有多个过滤器
                    removeSessionFilter(cell, genFilters.get(0));
                    //同一个数据源依赖的操作,直接加上过滤器就可以了;
                    for (Filter genFilter : genFilters) {
                        if (cell.findFilter(genFilter.getId()) == null)
                            cell.addFilter(genFilter);
                        else
                            cell.changeFilter(genFilter);
                    }
                } else {
                    //非同一数据源
                    //1.拿到datarelation
                    VSDataRelations relations = operationResolver.findDataRelation(runcell.getCellID(),cell.getCellID());
                    //只有关联关系存在时才处理过滤器
                    if (relations != null && !CollectionUtils.isEmpty(relations.getRels())) {
                        //2.遍历复制的过滤器
                        List<Filter> copyFilters = (List<Filter>)BeanCopyUtils.copyBean(genFilters);
                        for (Filter genFilter : copyFilters) {
                            String formula = genFilter.getFormula();
                            //找到相关联的轴上的字段
                            relations.getRelField(runcell.getCellID(), formula, cell.getCellID());
                        }
                    }

                }
                // Every dependent cell is queued, whether or not it is on the same data source.
                cells.add(cell);
            }
            changeFilterOnWorkcells = cells;
        }

    }

    /**
     * A non-empty target list limits the dependency lookup to those targets; otherwise all
     * dependents are used.
     */
    public void compoundGroup(CompoundGroupsSelect select, String cellRuntimeId) {
        VSWorkCell runcell = findVSWorkCell(cellRuntimeId);
        if (runcell == null) return;
        List<String> targetElements = select.getTargetElements();
        List<VSWorkCellDto> cellDtos = null;
        if(targetElements!=null && targetElements.size()>0){
            //源组件存在目标组件的情况
            cellDtos = operationResolver.findDependencyByWorkCell(runcell.getCellID(), targetElements);
        }else{
            //源组件不存在目标组件,那么同步所有组件
            cellDtos = operationResolver.findDependencyByWorkCell(runcell.getCellID());
        }
        if (cellDtos != null) {
            List<Filter> genFilters = select.buildFilters();
            List<VSWorkCell> cells = new ArrayList<VSWorkCell>();
            for (VSWorkCellDto dto : cellDtos) {
                VSWorkCell cell = findVSWorkCell(dto.getCellID());
                if (cell.getCellID().equals(runcell.getCellID())) continue;
                //判断是否是相同的数据源
                if (cell.getMainDatasourceId().equals(runcell.getMainDatasourceId())) {
                    // Unlike selectMembers, every session-only filter is removed here before the
                    // new ones are applied.
                    removeSessionFilter(cell);
                    //同一个数据源依赖的操作,直接加上过滤器就可以了;
                    for (Filter genFilter : genFilters) {
                        if (cell.findFilter(genFilter.getId()) == null)
                            cell.addFilter(genFilter);
                        else
                            //这里可以加上自定义过滤器的颜色属性
                            cell.changeFilter(genFilter);
                    }
                }


                // Cells on another data source are queued as well, with their filters unchanged.
                cells.add(cell);
            }
            changeFilterOnWorkcells = cells;
        }
    }

    /**
     * Removes through the iterator of the list that getFilters returns, so it edits that list in
     * place.
     */
    private void removeSessionFilter(VSWorkCell cell) {
        List<Filter> filters = cell.getFilters();
        if (filters == null) return;
        Iterator<Filter> iterator = filters.iterator();
        while (iterator.hasNext()) {
            Filter next = iterator.next();
            if (next.getFilterScope() == FilterIntelScopeEnum.OnlySession) {
                iterator.remove();
            }
        }
    }
    /**
     * Removes only session-only filters whose id equals the given filter's id.
     */
    private void removeSessionFilter(VSWorkCell cell, Filter filter) {
        List<Filter> filters = cell.getFilters();
        if (filters == null) return;
        Iterator<Filter> iterator = filters.iterator();
        while (iterator.hasNext()) {
            Filter next = iterator.next();
            if (next.getFilterScope() == FilterIntelScopeEnum.OnlySession && next.getId().compareTo(filter.getId())==0) {
                iterator.remove();
            }
        }
    }

    /**
     * 清除过滤器成员
     *
     * @param cellId
     */
    public void clearSelectMembers(String cellId) {
        //获取源组件
        VSWorkCell runcell = findVSWorkCell(cellId);
        // Dependent cells with filters lose all session-only filters; each dependent is queued and
        // the source cell is not.
        if (runcell == null) return;
        //查找依赖组件
        List<VSWorkCellDto> cellDtos = operationResolver.findDependencyByWorkCell(runcell.getCellID());
        List<VSWorkCell> cells = new ArrayList<VSWorkCell>();
        for (VSWorkCellDto dto : cellDtos) {
            VSWorkCell cell = findVSWorkCell(dto.getCellID());
            if (cell.getCellID().equals(runcell.getCellID())) continue;
            //清空依赖组件
            if (CollectionUtils.isNotEmpty(cell.getFilters())) {
                removeSessionFilter(cell);
            }
            cells.add(cell);
        }
        changeFilterOnWorkcells = cells;
    }

    /**
     * 当前报表的一些运行时的参数修改
     *
     * @param cellRuntimeId
     * @param plugin
     */
    public void changeRunningPlugin(String cellRuntimeId, VSWorkCellRunningPlugin plugin) {
        VSWorkCell cell = findVSWorkCell(cellRuntimeId);
        if (cell == null || plugin == null) return;
        // the new plugin takes the place of the cell's plugin of the same kind
        List<VSWorkCellRunningPlugin> plugins = new ArrayList<VSWorkCellRunningPlugin>();
        if (cell.getPlugins() != null) {
            for (VSWorkCellRunningPlugin p : cell.getPlugins()) {
                if (p.getClass() != plugin.getClass()) plugins.add(p);
            }
        }
        plugins.add(plugin);
        cell.setPlugins(plugins);
        // The grand-total rule is reapplied from the new plugin set, and only this cell is queued
        // for fireChangeRunningPlugin.
        processGrandForAppendWorkCell(cell);
        changedWorkCells = new ArrayList<VSWorkCell>();
        changedWorkCells.add(cell);
    }

    public void fireChangeParameter() {
        if (applyParamWorkCells == null) return;
        // The expected count is the list size with no deduplication, unlike fireChangeFilter and
        // fireChangeWorkCell.
        executeAbleWorkCell = applyParamWorkCells.size();
        finished = 0;
        currentResult.clear();
        FireCommandUitl.fireChangeWorkCell(this, applyParamWorkCells);
    }


    public void fireChangeScreenConfig() {
    }


    public void fireAppendWorkCell() {
        // Exactly one cell, appendedWorkCell, is expected to finish.
        executeAbleWorkCell = 1;
        finished = 0;
        currentResult.clear();
        FireCommandUitl.fireChangeWorkCell(this, appendedWorkCell);
    }

    /**
     * Counters and results are reset before the empty check, so an empty change finishes at once
     * with no results.
     */
    public void fireChangeFilter() {
        finished = 0;
        currentResult.clear();
        if (CollectionUtils.isEmpty(changeFilterOnWorkcells)) {
            executeAbleWorkCell = 0;
            return;
        }
        // The expected count is the number of distinct cells. Example: a queue of A, B, A expects
        // 2 finishes.
        Set<VSWorkCell> workCells = new HashSet<VSWorkCell>(changeFilterOnWorkcells);
        executeAbleWorkCell = workCells.size();
        FireCommandUitl.fireChangeWorkCell(this, changeFilterOnWorkcells);
    }


    public void fireChangeWorkCell() {
        // When nothing is queued, the method returns before resetting the counters, so isFinished
        // still reports the previous round.
        if (changedWorkCells == null)
            return;
        Set<VSWorkCell> workCells = new HashSet<VSWorkCell>(changedWorkCells);
        executeAbleWorkCell = workCells.size();
        finished = 0;
        currentResult.clear();
        FireCommandUitl.fireChangeWorkCell(this, changedWorkCells);
    }

    public void fireRegisterScreen() {
        // Every cell on the screen is run and expected to finish.
        executeAbleWorkCell = workCells.size();
        finished = 0;
        currentResult.clear();
        FireCommandUitl.fireChangeWorkCell(this, workCells);
    }

    public void fireUnRegisterScreen() {
        //释放所有资源
        builder.removeContext(reqId);
    }

    public void fireChangeRunningPlugin() {
        fireChangeWorkCell();
    }

    public void fireUpdateData(String dataSourceId){
        if(this.isRefresh()   && dataSourceIds.contains(dataSourceId)){

        }
    }



    public void doFire(ICommand.CommandType cmd) {
        // Dispatches through FireCommandImpl, which receives this context and the command type.
        this.iFire.fire(this, cmd);
    }

    //TODO:应该优化使用Map结构,这个可以做N次
    public VSWorkCell findVSWorkCell(String id) {
        for (VSWorkCell vCell : workCells) {
            if (vCell.getRuntimeId().compareTo(id) == 0 || vCell.getCellID().compareTo(id) == 0)
                return vCell;
        }
        return null;
    }

    /**
     * 根据组件ids获取组件对象,通常是会多次执行,所有这里将工作单元保存到list中
     */
    public List<VSWorkCell> findVSWorkCells(List<String> ids) {
        List<VSWorkCell> workCells = new ArrayList<VSWorkCell>();
        if(CollectionUtils.isNotEmpty(ids)){
            VSWorkCell cell;
            for (String cellId : ids) {
                cell = findVSWorkCell(cellId);
                if (cell != null)
                    workCells.add(cell);
            }
        }
        return workCells;
    }

    public List<VSWorkCell> findVSWorkCellByDsID(String dsId) {
        List<VSWorkCell> workCells = new ArrayList<VSWorkCell>();
        for (VSWorkCell vCell : this.workCells) {
            // Compares each cell's main data source id exactly against dsId.
            if (vCell.getMainDatasourceId().compareTo(dsId) == 0)
                workCells.add(vCell);

        }
        return workCells;
    }


    public boolean isRefresh() {
        return isRefresh;
    }

    public List<VSWorkCell> getWorkCells() {
        return workCells;
    }

    public String getReqId() {
        return reqId;
    }

    public Map<String, Object> getParamName2Value() {
        return paramName2Value;
    }

    public void setParamName2Value(Map<String, Object> paramName2Value) {
        this.paramName2Value = paramName2Value;
    }

    public ValueEvaluator getEvaluator() {
        if (evaluator == null) {
            evaluator = new ParamValueEvaluator(paramName2Value);
        }
        return evaluator;
    }

    public boolean isFinished() {
        // Before any fire method runs, both counters are 0, so this reports true.
        return finished == executeAbleWorkCell;
    }

    /**
     * Polls every millisecond with no timeout. An interrupt is printed and the polling goes on, so
     * this returns only once isFinished holds.
     */
    public void waitUnitAnalyzerFinished() {
        while (true) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isFinished())
                break;
        }
    }

    public List<VSResponse> currentResult() {
        return currentResult;
    }

    public VSScreen getScreen() {
        return screen;
    }



    public void setListener(WorkCellExecuteListener listener) {
        this.listener = listener;
    }

    public Semaphore getSemaphore() {
        return semaphore;
    }

    //用于同步组多任务的情况所提供的资源
    private ConcurrentHashMap<String, List<Future<VSResponse>>> CGSresults = new ConcurrentHashMap<String, List<Future<VSResponse>>>();

    /**
     * Blocks polling every 3 ms until every future for this id completes, then drops the entry. A
     * future that fails is removed and left out of the expected count, so it adds no result.
     */
    public List<VSResponse> currentResultForCGS(String uuid) {
        // Entries are put by callers through getCGSresults; this method only reads and then
        // removes them.
        List<Future<VSResponse>> resultFutureList = CGSresults.get(uuid);
        if (resultFutureList != null && resultFutureList.size() > 0) {
            // Example: with 3 futures where one fails, size drops to 2, and the loop ends once two
            // results are collected.
            int size = resultFutureList.size();

            List<VSResponse> result = new ArrayList<VSResponse>();
            while(true){
                for (Iterator<Future<VSResponse>> iterator = resultFutureList.iterator(); iterator.hasNext(); ) {
                    Future<VSResponse> future = iterator.next();
                    if (future.isDone()) {
                        try {
                            result.add(future.get());
                            iterator.remove();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            iterator.remove();
                            size--;
                        }
                    }
                }
                if (result.size() == size)
                    break;
                //等待未完成的任务
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            CGSresults.remove(uuid);
            return result;
        }
        // An unknown id or an empty list gives null, and the entry, if any, stays in the map.
        return null;
    }

    public ConcurrentHashMap<String, List<Future<VSResponse>>> getCGSresults() {
        return CGSresults;
    }

}
