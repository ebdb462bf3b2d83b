package visu.platform.analyzer.engineer.rolap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.DataCubeReader;
import visu.platform.analyzer.engineer.base.Evaluator;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.Formula;
import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Id;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.MatchType;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.NamedSet;
import visu.platform.analyzer.engineer.base.OlapElement;
import visu.platform.analyzer.engineer.rolap.sql.SqlMemberSource;
import visu.platform.analyzer.engineer.util.Util;

/**
 * Member navigation for ROLAP cubes; non-measure level members and children come from the shared
 * SqlMemberSource.
 */
public class RolapDataCubeReader implements DataCubeReader {
    @Override
    public List<Member> getMemberChildren(Member parentMember) {
        return getMemberChildren(parentMember, null);
    }

    @Override
    public List<Member> getMemberChildren(List<Member> members) {
        return getMemberChildren(members, null);
    }

    @Override
    public Member getMemberParent(Member member) {
        Member parent = member.getParentMember();
        final Level level = member.getLevel();
        // A null parent on a level of depth zero means a root member, so no query is made; deeper
        // members with no cached parent are fetched.
        if (parent == null && level.getDepth() != 0) {
            return SqlMemberSource.getInstance().getMemberParent(member);
        }
        return parent;
    }

    @Override
    public List<Member> getMemberAncestors(Member member) {
        List<Member> ancestorList = new ArrayList<>();
        Member parentMember = getMemberParent(member);
        // Walks upward until the root; the result is ordered from the nearest parent to the top
        // ancestor.
        while (parentMember != null) {
            ancestorList.add(parentMember);
            parentMember = getMemberParent(parentMember);
        }
        return ancestorList;
    }

    @Override
    public int getMemberDepth(Member member) {
        return member.getLevel().getDepth();
    }

    //查询成员范围，一般在同一同一级别
    @Override
    public List<Member> getMemberRange(Member startMember, Member endMember) {
        //暂时按order by排序的规范，数据是按层次编码升序排列
        if (startMember.getOrdinal() > endMember.getOrdinal()) {
            throw new RuntimeException("start member's ordinal [" + startMember.getOrdinal()
                    + "] can't gather than end member's ordinal [" + endMember.getOrdinal() + "]");
        }
        if (!startMember.getLevel().equals(endMember.getLevel())) {
            throw new RuntimeException(" start member [" + startMember.getUniqueName()
                    + "] and end member [" + endMember.getUniqueName() + "] not in a level ");
        }
        //暂时没处理分页的逻辑，先排序取所有行再处理
        List<Member> levelMembers = getLevelMembers(startMember.getLevel(), false);
        // subList is end-exclusive, so endMember itself is excluded; ordinals are used directly as
        // positions in the level list.
        return levelMembers.subList(startMember.getOrdinal(), endMember.getOrdinal());
    }

    /**
     * 获取同级别下 某成员n个一下位的成员
     *
     * @param member 参考成员
     * @param n      第 n个下位成员
     * @return 找到的成员， 如果未找到则返回Null成员
     */
    @Override
    public Member getLeadMember(Member member, int n) {
        if (n == 0 || member.isNull()) {
            return member;
        }
        //暂时没处理分页的逻辑，先排序取所有行再处理
        List<Member> levelMembers = getLevelMembers(member.getLevel(), false);

        // 成员编码从0～n, 一个成员的下N位成员的编码为 member_ordinal + n-1
        int index = member.getOrdinal() - 1 + n;
        //  超出部分 返回null成员
        if (levelMembers.size() > index && index >= 0) {
            return levelMembers.get(index);
        } else {
            // return null member
            return member.getHierarchy().getNullMember();
        }
    }

    // 得到成员所在的级别，所有成员
    @Override
    public List<Member> getLevelMembers(Level level, boolean includeCalculated) {
        RolapLevel rolapLevel = (RolapLevel) level;
        if (rolapLevel.getDimension().isMeasures()) { // 如果是度量维度

            List<Member> members = new ArrayList<>();
            //添加度量值的成员
            List<Member> measures = rolapLevel.getCube().getMeasures();
            // The cube's measures are copied into a new list, so the caller can change the result
            // without touching the cube.
            members.addAll(measures);
            return members;
        } else if (rolapLevel.isAll()) {
            // An all level holds just the hierarchy's default member.
            return new ArrayList<Member>() {{
                add(rolapLevel.getHierarchy().getDefaultMember());
            }};
        } else {
            MemberSource memberSource = SqlMemberSource.getInstance();
            return memberSource.getMembersInLevel((RolapLevel) level, null);
        }
    }

    @Override
    public boolean isDrillable(Member member) {
        return !member.isMeasure();
    }

    @Override
    public boolean isVisible(Member member) {
        return member.isVisible();
    }

    @Override
    public OlapElement lookupCompound(OlapElement parent, List<Id.Segment> names, boolean failIfNotFound, int category) {
        return lookupCompound(parent, names, failIfNotFound, category, MatchType.EXACT);
    }

    @Override
    public Exp lookupColumn(OlapElement parent, List<Id.Segment> names){
        if(parent instanceof RolapDataCube){
            Id.Segment segment= names.get(0);
            return ((RolapDataCube) parent).lookupColumn((Id.NameSegment)segment);
        }
        return null;
    }

    @Override
    public Member getCalculatedMember(List<Id.Segment> nameParts) {
        return null;
    }

    public Member getCalculatedMember(List<Id.Segment> nameParts, DataCube cube){
        String uniqueName = Util.implode(nameParts);
        RolapDataCube rolapDataCube = (RolapDataCube) cube;
        for(Formula formulaDefinition : rolapDataCube.getCalculatedMembers()){
            String formulaUniqueName = formulaDefinition.getMdxMember().getUniqueName();
            if(formulaUniqueName.equals(uniqueName)){
                return formulaDefinition.getMdxMember();
            }
        }
        return null;
    }

    /**
     * Gets the list of calculated members in a particular hierarchy.
     * @param hierarchy
     * @return List of members
     */
    @Override
    public List<Member> getCalculatedMembers(Hierarchy hierarchy) {
        List<Member> members = new ArrayList<>();
        RolapDataCube dataCube = (RolapDataCube) hierarchy.getDimension().getDataCube();
        List<Formula> calculatedMembers = dataCube.getCalculatedMembers();
        for (Formula formula : calculatedMembers) {
            Member member = formula.getMdxMember();
            if(member.getHierarchy().equals(hierarchy)){
                members.add(member);
            }
        }
        return members;
    }

    /**
     * Gets the list of calculated members in a particular level.
     * @param level
     * @return List of members
     */
    @Override
    public List<Member> getCalculatedMembers(Level level) {
        final Hierarchy hierarchy = level.getHierarchy();
        return getCalculatedMembers(hierarchy);
    }

    /**
     * Gets the complete list of calculated members defined in this cube.
     * @return List of members
     */
    @Override
    public List<Member> getCalculatedMembers() {
        return Collections.emptyList();
    }

    @Override
    public NamedSet getNamedSet(List<Id.Segment> nameParts) {
        throw new UnsupportedOperationException();
    }

    @Override
    public OlapElement getElementChild(OlapElement parent, Id.Segment name, MatchType matchType) {
        return parent.lookupChild(this, name, matchType);
    }

    @Override
    public RolapMemberBase getMemberByKey(RolapLevel level, List<Comparable> keyValues) {
        // An all level has no keyed members, so null is returned.
        if(level.isAll()) return null;
        String segment = "";
        // Key values are joined with no separator and compared with each member's unique name,
        // e.g. keys 20 and 1 give "201".
        for(Comparable comparable : keyValues){
            segment += comparable.toString();
        }
        List<Member> levelMembers = getLevelMembers(level, true);
        for(Member member : levelMembers){
            if(member.getUniqueName().equals(segment)) return (RolapMemberBase) member;
        }
        return null;
    }

    @Override
    public OlapElement lookupMemberChildByName(Member parent, Id.Segment childName, MatchType matchType) {
        try{
            List<Member> children = getMemberChildren(parent);
            if(children.size() <= 0) return null;
            // The level of the first child is passed as the level for every child.
            return RolapUtil.findBestMemberMatch(children, (RolapMemberBase) parent, (RolapLevel) children.get(0).getLevel() , childName, matchType);
        } catch (NumberFormatException e){
            return null;
        }
    }

    @Override
    public List<Member> getHierarchyRootMembers(Hierarchy hierarchy) {
        final List<? extends Level> levels = hierarchy.getLevelList();
        // Root members are the members of the first level; an empty level list throws here.
        final Level firstLevel = levels.get(0);
        return getLevelMembers(firstLevel, true);
    }

    @Override
    public Member getHierarchyDefaultMember(Hierarchy hierarchy) {
        return hierarchy.getDefaultMember();
    }

    /**
     * 获取多个成员的下一级 成员
     */
    @Override
    public List<Member> getMemberChildren(List<Member> parentMembers, Evaluator context) {
        if(parentMembers.size() == 0) return Collections.emptyList();
        List<Member> children = new ArrayList<>();

        List<RolapMember> rolapMembers = Util.cast(parentMembers);
        RolapLevel childLevel = getCommonChildLevelForDescendants(rolapMembers);
        // A shared child level lets the children of all parents be loaded in one batch call first;
        // the per-member loop below then collects them.
        if (childLevel != null) {
            SqlMemberSource.getInstance().getMemberChildren(parentMembers, childLevel, context);
        }

        for(Member member: parentMembers) {
            List<Member> memberChildren = getMemberChildren(member, context);
            children.addAll(memberChildren);
        }

        return children;
    }

    private RolapLevel getCommonChildLevelForDescendants(List<RolapMember> parents ) {
        // Batching pays off only for two or more parents.
        if (parents.size() < 2) {
            return null;
        }
        RolapLevel parentLevel = null;
        RolapLevel childLevel = null;

        for (RolapMember member : parents) {

            if (member.isCalculated()) {
                // Looks like there's a rule that there can't
                // be descendants of a calc member (MSAS does this, at least).
                return null;
            }

            if (parentLevel == null) {
                parentLevel = (RolapLevel) member.getLevel();
                childLevel = (RolapLevel) parentLevel.getChildLevel();
                if (childLevel == null) {
                    return null;
                }
            } else {
                // Identity comparison: every parent must sit on the very same level object,
                // otherwise batching is skipped.
                if (parentLevel != member.getLevel()) {
                    return null;
                }
            }
        }

        return childLevel;
    }

    @Override
    public List<Member> getMemberChildren(Member parentMember, Evaluator context) {
        // 计算成员没有下一级成员
        if (!parentMember.isAll() && parentMember.isCalculated()) {
            return Collections.emptyList();
        }
        return SqlMemberSource.getInstance().getMemberChildren(parentMember, context);
    }

    /**
     * Given two members, adds the range of members between (inclusive) to
     * the list. Adds just the start member if the start and end members are
     * the same, and nothing if the end member is before the start member.
     * <p/>
     * Throws if the start and end members are not at the same level.
     *
     * @param level       Level
     * @param startMember Start member
     * @param endMember   End member
     * @param list        List to which the members are added
     */
    // 按顺序，从一个 成员到另一个成员，所有成员 查询body
    @Override
    public void getMemberRange(
            Level level,
            Member startMember,
            Member endMember,
            List<Member> list) {
        // A start member ordered after the end member gives an empty range rather than an error.
        if (compare(startMember, endMember, false) > 0) {
            // Range like [Gender].[M] : [Gender].[F] is legal but
            // contains no members.
            return;
        }
        // The start member is added before the range because getMemberRange(start, end) is built
        // from the level list using ordinals.
        list.add(startMember);
        if (startMember.equals(endMember)) {
            return;
        }
        List<Member> memberRange = getMemberRange(startMember, endMember);
        list.addAll(memberRange);
        // list already holds startMember here, so this check cannot fire.
        if (CollectionUtils.isEmpty(list)) {
            throw Util.newInternal(
                    "sibling iterator did not hit end point, start=" +
                            startMember + ", end=" + endMember);
        }
    }

    public int compare(
            Member m1,
            Member m2,
            boolean siblingsAreEqual)
    {
        if (m1.equals(m2)) {
            return 0;
        } else if (Util.equals(m1.getParentMember(), m2.getParentMember()))
        {
            // common case - both have the same parent
            if (siblingsAreEqual) {
                return 0;
            }
            // With no parent, the siblings are the first-level members of the hierarchy.
            if (m1.getParentMember() == null) {
                // they are both root members
                int pos1 = -1, pos2 = -1, n;
                List<Member> siblingList =
                      getLevelMembers(m1.getLevel().getHierarchy().getLevelList().get(0), false);
                n = siblingList.size();
                for (int i = 0; i < n; i++) {
                    Member child = siblingList.get(i);
                    if (child.equals(m1)) {
                        pos1 = i;
                    }
                    if (child.equals(m2)) {
                        pos2 = i;
                    }
                }
                if (pos1 == -1) {
                    throw Util.newInternal(
                            m1 + " not found among siblings");
                }
                if (pos2 == -1) {
                    throw Util.newInternal(
                            m2 + " not found among siblings");
                }
                // Two unequal members must not share a sibling position.
                Util.assertTrue(pos1 != pos2);
                return pos1 < pos2 ? -1 : 1;
            } else {
                // they are both non-root members
                List<Member> children = getMemberChildren(m1.getParentMember());
                int pos1 = -1, pos2 = -1, n;
                n = children.size();
                for (int i = 0; i < n; i++) {
                    RolapMember child = (RolapMember) children.get(i);
                    if (child.equals(m1)) {
                        pos1 = i;
                    }
                    if (child.equals(m2)) {
                        pos2 = i;
                    }
                }
                if (pos1 == -1) {
                    throw Util.newInternal(
                            m1 + " not found among siblings");
                }
                if (pos2 == -1) {
                    throw Util.newInternal(
                            m2 + " not found among siblings");
                }
                Util.assertTrue(pos1 != pos2);
                return pos1 < pos2 ? -1 : 1;
            }
        } else {
            // compare parents
            // -or-
            // find the ancestors at an equal level
            final int levelDepth1 = m1.getLevel().getDepth();
            final int levelDepth2 = m2.getLevel().getDepth();
            if (levelDepth1 < levelDepth2) {
                final int c =
                        compare(m1, m2.getParentMember(), false);
                // When m1 is an ancestor of m2 (c == 0), the ancestor sorts first.
                return (c == 0) ? -1 : c;
            } else if (levelDepth1 > levelDepth2) {
                final int c =
                        compare(m1.getParentMember(), m2, false);
                // Mirror of the case above: when m2 is an ancestor of m1, m1 sorts after it.
                return (c == 0) ? 1 : c;
            } else {
                return compare(
                        m1.getParentMember(),
                        m2.getParentMember(),
                        false);
            }
        }
    }

    /**
     * Resolves a simple name or compound name relative to a given
     * element. If not found, behavior depends upon <code>failIfNotFound</code>;
     * if true, throws; otherwise, returns null.
     *
     * @param parent          Dimension, Hierarchy or Member to search within
     * @param names           List of segments
     * @param failIfNotFound  If true, throws if the element is not found
     * @param category        Type of object desired
     * @param matchType       Match type
     * @return Object with the desired category, or null if not found and
     * failIfNotFound=false
     */
    public OlapElement lookupCompound(
            OlapElement parent,
            List<Id.Segment> names,
            boolean failIfNotFound,
            int category,
            MatchType matchType) {

        return lookupCompoundInternal( parent, names ,
                failIfNotFound, category, matchType);
    }

    public OlapElement lookupCompoundInternal( OlapElement parent, List<Id.Segment> names,
                                        boolean failIfNotFound, int category,
                                        final MatchType matchType){
        return Util.lookupCompound(this, parent, names, failIfNotFound, category, matchType);
    }

    /**
     * Returns an element which is a member or child of <code>parent</code>
     * and has a given name.
     *
     * @param parent  Parent element. Must not be a measure, or a member of a
     *                measure.
     * @param name    Name segment. Must not be null.
     * @return Child element, or null if not found
     */
    public OlapElement getElementChild(OlapElement parent, Id.Segment name) {
        return getElementChild(parent, name, MatchType.EXACT);
    }

    @Override
    public int getChildrenCount(Member parent) {
        try {
            List<Member> memberChildren = getMemberChildren(parent);
            if(memberChildren == null) return -1;
            return memberChildren.size();
        } catch (Throwable e){
            return -1;
        }
    }

    @Override
    public List<Member> getLevelMembers(Level level, Evaluator evaluator) {
        return SqlMemberSource.getInstance().getMembersInLevel((RolapLevel) level, evaluator);
    }

    public int getLevelCardinality(Level level, boolean approximate, boolean materialize) {
        int rowCount = Integer.MIN_VALUE;

        // The cached approximate count is consulted only when approximate is set; MIN_VALUE means
        // no value is known.
        if (approximate) {
            rowCount = ((RolapLevel) level).getApproxRowCount();
        }

        // if approximate was true but there was no value set then force it
        if ((rowCount == Integer.MIN_VALUE) && materialize) {
            rowCount = SqlMemberSource.getInstance().getMemberCount((RolapLevel) level);
            ((RolapLevel) level).setApproxRowCount(rowCount);
        }

        return rowCount;
    }
}
