/*
 * Adapts one work cell into the questions a query builder asks about it: which filters, measures,
 * attributes, totals and plugins apply. The constructor does all the set-up work. It runs a
 * running-plugin visitor and a column-role visitor over the cell, sorts the cell's filters into
 * per-kind lists, looks up a caption for each measure and records the non-year date positions on
 * both axes. Afterwards, the total and percent queries are answered by the running-plugin visitor,
 * while attribute, measure and plugin queries read the cell directly. The static helpers inspect a
 * filter without needing an adapter instance.
 */
package visu.platform.analyzer.page.builder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.model.support.ModelCacheManager;
import visu.platform.analyzer.page.builder.axis.QueryAxis;
import visu.platform.analyzer.page.meta.Attribute;
import visu.platform.analyzer.page.meta.ColumnRoleVisitor;
import visu.platform.analyzer.page.meta.ColumnRoleVisitorImpl;
import visu.platform.analyzer.page.meta.DateAttribute;
import visu.platform.analyzer.page.meta.Filter;
import visu.platform.analyzer.page.meta.IMinnerPlugin;
import visu.platform.analyzer.page.meta.Measure;
import visu.platform.analyzer.page.meta.MeasureTypeEnum;
import visu.platform.analyzer.page.meta.VSWorkCell;
import visu.platform.analyzer.page.meta.VSWorkCellRunningPlugin;
import visu.platform.analyzer.page.meta.filter.Condition;
import visu.platform.analyzer.page.meta.filter.DateTimeFilter;
import visu.platform.analyzer.page.meta.filter.DimensionFilter;
import visu.platform.analyzer.page.meta.filter.MeasureFilter;
import visu.platform.analyzer.page.meta.filter.Predicate;
import visu.platform.analyzer.page.meta.runningplugin.PercentEnum;
import visu.platform.analyzer.page.meta.runningplugin.RunningPluginVisitor;
import visu.platform.analyzer.page.meta.runningplugin.RunningPluginVisitorImpl;

public class RequestAdapter {
    private VSWorkCell cell;
    /**
     * These three lists are filled once in the constructor and returned by their getters as the
     * same live list objects.
     */
    private List<DimensionFilter> dimensionFilters = new ArrayList<DimensionFilter>() ;
    private List<DateTimeFilter> dateFilters = new ArrayList<DateTimeFilter>() ;
    private List<MeasureFilter> measureFilters = new ArrayList<MeasureFilter>() ;
    /**
     * Keyed by filter formula, so when two filters share a formula the later one in the cell's
     * order wins.
     */
    private Map<String,Filter> filters = new HashMap<String, Filter>() ;

    private RunningPluginVisitor visitor ;
    private ColumnRoleVisitor roleVisitor ;

    /**
     * Maps a measure's original formula to the caption the model cache gives for it in the cell's
     * main data source.
     */
    private Map<String,String> unique2captionForMeasure = new HashMap<String, String>() ;
    private List<Integer> columnDatePosition ;
    private List<Integer> rowDatePosition ;
    
    public RequestAdapter(VSWorkCell cell,DataCube cube,IDataCubeManager manager) {
        visitor = new RunningPluginVisitorImpl() ;
        roleVisitor = new ColumnRoleVisitorImpl(cube, manager) ;
        // Both visitors must see the cell before the total, subtotal and percent getters below can
        // answer, since those getters only delegate to the visitor.
        cell.accpet(visitor);
        cell.accept(roleVisitor);
        this.cell = cell ;
        if(CollectionUtils.isNotEmpty(this.cell.getFilters())){
            for(Filter filter : cell.getFilters()){
                // A filter that matches none of the three kinds joins no list, but it is still
                // added to the formula map below.
                if(filter instanceof DimensionFilter){
                    dimensionFilters.add((DimensionFilter)filter) ;
                }
                else if(filter instanceof DateTimeFilter){
                    dateFilters.add((DateTimeFilter) filter) ;
                }
                else if(filter instanceof MeasureFilter){
                    measureFilters.add((MeasureFilter) filter) ;
                }
                filters.put(filter.getFormula(), filter) ;
            }
        }
        // getAllMeasures turns a null measure list into an empty one, so no captions are cached in
        // that case.
        for(Measure measure : getAllMeasures()){
        	String caption = ModelCacheManager.getInstance().getCaptionForLogicColumn(getMainDataSourceId(), measure.getOrignalFormula());
        	unique2captionForMeasure.put(measure.getOrignalFormula(), caption) ;
        }
        // The true argument gives the column positions and false gives the row positions, and
        // getDateAttribute later resolves them.
        columnDatePosition = cell.getDatePositionNonYear(true) ;
        rowDatePosition = cell.getDatePositionNonYear(false) ;
    }

    public boolean isShowRowGrandTotal() {
        return visitor.isShowRowGrandTotal() ;
    }

    public boolean isShowColumnGrandTotal() {
        return visitor.isShowColumnGrandTotal() ;
    }

    public PercentEnum getPercentEnum() {
        return visitor.getPercentEnum() ;
    }

    public boolean isShowSubTotal() {
        return visitor.isShowSubTotal() ;
    }

    public List<Filter> getFilters() {
        return cell.getFilters();
    }
    
    public List<DimensionFilter> getDimensionFilters(){
        return dimensionFilters ;
    }

    public List<DateTimeFilter> getDateTimeFilters(){
        return dateFilters ;
    }

    public List<MeasureFilter> getMeasureFilters(){
        return measureFilters ;
    }

    /**
     * Only a dimension filter with a conditions holder yields conditions; any other filter, or a
     * missing holder, gives a new empty list rather than null.
     */
    public static List<Condition> getConditions(Filter filter) {
        List<Condition> cons = new ArrayList<Condition>() ;
        if (filter instanceof DimensionFilter) {
            DimensionFilter dimFilter = (DimensionFilter) filter ;
            if (dimFilter.getConditions() != null) {
                cons = dimFilter.getConditions().getCondition() ;
            }
        }
        return cons ;
    }

    public static List<Predicate> getPredicates(DimensionFilter filter) {
        return filter.getPredicates() ;
    }
    
    public List<Attribute> getColumnAttributes() {
        return cell.getColumnAttributes();
    }
    
    public List<Attribute> getRowAttributes() {
        return cell.getRowAttributes();
    }
    
    /**
     * Matches on the measure id, not its formula, and returns the first match in cell order, or
     * null if none matches.
     */
    public Measure getMeasureById(String formula){
    	for(Measure m : getAllMeasures()){
    		if(m.getId().equals(formula)){
    			return m ;
    		}
    	}
    	return null ;
    }
    
    /**
     * Measures of type TotalColumn are left out; with three measures where one is TotalColumn, the
     * result has two, in their original order.
     */
    public List<Measure> getVisibleMeasures(){
    	List<Measure> measures = cell.getMeasures() ;
    	ArrayList<Measure> visibleMeasures = new ArrayList<Measure>();
    	if (measures != null) {
    		for (Measure measure : measures) {
    			if (measure.getType() != MeasureTypeEnum.TotalColumn) {
    				visibleMeasures.add(measure);
    			}
    		}
    	}
    	return visibleMeasures ;
    }
    
    public boolean hasRowAttributes(){
    	return cell.getRowAttributes() != null && cell.getRowAttributes().size() > 0 ;
    }
    
    public boolean hasColumnAttributes(){
    	return cell.getColumnAttributes() != null && cell.getColumnAttributes().size() > 0 ;
    }
    
    /**
     * 获取所有小计的种类
     * @return
     */
    public EnumSet<GrandEnum> getAllSubtotalEnums(){
    	// A measure with no grand rule contributes None, so measures with rules Sum, null and Sum
    	// produce the set {Sum, None}.
    	EnumSet<GrandEnum> subtotals = EnumSet.noneOf(GrandEnum.class) ;
    	for(Measure measure : getVisibleMeasures()){
    		subtotals.add(getSubtotalEnum(measure)) ;
    	}
    	return subtotals ;
    }
    
    /**
     * The returned set always holds exactly one rule, and any axis other than ROW reads the column
     * grand rule.
     */
    public EnumSet<GrandEnum> getTotalEnums(QueryAxis.AxisEnum axisEnum){
    	EnumSet<GrandEnum> subtotals = EnumSet.noneOf(GrandEnum.class) ;
    	if(axisEnum == QueryAxis.AxisEnum.ROW){
    		GrandEnum grandEnum = visitor.getRowGrandRule() ;
    		// An unset grand rule falls back to Sum, so a total row is always given some
    		// aggregation.
    		if(grandEnum == GrandEnum.None){
    			grandEnum = GrandEnum.Sum ;
    		}
    		subtotals.add(grandEnum) ;
    	}
    	else{
    		GrandEnum grandEnum = visitor.getColumnGrandRule() ;
    		if(grandEnum == GrandEnum.None){
    			grandEnum = GrandEnum.Sum ;
    		}
    		subtotals.add(grandEnum) ;
    	}
    	
    	return subtotals ;
    }
    
	/**
	 * Maps a missing grand rule to None so callers can put the result into an EnumSet, which
	 * rejects null.
	 */
	public static GrandEnum getSubtotalEnum(Measure field) {
		return field.getGrandEnum() == null ? GrandEnum.None : field
				.getGrandEnum();
	}

    /**
     * Every adapter reports false here whatever the cell contains.
     */
    public boolean useNonVisualTotals() {
        return false ;
    }
    
    /**
     * Only a dimension filter can have predicates here; every other filter type gives false.
     */
    public static boolean hasPredicates(Filter filter) {
    	boolean hasPreds = false ;
    	if (filter instanceof DimensionFilter) {
    		DimensionFilter dimFilter = (DimensionFilter) filter ;
    		if (dimFilter.getPredicates() != null && dimFilter.getPredicates().size() > 0) {
    			hasPreds = true ;
    		}
    	}
    	return hasPreds ;
    }
    
    /**
     * Returns the cell's own list when it has one, so callers iterate it directly; a new empty
     * list stands in for null.
     */
    public List<Measure> getAllMeasures(){
    	if (cell.getMeasures() == null) {
    		return new ArrayList<Measure>() ;
    	}
    	return cell.getMeasures() ;
    }

    /**
     * Compares the name against each attribute's formula and returns the first match, or null when
     * there are no row attributes or no match.
     */
    public Attribute getRowAttribute(String attrName) {
        if (CollectionUtils.isNotEmpty(cell.getRowAttributes())) {
            for (Attribute attr : cell.getRowAttributes()) {
                if (attr.getFormula().equals(attrName)) {
                    return attr ;
                }
            }
        }
        return null ;
    }
    
    public Attribute getColumnAttribute(String attrName) {
        if (CollectionUtils.isNotEmpty(cell.getColumnAttributes())) {
            for (Attribute attr : cell.getColumnAttributes()) {
                if (attr.getFormula().equals(attrName)) {
                    return attr ;
                }
            }
        }
        return null ;
    }

    public String getMainDataSourceId() {
        return cell.getMainDatasourceId() ;
    }

    /**
     * Column attributes are preferred, so if both axes have attributes, the first column
     * attribute's formula is returned; null means neither axis has any.
     */
    public String findFirstDimensionAttribute() {
        if (CollectionUtils.isNotEmpty(cell.getColumnAttributes())) {
            for (Attribute attr : cell.getColumnAttributes()) {
                return attr.getFormula() ;
            }
        }
        if (CollectionUtils.isNotEmpty(cell.getRowAttributes())) {
            for (Attribute attr : cell.getRowAttributes()) {
                return attr.getFormula() ;
            }
        }
        return null ;
    }


    /**
     * Keys are original measure formulas captured at construction, so a measure added to the cell
     * later gets null here.
     */
    public String getCaptionForMeasure(String uniqueName) {
        return unique2captionForMeasure.get(uniqueName) ;
    }

    /**
     * Builds a new list on every call, holding only the plugins that implement IMinnerPlugin, in
     * the cell's order.
     */
    public List<VSWorkCellRunningPlugin> getMinnerPlugins() {
        List<VSWorkCellRunningPlugin> plugins = new ArrayList<VSWorkCellRunningPlugin>() ;
        if (this.cell.getPlugins() != null) {
            for (VSWorkCellRunningPlugin plugin : this.cell.getPlugins()) {
                if (plugin instanceof IMinnerPlugin) {
                    plugins.add(plugin) ;
                }
            }
        }
        return plugins ;
    }

    public List<Integer> getColumnDatePosition() {
        return columnDatePosition ;
    }

    /**
     * Replaces the positions computed in the constructor; later getDateAttribute calls use
     * whatever list is set here.
     */
    public void setColumnDatePosition(List<Integer> columnDatePosition) {
        this.columnDatePosition = columnDatePosition ;
    }

    public List<Integer> getRowDatePosition() {
        return rowDatePosition ;
    }

    public void setRowDatePosition(List<Integer> rowDatePosition) {
        this.rowDatePosition = rowDatePosition ;
    }

    /**
     * Each position must index a DateAttribute on the chosen axis, or the cast or list access
     * throws. With positions [0, 2] and isColumn true, the map holds column attributes 0 and 2
     * under those keys, and a repeated position collapses to one entry.
     */
    public Map<Integer, DateAttribute> getDateAttribute(List<Integer> position, boolean isColumn) {
        Map<Integer, DateAttribute> dateAttrs = new HashMap<Integer, DateAttribute>() ;
        for (Integer integer : position) {
            int index = integer ;
            if (isColumn) {
                dateAttrs.put(index, (DateAttribute) cell.getColumnAttributes().get(index)) ;
            }
            else {
                dateAttrs.put(index, (DateAttribute) cell.getRowAttributes().get(index)) ;
            }
        }
        return dateAttrs ;
    }

}
