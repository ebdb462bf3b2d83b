/*
 * Gives Dimension implementations fluent setters for name, unique name and hierarchies, a unique
 * name computed lazily from the plain name, and a text dump. getHierarchy and print both work from
 * the hierarchy list, so the list must be filled before either is used.
 */
package visu.platform.analyzer.engineer.base;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.engineer.util.Util;

public abstract class DimensionBase extends OlapElementBase implements Dimension{

    protected String name;
    protected String uniqueName;
    protected List<Hierarchy> hierarchyList = new ArrayList<Hierarchy>();

    public DimensionBase() {}

    /**
     * An explicitly set uniqueName wins. Otherwise the quoted name is computed once and cached, so
     * a later name(...) call does not change an already computed unique name.
     */
    public String getUniqueName(){
        if(this.uniqueName == null){
            this.uniqueName  = Util.quoteMdxIdentifier(this.name);
        }
        return this.uniqueName;
    }
    public String getName(){
        return this.name;
    }

    /**
     * True only when the unique name is exactly [Measures]. Whether a dimension that merely has
     * the name Measures qualifies depends on what quoteMdxIdentifier produces.
     */
    public boolean isMeasures(){
        return getUniqueName().equals(Dimension.MEASURES_UNIQUE_NAME);
    }

    public Dimension getDimension() {
        return this;
    }

    /**
     * Returns this, so calls can be chained, for example name("Region").hierarchyList(list).
     */
    public DimensionBase name(String name){
        this.name = name;
        return this;
    }

    public DimensionBase uniqueName(String uniqueName){
        this.uniqueName = uniqueName;
        return this;
    }

    public List<Hierarchy> getHierarchyList() {
        return hierarchyList;
    }

    /**
     * Stores the list reference passed in, so later changes the caller makes to that list show up
     * in this dimension.
     */
    public DimensionBase hierarchyList(List<Hierarchy> hierarchyList) {
        this.hierarchyList = hierarchyList;
        return this;
    }

    /**
     * Treats the first hierarchy as the default. An empty list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public Hierarchy getHierarchy() {
        return hierarchyList.get(0);
    }

    @Override
    public void print(StringBuffer sb) {
        sb.append("dimension name;" + getUniqueName() + " { \n");

        for (Hierarchy hierarchy : getHierarchyList()) {
            hierarchy.print(sb);
        }

        sb.append(" } \n");
    }
}
