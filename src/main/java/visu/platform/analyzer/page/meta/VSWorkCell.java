/*
 * Describes one work cell of a screen: row and column measures and attributes, filters, data
 * source ids, relations, running plugins and column instances. getMeasures merges row then column
 * measures into a cached list, and the accept overloads, settingAllGrandRule and
 * existRollupMeasure all read that list. Filters are matched by id, by formula or by either, and
 * some lookups only consider filters whose scope is OnlySession. Three accept overloads walk the
 * contents for a MetaVisitor, a RunningPluginVisitor and a ColumnRoleVisitor.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.page.meta.runningplugin.RunningPluginVisitor;
import visu.platform.analyzer.page.revelation.MetaVisitor;

@SerializableClass
public class VSWorkCell implements Serializable {

    private static final long serialVersionUID = 1L;
    // 运行时 id 用户标识其运行对象策略的id
    private String runtimeId;
    // caption
    private String caption;
    // cell id
    private String cellID;

    // 维度 (按照坐标轴)

    // 坐标轴(列) = 度量 + 列维度(横着推)
    private List<Measure> columnMeasures;
    // 坐标轴(行) = 行维度(竖着推)
    private List<Measure> rowMeasures;

    // 列维度 Cube/Snowflake
    private List<Attribute> columnAttributes;
    // 行维度 Cube/Snowflake
    private List<Attribute> rowAttributes;
    // 筛选器 ->
    // (Attribute,Measure,homeless)
    private List<Filter> filters;




    // 数据源
    private String mainDatasourceId;
    // 数据关联 Snowflake 行维度属性(Attribute)的数据源
    private List<String> otherDataSourceIds;

    private VSDataRelations relations;

    private List<VSWorkCellRunningPlugin> plugins; //Plugin列表

    /**
     * Merged view of row and column measures built by getMeasures, or set directly through
     * setMeasures or removeMeasureAndAppend.
     */
    private List<Measure> measures;

    private List<ColumnInstance> columnInstances;
    
    public VSWorkCell(){
        super();

    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCellID() {
        return cellID;
    }

    public void setCellID(String cellID) {
        this.cellID = cellID;
    }

    public List<Measure> getMeasures() {
        // Rebuilt only when null or empty: row measures first, then column ones, e.g. rows [m1]
        // and columns [m2, m3] give [m1, m2, m3]. Once non-empty it is returned as-is, so later
        // changes to the row or column lists don't show here.
        if(CollectionUtils.isEmpty(measures)) {
            measures = new ArrayList<Measure>();
            if(rowMeasures != null)
                measures.addAll(rowMeasures);
            if(columnMeasures != null)
                measures.addAll(columnMeasures);
        }

        return measures;
    }

    public void setMeasures(List<Measure> measures) {
        this.measures = measures;
    }

    public List<Attribute> getColumnAttributes() {
        // Creates an empty list on first read and returns the live field, so callers can add to it
        // directly.
        if(columnAttributes == null) columnAttributes = new ArrayList<Attribute>();
        return columnAttributes;
    }

    public void setColumnAttributes(List<Attribute> columnAttributes) {
        this.columnAttributes = columnAttributes;
    }

    public List<Attribute> getRowAttributes() {
        if(rowAttributes == null) rowAttributes = new ArrayList<Attribute>();
        return rowAttributes;
    }

    public void setRowAttributes(List<Attribute> rowAttributes) {
        this.rowAttributes = rowAttributes;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    public String getMainDatasourceId() {
        return mainDatasourceId;
    }

    public void setMainDatasourceId(String mainDatasourceId) {
        this.mainDatasourceId = mainDatasourceId;
    }

    public List<String> getOtherDataSourceIds() {
        return otherDataSourceIds;
    }

    public void setOtherDataSourceIds(List<String> otherDataSourceIds) {
        this.otherDataSourceIds = otherDataSourceIds;
    }

    public VSDataRelations getRelations() {
        return relations;
    }

    public void setRelations(VSDataRelations relations) {
        this.relations = relations;
    }

    public List<VSWorkCellRunningPlugin> getPlugins() {
        return plugins;
    }

    public void setPlugins(List<VSWorkCellRunningPlugin> plugins) {
        this.plugins = plugins;
    }

    public String getRuntimeId() {
        return runtimeId;
    }

    public void setRuntimeId(String runtimeId) {
        this.runtimeId = runtimeId;
    }

    public List<Measure> getColumnMeasures() {
        if(columnMeasures == null) columnMeasures =  new ArrayList<Measure>();
        return columnMeasures;
    }

    public void setColumnMeasures(List<Measure> columnMeasures) {
        this.columnMeasures = columnMeasures;
    }

    public List<Measure> getRowMeasures() {
        if(rowMeasures == null) rowMeasures =  new ArrayList<Measure>();
        return rowMeasures;
    }

    public void setRowMeasures(List<Measure> rowMeasures) {
        this.rowMeasures = rowMeasures;
    }

    public Filter findFilter(String filterId) {
        if(filters != null) {
            for(Filter filter : filters) {
                //仅仅是针对负责动态填充scope 只有那种场景才存再Filter的无限次替换覆盖
                if(filter.getId().equals(filterId)
                   && filter.getFilterScope() == FilterIntelScopeEnum.OnlySession) {
                    return filter;
                }
            }
        }
        return null;
    }

    public Filter findFilterByFormula(String formula) {
        if(filters != null) {
            for(Filter filter : filters) {
                // Every stored filter needs a non-null formula for this comparison.
                if(filter.getFormula().equals(formula)) {
                    return filter;
                }
            }
        }
        return null;
    }

    public void changeFilter(Filter tarfilter) {
        if(filters != null) {
            Filter sourceFilter = null;
            for(Filter filter : filters) {
                // The replacement is appended at the end instead of taking the old filter's
                // position; nothing happens when no formula matches.
                if(filter.getFormula().compareTo(tarfilter.getFormula()) == 0) {
                    sourceFilter = filter;
                    break;
                }
            }
            if(sourceFilter != null) {
                filters.remove(sourceFilter);
                filters.add(tarfilter);
            }
        }
    }

    public void addFilter(Filter filter) {
        if(filters == null) filters = new ArrayList<Filter>();
        filters.add(filter);
    }

    public void removeFilter(Filter filter) {
        if(filters != null) {
            Filter removeFilter = null;
            for(Filter ifilter : filters) {
                // Removes the first filter whose id or formula matches; if none matches, remove
                // gets null and the list stays as it was unless it holds a null.
                if(ifilter.getId().equals(filter.getId()) || ifilter.getFormula().equals(filter.getFormula())) {
                    removeFilter = ifilter;
                    break;
                }
            }
            filters.remove(removeFilter);
        }
    }

    public void removeFilter(String id) {
        if(filters != null) {
            Filter removeFilter = null;
            for(Filter ifilter : filters) {
                // The one string is compared against both the id and the formula of each filter.
                if(ifilter.getId().equals(id) || ifilter.getFormula().equals(id)) {
                    removeFilter = ifilter;
                    break;
                }
            }
            filters.remove(removeFilter);
        }
    }

    /**
     * 移除 scope = OnlySession 就是因为这种filter id是手动添加的，因此采用一改变就清除的方式
     * id 作用一般代表 dimension的Attribute guid
     * 
     * @param id
     */
    public void removeDynmicFilter(String id) {
        if(filters != null) {
            Filter removeFilter = null;
            for(Filter ifilter : filters) {
                // Same matching as removeFilter(String), but only OnlySession filters qualify.
                if((ifilter.getId().equals(id) || ifilter.getFormula().equals(id))
                   && (ifilter.getFilterScope() == FilterIntelScopeEnum.OnlySession)) {
                    removeFilter = ifilter;
                    break;
                }
            }
            filters.remove(removeFilter);
        }
    }

    /**
     * 访问Meta下的所有节点
     * 
     * @param visitor
     */
    public void accept(MetaVisitor visitor) {
        // Order is column attributes, row attributes, merged measures, then filters, each given
        // the cell id and main data source id; reading measures through getMeasures may fill the
        // cache.
        if(CollectionUtils.isNotEmpty(columnAttributes)) {
            for(Attribute attr : columnAttributes) {
                attr.accept(visitor, cellID, mainDatasourceId);
            }
        }
        if(CollectionUtils.isNotEmpty(rowAttributes)) {
            for(Attribute attr : rowAttributes) {
                attr.accept(visitor, cellID, mainDatasourceId);
            }
        }
        if(CollectionUtils.isNotEmpty(this.getMeasures())) {
            for(Measure measure : this.getMeasures()) {
                measure.accept(visitor, cellID, mainDatasourceId);
            }
        }
        if(CollectionUtils.isNotEmpty(filters)) {
            for(Filter filter : filters) {
                filter.accept(visitor, cellID, mainDatasourceId);
            }
        }

    }

    /**
     * 期望于移除RunningPlugin
     * 
     * @param visitor
     */
    public void accpet(RunningPluginVisitor visitor) {
        // Does nothing when no plugins are set.
        if(CollectionUtils.isNotEmpty(plugins)) {
            for(VSWorkCellRunningPlugin plugin : plugins) {
                plugin.accpet(visitor);
            }
        }
    }

    public void accept(ColumnRoleVisitor visitor) {
        // Goes through the getters, so null lists are replaced by empty ones instead of causing an
        // error.
        for(Measure measure : this.getMeasures()) {
            visitor.visitor(measure);
        }
        for(Attribute att : this.getColumnAttributes()) {
            visitor.visitor(att);
        }
        for(Attribute att : this.getRowAttributes()) {
            visitor.visitor(att);
        }
    }

    /**
     * 应用那个参数实例化其中的操作
     * 
     * @param paramName
     * @param value
     */
    public void applyParameter(String paramName, ValueCalculator value) {
        // Every filter receives the same parameter name and calculator.
        if(CollectionUtils.isNotEmpty(filters)) {
            for(Filter filter : this.filters) {
                filter.applyParam(paramName, value);
            }
        }
    }

    /**
     * 实例化 所有的属性。
     * 
     * @return
     */
    public List<ColumnInstance> getColumnInstances() {
        return columnInstances;
    }

    public void setColumnInstances(List<ColumnInstance> columnInstances) {
        this.columnInstances = columnInstances;
    }

	/**
	 * 根据新的VSworkcell增量过滤器，
	 * @param newWorkCell
	 * @return
	 */
	public List<Filter> incrementFilter(VSWorkCell newWorkCell) {
		List<Filter> increMentFilters = new ArrayList<Filter>();
		List<Filter> newFilters = newWorkCell.getFilters();
		if(CollectionUtils.isNotEmpty(newFilters)){
			for(Filter filter : newFilters){
				// A filter counts as new unless an OnlySession filter here has its id, e.g. a new
				// filter whose id matches a filter of another scope is still returned.
				if(findFilter(filter.getId()) == null) {
					increMentFilters.add(filter);
				}
			}
		}
		return increMentFilters;
	}

    /**
     * 设置全部的度量的Grand类型
     * 
     * @param grandRule
     */
    public void settingAllGrandRule(GrandEnum grandRule) {
        // When the list was built by getMeasures it holds the same Measure objects as the row and
        // column lists, so their grand setting changes too.
        List<Measure> measures = this.getMeasures();
        if(CollectionUtils.isNotEmpty(measures)) {
            for(Measure measure : measures) {
                measure.setGrand(grandRule);
            }
        }

    }
    
    


    /**
     * 获得日期非年份属性  组成的
     *
     * @return
     */
    public List<Integer> getDatePositionNonYear(boolean isColumn) {

        // Returns indexes within the chosen axis of date attributes that aren't YEAR, e.g. columns
        // [Year, Month, Region, Day] give [1, 3]; a null or empty axis gives an empty list.
        List<Integer> position = new ArrayList<Integer>();
        List<Attribute> attrs = null;
        if(isColumn){
            attrs = this.columnAttributes;
        }
        else {
            attrs = this.rowAttributes;
        }


        if (CollectionUtils.isNotEmpty(attrs)) {
            for(int i = 0 ; i < attrs.size(); i ++){
                Attribute attr = attrs.get(i);
                if (attr instanceof DateAttribute) {
                    DateAttribute dattr = (DateAttribute)attr ;
                    if(dattr.getType() != DateAttributeEnum.YEAR){
                        position.add(i);
                    }
                }
            }
        }
        return position;
    }

    /** 单一添加一个度量
     * （会删除其他存在的度量）
     *
     * @param measure
     */
    public void removeMeasureAndAppend(Measure measure){

        // Only the merged list is replaced with the single measure; row and column measure lists
        // keep their contents.
        if(CollectionUtils.isNotEmpty(measures)) {
            measures.clear();
            measures.add(measure);
        }
        else {
            measures = new ArrayList<Measure>();
            measures.add(measure);
        }

    }


    public boolean existRollupMeasure() {
        // True as soon as any merged measure has a rollup set.
        for(Measure measure : this.getMeasures()) {
            if(measure.getRollupSet() != null) {
                return true;
            }
        }
        return false;
    }


}
