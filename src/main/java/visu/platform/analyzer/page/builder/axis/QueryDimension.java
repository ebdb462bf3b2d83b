/*
 * Models one dimension as used in a parsed MDX query, collecting its hierarchy levels as they are
 * added and tracking which of them are displayed. Each added level is also passed to the owning
 * axis, when one is set. Levels are kept in three forms: sorted by token index, in the order they
 * were displayed, and by name. Leaf members are spread across all levels by name prefix. A query
 * context supplies the dimension's overall position across the row, column and slicer axes, which
 * also drives the nested index comparator.
 */
package visu.platform.analyzer.page.builder.axis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.page.builder.MDXParseUtil;

public class QueryDimension implements Comparable<Object> {
	
	private String dimName;
	/**
	 * Kept sorted by ascending token index, so the last entry is the leaf level.
	 */
	private List<QueryHierarchyLevel> levelsByOrdinal;
	/**
	 * Only levels added with isDisplay set, in the order they were added.
	 */
	private List<QueryHierarchyLevel> levelsByDisplay;
	/**
	 * Keyed by level name; a repeated name replaces the earlier map entry, while both levels stay
	 * in the lists.
	 */
	private Map<String, QueryHierarchyLevel> levelLookup;
	// The lowest displayed level among the dimension's hierarchy levels.
	private QueryHierarchyLevel lowestLevelUsed;
	private QueryAxis queryAxis;
	
	// True when this is the [Measures] dimension
	private boolean isMeasures;
	// This flag is to denote whether the dimension contains the all member.
	private boolean containsAllMembers;
	// This flag is to denote whether the result of this dimension is a top-n or bottom-n
	private boolean optimizeTopBottom;
	// This flag is to denote whether the dimension is a Date Dimension
	private boolean isDateDim; 
	private final String allMemberName;
	private final String defaultMemberName;
	private final String currentMemberName;
	
	private String dateHierarchyName;
	
	public QueryDimension(QueryAxis axis, String name, String allMemberName) {
		this(axis, name, allMemberName, false);
	}
	
	public QueryDimension(QueryAxis axis, String name, String allMemberName, boolean isDateDim) {
		levelsByOrdinal = new ArrayList<QueryHierarchyLevel>();
		levelsByDisplay = new ArrayList<QueryHierarchyLevel>();
		levelLookup = new HashMap<String, QueryHierarchyLevel>();
		
		containsAllMembers = false;
		optimizeTopBottom = false;
		
		dimName = name;
		// Only an exact match sets isMeasures; otherwise it keeps the default false.
		if (name.equals("[Measures]")) {
			isMeasures = true;
		}
		queryAxis = axis;
		this.allMemberName = allMemberName;
		// For a name of "[Time]", this gives "[Time].defaultMember".
		defaultMemberName = name + "." + "defaultMember";
		currentMemberName = name + "." + "currentMember";
		this.isDateDim = isDateDim;
	}
	
	public QueryDimension(QueryAxis axis, String name, String allMemberName, String hierarchyName) {
		this(axis, name, allMemberName, hierarchyName, false);
	}
	
	/**
	 * Same setup as the four-argument constructor, plus the hierarchy name stored for date
	 * dimensions.
	 */
	public QueryDimension(QueryAxis axis, String name, String allMemberName, String hierarchyName, 
			boolean isDateDim) {
		levelsByOrdinal = new ArrayList<QueryHierarchyLevel>();
		levelsByDisplay = new ArrayList<QueryHierarchyLevel>();
		levelLookup = new HashMap<String, QueryHierarchyLevel>();
		
		containsAllMembers = false;
		optimizeTopBottom = false;
		
		dimName = name;
		if (name.equals("[Measures]")) {
			isMeasures = true;
		}
		queryAxis = axis;
		this.allMemberName = allMemberName;
		defaultMemberName = name + "." + "defaultMember";
		currentMemberName = name + "." + "currentMember";
		this.isDateDim = isDateDim;
		dateHierarchyName = hierarchyName;
	}

	public int compareTo(Object o) {
		QueryDimension that = (QueryDimension) o;
		return this.dimName.compareTo(that.getName());
	}

	public void addLevel(QueryHierarchyLevel newLevel, boolean isDisplay) {
		if (queryAxis != null) {
			queryAxis.addLevel(newLevel);
		}

		if (isDisplay) {
			levelsByDisplay.add(newLevel);
		}
		// Finds the first level whose token index is strictly greater than the new one. With
		// indices [1, 3], a new index 2 stops at i = 1 and gives [1, 2, 3]; an equal index goes
		// after the existing ones.
		int i = 0;
		for (; i < levelsByOrdinal.size(); ++i) {
			if (levelsByOrdinal.get(i).getTokenIndex() > newLevel.getTokenIndex()) {
				// Insert into this position
				break;
			}
		}
		levelsByOrdinal.add(i, newLevel);
		levelLookup.put(newLevel.getName(), newLevel);
		// Keeps the displayed level with the greatest token index; on a tie, the first one added
		// stays.
		if (isDisplay && (lowestLevelUsed == null || lowestLevelUsed.getTokenIndex() < newLevel.getTokenIndex())) {
			lowestLevelUsed = newLevel;
		}
	}
	
	public QueryHierarchyLevel getLowestDisplayedLevelByOrdinal() {
		return lowestLevelUsed;
	}
	
	/**
	 * Throws IndexOutOfBoundsException when no level has been added yet.
	 */
	public QueryHierarchyLevel getLeafLevelByOrdinal(){
		return levelsByOrdinal.get(levelsByOrdinal.size() - 1);
	}
	
	public QueryHierarchyLevel getLowestLevelUsed(){
		// Starts from the leaf and keeps any level with a strictly greater token index, returning
		// the level with the greatest index.
		QueryHierarchyLevel lowest = getLeafLevelByOrdinal();
		for(QueryHierarchyLevel level: levelsByOrdinal){
			if(level.getTokenIndex() > lowest.getTokenIndex()){
				lowest = level;
			}
		}
		return lowest;
	}
	
	public QueryHierarchyLevel getHighestLevelUsed(){
		// Returns the level with the smallest token index, the first one met on a tie.
		QueryHierarchyLevel hightest = getLeafLevelByOrdinal();
		for(QueryHierarchyLevel level: levelsByOrdinal){
			if(level.getTokenIndex() < hightest.getTokenIndex()){
				hightest = level;
			}
		}
		return hightest;
	}
	
	
	
	public String getUsedLevelNameBySubTotal() {
	    // Indexes levelsByOrdinal by the count of distinct names minus one; with a single level or
	    // none, the dimension name is returned instead.
	    if(levelsByOrdinal.size() > 1) {
	      return levelsByOrdinal.get(levelLookup.size() - 1).getName();
	    }
	    return getName();
	  }

	public void addLeafMember(QueryMember member) {
		// Each level above the leaf receives the member name cut down to that level's token index,
		// as a parent member string; the leaf receives the member itself. Since the leaf is last,
		// the loop ends there.
		for (QueryHierarchyLevel level : levelsByOrdinal) {
			if (level == getLeafLevelByOrdinal()) {
				level.addMember(member);
				break;
			}

			String parentMember = MDXParseUtil.getTokensUpToIndex(member.getName(), level.getTokenIndex());
			level.addMember(parentMember);
		}
	}

	public String getName() {
		return dimName;
	}
	
	public boolean isDateDim(){
		return this.isDateDim;
	}
	
	public void setDateDim( boolean isDateDim){
		this.isDateDim = isDateDim;
	}

	public List<QueryHierarchyLevel> getLevelsByOrdinal() {
		return Collections.unmodifiableList(levelsByOrdinal);
	}

	public List<QueryHierarchyLevel> getLevelsByDisplay() {
		return Collections.unmodifiableList(levelsByDisplay);
	}
	
	
	public QueryHierarchyLevel getLevel(String name) {
		return levelLookup.get(name);
	}

	public QueryAxis getAxis() {
		return queryAxis;
	}

	public boolean isMeasures() {
		return isMeasures;
	}

	public String getDateHierarchyName() {
		return this.dateHierarchyName;
	}

	public void setDateHierarchyName(String hierarchyName) {
		this.dateHierarchyName = hierarchyName;
	}
	
	@Override
	public String toString(){
		return dimName;
	}
	
	public boolean isContainsAllMembers() {
		return containsAllMembers;
	}

	public void setContainsAllMembers(boolean containsAllMembers) {
		this.containsAllMembers = containsAllMembers;
	}

	public boolean optimizeTopBottom() {
		return optimizeTopBottom;
	}

	public String getAllMemberName() {
		return allMemberName;
	}

	public String getDefaultMemberName() {
		return defaultMemberName;
	}

	public String getCurrentMemberName() {
		return currentMemberName;
	}

	public void setLowestLevelUsed(QueryHierarchyLevel lowestLevelUsed) {
		this.lowestLevelUsed = lowestLevelUsed;
	}
	
	/**
	 * Gives a position across all axes, counting row dimensions first, then column, then slicer.
	 * With 2 row dimensions and 3 column ones, a dimension at column index 1 gets 1 + 2 = 3. A
	 * dimension found in no axis gets the total count of all three. An axis that is null counts as
	 * size 0.
	 */
	public int getDimensionIndexInQuery(QueryContext ctx){
		Integer dimIndex = null;
		int rowAxisSize = 0;
		QueryAxis rowAxis = ctx.getRowAxis();
		if(rowAxis != null){
			dimIndex = rowAxis.getDimensionIndex(this.dimName);
			rowAxisSize = rowAxis.getDimensionCount();
		}
		
		if(dimIndex == null){
			QueryAxis columnAxis = ctx.getColumnAxis();
			int columnAxisSize = 0;
			if(columnAxis != null){
				dimIndex = columnAxis.getDimensionIndex(this.dimName);
				columnAxisSize = columnAxis.getDimensionCount();
			}
			
			if(dimIndex == null){
				QueryAxis slicerAxis = ctx.getSlicerAxis();
				int slicerAxisSize = 0;
				if(slicerAxis != null){
					dimIndex = slicerAxis.getDimensionIndex(this.dimName);
					slicerAxisSize = slicerAxis.getDimensionCount();
				}
				if(dimIndex == null){
					dimIndex = rowAxisSize + columnAxisSize + slicerAxisSize;
				}else{
					dimIndex = dimIndex + rowAxisSize + columnAxisSize;
				}
			}else{
				dimIndex = dimIndex + rowAxisSize;
			}
		}
		
		return dimIndex;
	}
	
	public boolean hasFilterMembers(){
		// Expects at least one displayed level, since lowestLevelUsed is read here. True when an
		// added level lies below the lowest displayed one.
		if(this.getLeafLevelByOrdinal().getTokenIndex() > this.getLowestDisplayedLevelByOrdinal().getTokenIndex()){
			return true;
		}
		return false;
	}
	
	public static class QueryDimensionIndexComparator implements Comparator<QueryDimension>{
		private QueryContext queryCtx;
		
		public QueryDimensionIndexComparator(QueryContext ctx){
			queryCtx = ctx;
		}

		public int compare(QueryDimension dim1, QueryDimension dim2) {
			// Orders dimensions by their query-wide position from getDimensionIndexInQuery.
			int result = dim1.getDimensionIndexInQuery(queryCtx) - dim2.getDimensionIndexInQuery(queryCtx);
			return result;
		}
		
	}
	
	/**
	 * Scans displayed levels up to the one named like childLevel and keeps the one with the
	 * greatest token index below the child's. For a display order of Year(1), Month(3), Quarter(2)
	 * and the child Quarter, only Year qualifies before the scan stops. Returns null when nothing
	 * earlier qualifies.
	 */
	public QueryHierarchyLevel getDisplayParentLevel(QueryHierarchyLevel childLevel){
		QueryHierarchyLevel parentLevel = null;
		for(QueryHierarchyLevel level: levelsByDisplay){
			if(level.getName().equals(childLevel.getName())){
				break;
			}
			if(level.getTokenIndex() < childLevel.getTokenIndex()){
				if(parentLevel == null){
					parentLevel = level;
				} else {
					if(level.getTokenIndex() > parentLevel.getTokenIndex()){
						parentLevel = level;
					}
				}
			}
		}
		return parentLevel;
	}
}
