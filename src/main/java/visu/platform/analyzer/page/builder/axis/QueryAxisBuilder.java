/*
 * Turns an ordered list of page attributes into a QueryAxis, creating one QueryDimension per
 * dimension name found in the level formulas and one displayed QueryHierarchyLevel per attribute.
 * Cube levels are resolved through the IDataCubeManager against the given DataCube. For a date
 * attribute below year, the formula comes from the furthest run of directly preceding date
 * attributes that share its formula and have lower type ordinals. After all levels are added, the
 * lowest displayed level of the last dimension in index order has subtotals turned off.
 * createSlicerAxis instead wraps dimensions that were built already.
 */
package visu.platform.analyzer.page.builder.axis;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.page.builder.IDataCubeManager;
import visu.platform.analyzer.page.builder.MDXParseUtil;
import visu.platform.analyzer.page.builder.RequestAdapter;
import visu.platform.analyzer.page.meta.Attribute;
import visu.platform.analyzer.page.meta.DateAttribute;
import visu.platform.analyzer.page.meta.DateAttributeEnum;
import visu.platform.analyzer.page.support.FormulaHelper;

public class QueryAxisBuilder {

    protected final Log log = LogFactory.getLog(getClass());
    
	QueryContext ctx;
	
	IDataCubeManager manager;
	
	RequestAdapter adapter;
	
	public QueryAxisBuilder(QueryContext ctx,IDataCubeManager manager,RequestAdapter adatper){
		this.ctx = ctx;
		this.manager = manager;
	}
	
	public QueryAxis createQueryAxis(QueryAxis.AxisEnum axisEnum,DataCube datacube, boolean isShowSubTotal,List<Attribute> attributes) {
		QueryAxis axis = new QueryAxis(axisEnum);
		
        for(int i = 0;i < attributes.size();i++){
        	Attribute attribute = attributes.get(i);
        	Level monLevel = null;
			String levelMDX = attribute.getFormula();
			String orignalFormula = levelMDX;
			// A non-negative property means the cube level is resolved from the original formula,
			// while levelMDX keeps the attribute's formula.
			if(attribute.getProperty()>=0){
				orignalFormula = attribute.getOrignalFormula();
				monLevel = manager.getHierarchyLevel(datacube,orignalFormula);
			}else{
		        if(attribute instanceof DateAttribute){
					DateAttribute dateAttribute = (DateAttribute)attribute;
					// The date attribute is swapped for its starting ancestor, so levelMDX and the
					// resolved level come from that ancestor's formula.
					DateAttribute startDateAttribute = getStartDateAttribute(attributes,i,dateAttribute);
					levelMDX = startDateAttribute.getFormula();
				}
				monLevel = manager.getHierarchyLevel(datacube,levelMDX);
			}
			
			String dimName = MDXParseUtil.extractDimension(levelMDX);
			QueryDimension dimension = axis.getDimension(dimName);
			if(dimension==null){
				// The dimension is built once, from the first attribute that names it; later
				// attributes with the same dimension name only add levels.
				String allMember = MDXParseUtil.getAllMemberName(monLevel);
				if(attribute instanceof DateAttribute){
					String hierarchyName = FormulaHelper.getDateHierarchName(attribute.getFormula());
					dimension = new QueryDimension(axis,dimName,allMember,hierarchyName,true);
				}else{
					dimension = new QueryDimension(axis,dimName,allMember);
				}
				axis.addDimension(dimension);
			}
			
			QueryHierarchyLevel hierLevel = new QueryHierarchyLevel(levelMDX,dimension,monLevel,orignalFormula);
			hierLevel.setDisplayed(true);
			hierLevel.setSortOrderEnum(attribute.getSortOrderEnum());
			hierLevel.setSortOrder(attribute.getSortOrder());
			hierLevel.setShowSubtotal(isShowSubTotal);
			
			dimension.addLevel(hierLevel,true);
        }
        
        // Only the last dimension in index order loses the subtotal on its lowest displayed level;
        // an empty attribute list skips this step.
        List<QueryDimension> dimensions = axis.getDimensions();
        if (dimensions.size() > 0) {
            QueryDimension dimension = dimensions.get(dimensions.size() - 1);
            dimension.getLowestDisplayedLevelByOrdinal().setShowSubtotal(false);
        }
		return axis;
	}
	
    
	/**
	 * True when both share a formula and the earlier one has a smaller type ordinal.
	 */
	private boolean isParentDateAttribute(DateAttribute dateAttribute,DateAttribute previous) {
		return previous.getFormula().equals(dateAttribute.getFormula()) && previous.getType().ordinal()<dateAttribute.getType().ordinal();
	}

	public QueryAxis createSlicerAxis(Map<String, QueryDimension> slicerDimensions) {
		QueryAxis axis = new QueryAxis(QueryAxis.AxisEnum.SLICER);
		// Dimensions are numbered in the map's iteration order, and each has its leaf level set as
		// the lowest level used before it is added.
		for(Map.Entry<String, QueryDimension> entry:slicerDimensions.entrySet()){
			QueryDimension dimension = entry.getValue();
			dimension.setLowestLevelUsed(dimension.getLeafLevelByOrdinal());
			axis.addDimension(dimension);
		}
		return axis;
	}
	
	/**
	 * Steps back one position at a time while the current attribute passes mathcSingleAttribute,
	 * taking the previous attribute whenever it is a parent date attribute; the first non-parent
	 * stops the walk, e.g. from index 2 with parents at 1 and 0 it returns the attribute at 0.
	 */
	public DateAttribute getStartDateAttribute(List<Attribute> attributes,int index,DateAttribute attribute){
		while(mathcSingleAttribute(attribute,index)){
			index--;
			Attribute previous = attributes.get(index);
			if(previous instanceof DateAttribute && isParentDateAttribute(attribute,(DateAttribute)previous)){
				attribute = (DateAttribute)previous;
			}else{
				return attribute;
			}
		}
		return attribute;
	}
	
	/**
	 * The walk continues only for types other than YEAR and ORIGINAL, and only while an earlier
	 * position remains.
	 */
	public boolean mathcSingleAttribute(DateAttribute attribute,int index){
		DateAttributeEnum type = attribute.getType();
		return type!=DateAttributeEnum.YEAR && type!=DateAttributeEnum.ORIGINAL && index>0;
	}
}
