/*
 * Represents a hierarchy inside a dimension. It has ordered levels, a default member and a null
 * member, may have an all member, and can create new members under a parent and level from a
 * formula. Time-related names use the suffix constants declared here.
 */
package visu.platform.analyzer.engineer.base;

import java.util.List;

public interface Hierarchy extends OlapElement {

    public Dimension getDimension();
    public List<? extends Level> getLevelList();
    public Member getDefaultMember();
    public Member getNullMember();
    public boolean hasAll();
    public Member createMember(Member parent, Level level, String name, Formula formula);
    
    /**
     * The _T suffix marks a time hierarchy, and the other suffixes mark quarter, month, day, hour,
     * minute and second grains.
     */
    public static final String TIME_HIERARCHY_SUFFIX = "_T";
    public static final String QUARTE_SUFFIX = "_Q";
    public static final String MONTH_SUFFIX = "_M";
    public static final String DAY_SUFFIX = "_D";
    public static final String HOUR_SUFFIX = "_H";
    public static final String MINUTE_SUFFIX = "_MI";
    public static final String SECOND_SUFFIX = "_S";
}
