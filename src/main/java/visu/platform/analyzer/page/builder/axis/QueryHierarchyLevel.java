/*
 * Represents one hierarchy level taking part in a query. It wraps the cube Level, links to its
 * owning QueryDimension and to its neighbouring levels, and collects the members selected on it.
 * Members are kept both in insertion order and in a name map, so addMember(String) can skip names
 * already present. Sort, subtotal, filtered and displayed settings are mutable state that the
 * builders set.
 */
package visu.platform.analyzer.page.builder.axis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.page.meta.SortOrder;
import visu.platform.analyzer.page.meta.SortOrderEnum;

public class QueryHierarchyLevel
    implements Comparable<Object>
{

    public QueryHierarchyLevel(String name, QueryDimension dimension, Level monLevel)
    {
        this(name, dimension, monLevel, name);
    }

    /**
     * The two-argument constructor passes name as orginName. monLevel must be non-null because its
     * depth is read. tokenIndex is fixed here at depth plus one, so depth 2 gives 3, and a later
     * setDepth does not change it.
     */
    public QueryHierarchyLevel(String name, QueryDimension dimension, Level monLevel, String orginName)
    {
        showSubtotal = true;
        sortOrderEnum = SortOrderEnum.ASC;
        isFiltered = false;
        isDisplayed = false;
        members = new ArrayList();
        memberLookup = new HashMap();
        this.name = name;
        this.orginName = orginName;
        this.dimension = dimension;
        this.monLevel = monLevel;
        tokenIndex = monLevel.getDepth() + 1;
        depth = monLevel.getDepth();
    }

    public String getName()
    {
        return name;
    }

    public String getOrginName()
    {
        return orginName;
    }

    /**
     * Orders by name only, so two levels with equal names compare as 0 even across dimensions.
     * Passing a non-level throws ClassCastException.
     */
    public int compareTo(Object o)
    {
        QueryHierarchyLevel that = (QueryHierarchyLevel)o;
        return name.compareTo(that.getName());
    }

    /**
     * Appends without checking, so a repeated name adds a second list entry and the map then
     * points to the newer object.
     */
    public void addMember(QueryMember member)
    {
        members.add(member);
        memberLookup.put(member.getName(), member);
    }

    public List<QueryMember> getMembers()
    {
        // The returned view cannot be modified but still reflects members added later.
        return Collections.unmodifiableList(members);
    }

    public int getTokenIndex()
    {
        return tokenIndex;
    }

    /**
     * A name already present is ignored, so calling this twice with "X" leaves a single member.
     */
    public void addMember(String member)
    {
        QueryMember memberObject = memberLookup.get(member);
        if (memberObject == null)
        {
            memberObject = new QueryMember(member);
            addMember(memberObject);
        }

    }

    public boolean showSubtotal()
    {
        return showSubtotal;
    }

    public void setShowSubtotal(boolean showSubtotal)
    {
        this.showSubtotal = showSubtotal;
    }

    public QueryDimension getDimension()
    {
        return dimension;
    }

    public String toString()
    {
        return name;
    }

    public SortOrderEnum getSortOrderEnum()
    {
        return sortOrderEnum;
    }

    public void setSortOrderEnum(SortOrderEnum sortOrderEnum)
    {
        this.sortOrderEnum = sortOrderEnum;
    }

    public QueryHierarchyLevel getChildLevel()
    {
        return childLevel;
    }

    public void setChildLevel(QueryHierarchyLevel childLevel)
    {
        this.childLevel = childLevel;
    }

    public QueryHierarchyLevel getParentLevel()
    {
        return parentLevel;
    }

    public void setParentLevel(QueryHierarchyLevel parentLevel)
    {
        this.parentLevel = parentLevel;
    }

    /**
     * Always false for this class.
     */
    public boolean isTime()
    {
        return false;
    }

    public boolean isFiltered()
    {
        return isFiltered;
    }

    public void setFiltered(boolean isFiltered)
    {
        this.isFiltered = isFiltered;
    }

    public boolean isDisplayed()
    {
        return isDisplayed;
    }

    public void setDisplayed(boolean isDisplayed)
    {
        this.isDisplayed = isDisplayed;
    }

    public Level getMonLevel()
    {
        return monLevel;
    }

    public int getDepth()
    {
        return depth;
    }

    public void setDepth(int depth)
    {
        this.depth = depth;
    }

    public boolean isFirstLevel()
    {
        return depth == 1;
    }

    /**
     * Compares depth only, not dimension. A level at depth 3 counts as a child of any level at
     * depth 1 or 2.
     */
    public boolean isChildrenOf(QueryHierarchyLevel level)
    {
        return level.getDepth() < depth;
    }

    public SortOrder getSortOrder()
    {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    private String name;
    private int tokenIndex;
    private QueryDimension dimension;
    private boolean showSubtotal;
    private Level monLevel;
    private SortOrderEnum sortOrderEnum;
    private SortOrder sortOrder;
    private boolean isFiltered;
    private boolean isDisplayed;
    private int depth;
    private String orginName;
    private List<QueryMember> members;
    private Map<String,QueryMember> memberLookup;
    private QueryHierarchyLevel parentLevel;
    private QueryHierarchyLevel childLevel;


}
