/*
 * Collects the dimensions and hierarchy levels placed on one query axis (row, column or slicer)
 * and answers lookups over them. Dimensions are keyed by name and numbered in the order they are
 * added through dimensionIndexMap. That number orders getDimensions and picks the slot each
 * dimension fills in the arrays from getBottomLevels and getTopLevels. Levels are keyed by name.
 * When a non-first level is added, addLevel also records the depths of any ancestor levels already
 * registered and raises the cascade flag. Formula attributes added through addFormulaAttribute are
 * kept apart and returned by getTotalColumnAttrs.
 */
package visu.platform.analyzer.page.builder.axis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.analyzer.page.meta.Attribute;

public class QueryAxis {

	public enum AxisEnum {
		ROW, COLUMN, SLICER
    }

    private Map<String, QueryDimension> dimensionMap = new HashMap<String, QueryDimension>();
    private Map<String, QueryHierarchyLevel> levelMap = new HashMap<String, QueryHierarchyLevel>();
    
    /**
     * Position of each dimension by name, taken from the dimension count just before it is stored;
     * read by the comparator and by the level arrays.
     */
    private Map<String, Integer> dimensionIndexMap = new HashMap<String, Integer>();
    
    private QueryAxis.AxisEnum axisEnum;
    
    /**
     * Set to true the first time an added level finds an ancestor, and never cleared.
     */
    private boolean isCascade = false;
    /**
     * Level name mapped to the depths of the ancestor levels found when it was added.
     */
    private Map<String, Set<Integer>> level2AncestorDepthMap = new HashMap<String,Set<Integer>>();
    
    private List<Attribute> totalColumnAttrs = new ArrayList<Attribute>();
    
    public QueryAxis(QueryAxis.AxisEnum axisEnum)
    {
    	this.axisEnum = axisEnum;
    }

	public QueryDimension findDimension(String name) {
		return dimensionMap.get(name);
	}

    public void addDimension(QueryDimension dim) {
		// The index is read before the put, so the first dimension gets 0 and the second 1;
		// re-adding an existing name replaces the dimension and gives it the current count, e.g.
		// adding A, B, then A again leaves A at 2 and B at 1.
		dimensionIndexMap.put(dim.getName(),dimensionMap.size());
		dimensionMap.put(dim.getName(), dim);
    }
    
    public void addLevel(QueryHierarchyLevel level){
    	levelMap.put(level.getName(), level);
    	if(!level.isFirstLevel()){
	    	// Ancestors are searched only among levels already in levelMap, so a child added
	    	// before its parent records no depths.
	    	List<Integer> ancestorLevelDepths = getAncestorLevel(level);
	    	if (CollectionUtils.isNotEmpty(ancestorLevelDepths)) {
	    		isCascade = true;
	            
	    		Set<Integer> depths = level2AncestorDepthMap.get(level.getName());
	    		
	            if(depths==null){
	            	depths = new HashSet<Integer>(); 
	            	level2AncestorDepthMap.put(level.getOrginName(),depths);
	            }
	            depths.addAll(ancestorLevelDepths);
	        }
    	}
    }
    
    /**
     * Scans every registered level and collects the depth of each one the given level
     * isChildrenOf; returns an empty list when none match.
     */
    private List<Integer> getAncestorLevel(QueryHierarchyLevel level){
    	List<QueryHierarchyLevel> levels = new ArrayList<QueryHierarchyLevel>(levelMap.values());
    	List<Integer> ancestorDepths = new ArrayList<Integer>();
    	for(QueryHierarchyLevel ancestor:levels){
    		if(level.isChildrenOf(ancestor)){
    			ancestorDepths.add(ancestor.getDepth());
    		}
    	}
    	return ancestorDepths;
    }
    
    /**
     * Returns a sorted copy, e.g. stored depths {3, 1} give [1, 3]; levelName must be one of
     * getCascadeLevels, or the copy constructor gets null and throws NullPointerException.
     */
    public List<Integer> getAncertorDepths(String levelName){
    	List<Integer> depths = new ArrayList<Integer>(level2AncestorDepthMap.get(levelName));
    	Collections.sort(depths);
    	return depths;
    }
    
    public List<String> getCascadeLevels(){
    	return new ArrayList<String>(level2AncestorDepthMap.keySet());
    }
    
    public boolean isExistCascadeLevel(){
    	return isCascade;
    }

	/**
	 * The member's dimension must already be on this axis, otherwise dim is null and the call
	 * throws NullPointerException.
	 */
	public void addLeafMember(QueryMember member) {
		QueryDimension dim = dimensionMap.get(member.getDimension());
		dim.addLeafMember(member);
	}

	public QueryHierarchyLevel[] getBottomLevels() {
	    QueryHierarchyLevel[] levels = getQueryHierarchyLevels(true);
		return levels;
	}
	
	public QueryHierarchyLevel[] getTopLevels() {
	    QueryHierarchyLevel[] levels = getQueryHierarchyLevels(false);
		return levels;
	}

    /**
     * Fills one slot per dimension index with that dimension's level of highest token index
     * (lessCompare true) or lowest (false); e.g. levels with token indexes 2 and 5 in dimension 0
     * give 5 for bottom and 2 for top; dimensions without levels keep a null slot.
     */
    private QueryHierarchyLevel[] getQueryHierarchyLevels(boolean lessCompare) {
        QueryHierarchyLevel[] levels = new QueryHierarchyLevel[dimensionIndexMap.size()];
	    Collection<QueryHierarchyLevel> values = levelMap.values();
	    for (QueryHierarchyLevel newLevel : values) {
            QueryDimension dimension = newLevel.getDimension();
            Integer dimIndex = (Integer) dimensionIndexMap.get(dimension.getName());
            boolean hasSameDimension = false;
            for (int i=0; i<levels.length; i++) {
                QueryHierarchyLevel oldLevel = levels[i];
                // Empty slots are skipped, so every filled slot is compared.
                if(oldLevel==null){
                    continue;
                }
                if(oldLevel.getDimension().equals(dimension)){
                    if(lessCompare){
                        if(oldLevel.getTokenIndex()<newLevel.getTokenIndex()){
                            levels[dimIndex] = newLevel;
                        }
                    }else{
                        if(oldLevel.getTokenIndex()>newLevel.getTokenIndex()){
                            levels[dimIndex] = newLevel;
                        }
                    }
                    hasSameDimension = true;
                    break;
                }
            }
            // The first level seen for a dimension takes its slot without comparison.
            if(!hasSameDimension){
                levels[dimIndex] = newLevel;
            }
        }
        return levels;
    }
	
	private void sortLevels(List<QueryHierarchyLevel> levels) {
	}

	public List<QueryDimension> getDimensions() {
		List<QueryDimension> dimsInAxis = new ArrayList<QueryDimension>();
		dimsInAxis.addAll(dimensionMap.values());
		// Sorting by insertion index makes the result follow the order in which addDimension was
		// called, not HashMap order.
		Collections.sort(dimsInAxis,new QueryDimensionIndexComparator(this));
		return dimsInAxis;
	}
	
	public QueryDimension getDimension(String dimension){
		return dimensionMap.get(dimension);
	}

	/**
	 * Walks dimensions in axis order, skips measures, and keeps only displayed levels in each
	 * dimension's ordinal order.
	 */
	public List<QueryHierarchyLevel> getDisplayedLevels() {
		List<QueryHierarchyLevel> levels = new ArrayList<QueryHierarchyLevel>();
		for (QueryDimension dimension : getDimensions()) {
		    if (dimension.isMeasures()) {
                continue;
            }
            for (QueryHierarchyLevel level : dimension.getLevelsByOrdinal()) {
                if (!level.isDisplayed()) {
                    continue;
                }
                levels.add(level);
            }
        }
		return levels;
	}
	
	public Integer getDimensionIndex(String dimension) {
		return (Integer) dimensionIndexMap.get(dimension);
	}
	
	/**
	 * An unknown levelMDX makes getLevel return null and this call throw NullPointerException.
	 */
	public int getLevelTokenIndex(String levelMDX){
		QueryHierarchyLevel level = getLevel(levelMDX);
		return level.getTokenIndex();
	}

	public QueryHierarchyLevel getLevel(String levelMDX) {
		return (QueryHierarchyLevel) levelMap.get(levelMDX);
	}

	public int getDimensionCount() {
		return dimensionMap.size();
	}
	
	public int getNonMeasureDimensionCount() {
		int size = 0;
		Iterator<QueryDimension> iterator = dimensionMap.values().iterator();
		while (iterator.hasNext()) {
			QueryDimension dim = iterator.next();
			if (!dim.isMeasures())
				size++;
		}
		return size;
	}

	public String toString() {
		return (dimensionMap.values()).toString();
	}

	public QueryAxis.AxisEnum getAxisEnum() {
		return axisEnum;
	}
    
    /**
     * Orders dimensions by their index on the given axis; both must have been added there, or
     * unboxing a null index throws.
     */
    public static class QueryDimensionIndexComparator implements Comparator<QueryDimension>{

    	private QueryAxis queryAxis;
    	
    	public QueryDimensionIndexComparator(QueryAxis axis){
    		queryAxis = axis;
    	}
		
		public int compare(QueryDimension dim1, QueryDimension dim2) {
			int result = queryAxis.getDimensionIndex(dim1.getName())-queryAxis.getDimensionIndex(dim2.getName());
			return result;
		}
		
	}

	/**
	 * The list itself is returned, so changes made by the caller show up on the axis.
	 */
	public List<Attribute> getTotalColumnAttrs() {
		return totalColumnAttrs;
	}

	public void addFormulaAttribute(Attribute formulaAttribute) {
		totalColumnAttrs.add(formulaAttribute);
	}
}
