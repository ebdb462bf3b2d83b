/*
 * Describes an analysis cube: its dimensions, hierarchies and measures, a reader for navigating
 * its members, and its time hierarchies, looked up by usage name. nonJoiningDimensions has two
 * forms: one starts from an array of members and the other from a set of dimensions. Both return
 * the set of dimensions that do not join.
 */
package visu.platform.analyzer.engineer.base;

import java.util.List;
import java.util.Set;

import visu.platform.analyzer.engineer.rolap.RolapHierarchy;
import visu.platform.analyzer.engineer.rolap.RolapMeasure;

public interface DataCube extends OlapElement{
    public String getName();
    public List<? extends Dimension> getDimensionList();
    List<? extends Hierarchy> getHierarchyList();
    List<? extends Member> getMeasures();
    DataCubeReader getCubeReader();
    Set<Dimension> nonJoiningDimensions(Member[] members);
    Set<Dimension> nonJoiningDimensions(Set<Dimension> dims);
    Hierarchy getMeasuresHierarchy();
    RolapHierarchy getTimeHierarchy(String timeUsage);
    RolapMeasure getCountMeasure();
}
