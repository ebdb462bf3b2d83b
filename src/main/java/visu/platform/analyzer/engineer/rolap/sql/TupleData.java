/*
 * Holds one target level of a tuple query and turns its slice of result columns into members.
 * sameDimensionLevels lists the levels read for this target from top to bottom, and fillData walks
 * every row, building a chain of RolapMember objects from the hierarchy's default member down
 * through those levels and keeping the deepest one of each row in currentMembers. memberMap lets
 * rows that share ancestors share the same parent objects.
 */
package visu.platform.analyzer.engineer.rolap.sql;

import com.techstar.framework.components.cdmp.core.RowMetaAndData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.rolap.RolapLevel;
import visu.platform.analyzer.engineer.rolap.RolapMember;

public class TupleData {
    List<RolapLevel> sameDimensionLevels = new ArrayList<RolapLevel>();
    final Level currentLevel;
    List<Member> currentMembers = new ArrayList<Member>();
    /**
     * Keyed by the member itself so an equal, earlier-built instance can be found and reused as a
     * parent.
     */
    private Map<RolapMember, RolapMember> memberMap = new HashMap<RolapMember, RolapMember>();

    public TupleData(Level currentLevel) {
        this.currentLevel = currentLevel;
    }

    public int fillData(List<RowMetaAndData> list, int start) {
        // With no rows the offset is returned unchanged.
        if (list == null || list.size() == 0)
            return start;
        // Members already present, for instance from setCurrentMembers, are kept as they are and
        // the offset is returned without moving on.
        if (currentMembers != null && currentMembers.size() != 0)
            return start;
        int querySize = sameDimensionLevels.size();
        for (RowMetaAndData data : list) {
            /**
             * 以地区为例,如果行政机构为[金融机构][金融机构内部机构] 那么此层级为[国家][金融机构][金融机构内部机构]<br/>
             * 此循环主要是建立基层成员的parent链条<br/>
             */
            RolapMember parentMember = (RolapMember) currentLevel.getHierarchy().getDefaultMember();
            for (int i = 0; i <= querySize - 1; i++) {
                if (data.getRowData().getValueList().size() > 0) {
                    // Reads column i + start: with start 2 and three levels, columns 2, 3 and 4.
                    Object actual = data.getRowData().getActualValueObject(i + start);
                    RolapMember rolapMember = new RolapMember(parentMember, sameDimensionLevels.get(i),
                            actual, Member.MemberType.REGULAR);
                    // When an equal member already exists it becomes the next parent, so deeper
                    // levels hang under the shared instance.
                    RolapMember member = memberMap.get(rolapMember);
                    if (member != null) {
                        parentMember = member;
                    } else {
                        memberMap.put(rolapMember, rolapMember);
                        parentMember = rolapMember;
                    }
                    if (i == querySize - 1) {
                        // The row's own new instance is added, so each row yields one entry even
                        // when its leaf equals an earlier row's.
                        currentMembers.add(rolapMember);
                    }
                }
            }
        }
        // Returns the offset of the next TupleData's first column.
        return start + querySize;
    }

    public void setSameDimensionLevels(List<RolapLevel> sameDimensionLevels) {
        this.sameDimensionLevels = sameDimensionLevels;
    }

    public void setCurrentMembers(List<Member> currentMembers) {
        this.currentMembers = currentMembers;
    }
}
