/*
 * Turns the tuples of one query axis into output positions in display order, placing subtotal and
 * grand-total positions after the detail positions they close. The leading tuples that contain a
 * subtotal member are indexed in totalsMap under keys built from member names, and the remaining
 * tuples become detail positions. A BreakTracker detects where subtotal levels end, and
 * makeSubtotalKey rebuilds the matching keys from the preceding detail tuple. Each group found is
 * emitted once, and every emitted position also passes through the tracker so that its spans are
 * set.
 */
package visu.platform.analyzer.page.response.output;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.page.builder.MDXParseUtil;
import visu.platform.analyzer.page.response.base.IMember;
import visu.platform.analyzer.page.response.base.IPosition;

public class OutputPositionBuilder {
    List<ResultHierarchyLevel> outputLevels = new ArrayList<>();
    List<ResultHierarchyLevel> subtotalLevels = new ArrayList<>();
    ResultAxis axis;
    int outputFieldCount;

    /**
     * Subtotal positions grouped by member-name key; a key is removed once its group is emitted.
     */
    HashMap<SubtotalKey, SortedSet<SubtotalPosition>> totalsMap = new HashMap<SubtotalKey, SortedSet<SubtotalPosition>>();

    int detailPosCount = 0;
    boolean showGrandTotal = true;
    List<OutputPosition> resultPositions = new ArrayList<OutputPosition>();
    List<OutputPosition> detailPositions = new ArrayList<OutputPosition>();
    List<IPosition> mdxTuples;
    /**
     * Distinct measure unique names from the detail positions, in first-seen order.
     * makeSubtotalKey expands the measure field over these names.
     */
    List<String> measureMDXNames = new ArrayList<String>();

    public OutputPositionBuilder(ResultAxis axis, List<IPosition> tuples, boolean showGrandTotal) {
        this.mdxTuples = tuples;
        this.axis = axis;
        this.showGrandTotal = showGrandTotal;
        outputLevels = axis.getLevels();
        subtotalLevels = axis.getLevelsByOrdinal();
        // The field count comes from the first tuple, so the tuple list must not be empty.
        outputFieldCount = tuples.get(0).getMembers().size();
    }

    //找不到默认给Null
    IMember getMember(ResultHierarchyLevel level, IPosition tuple) {
        // Starts from the tuple's member for the level's dimension and climbs parents until it
        // reaches one on that level.
        String dimension = level.getDimension().getName();
        int dimIndex = axis.getDimensionIndex(dimension);
        IMember member = tuple.getMembers().get(dimIndex);
        while (member != null && !member.getLevelUniqueName().equals(level.getName())) {
            member = member.getParentMember();
        }
        return member;
    }

    OutputPosition makeSubtotalOutputPosition(SubtotalPosition subtotalPos, ResultHierarchyLevel subtotalLevel) {
        OutputPosition pos = makeBaseOutputPosition(subtotalPos.getTuple(), subtotalPos.getIndex());
        pos.setSubtotalLevel(subtotalLevel);
        pos.setSubtotalEnum(subtotalPos.getSubtotalEnum());
        pos.setUseNonVisualSubtotal(subtotalPos.isUseNonVisualTotals());
        return pos;
    }

    /**
     * Copies the first outputFieldCount members. A subtotal member gets the caption "小计" set on
     * the member object itself, which the tuple also holds. The span arrays start at zero until
     * BreakTracker fills them.
     */
    OutputPosition makeBaseOutputPosition(IPosition tuple, int cellIndex) {
        IMember[] members = new IMember[outputFieldCount];
        OutputPosition pos = new OutputPosition();
        for (int i = 0; i < outputFieldCount; i++) {
            IMember member = tuple.getMembers().get(i);
            if (MDXParseUtil.isSubtotalMember(member.getUniqueName())) {
                member.setCaption("小计");
            }
            members[i] = member;
        }
        pos.setMembers(members);
        pos.setCellIndex(cellIndex);
        pos.setSpanAcross(new int[members.length]);
        pos.setSpanWithin(new int[members.length]);
        return pos;
    }

    //构建position,检查是否小计位置
    public OutputPosition[] processPositions() {
        if (mdxTuples.size() == 0) {
            return resultPositions.toArray(
                    new OutputPosition[resultPositions.size()]);
        }

        int nonSubtotalMemberCount = 0;
        int totalPosCount = 0;

        //找到从哪条开始就是非小计位置了
        for (int i = 0; i < mdxTuples.size(); i++) {
            IPosition tuple = mdxTuples.get(i);

            List<IMember> memberList = tuple.getMembers();
            for (IMember member : memberList) {
                // A tuple with any subtotal member is filed whole and resets the counter. A tuple
                // with none brings the counter to the member count and ends the scan, so only the
                // leading run of subtotal tuples is indexed and every later tuple counts as
                // detail.
                if (MDXParseUtil.isSubtotalMember(member.getUniqueName())) {
                    totalPosCount++;
                    addSubtotalPositionToMap(tuple, i, member);
                    nonSubtotalMemberCount = 0;
                    break;
                } else {
                    nonSubtotalMemberCount++;
                }
            }

            //非小计位置开始了
            if (nonSubtotalMemberCount == memberList.size()) {
                break;
            }
        }

        detailPosCount = mdxTuples.size() - totalPosCount;
        // If every tuple is a subtotal tuple, nothing is returned.
        if (detailPosCount == 0) {
            return new OutputPosition[0];
        }

        Set<String> measureMDXSet = new HashSet<String>();
        // Detail positions keep their tuple index as cellIndex, which later finds the source tuple
        // for subtotal lookup.
        for (int i = totalPosCount; i < mdxTuples.size(); i++) {
            OutputPosition detailPos = makeBaseOutputPosition(mdxTuples.get(i), i);
            IMember measureMember = detailPos.getMeasure();
            if (measureMember != null) {
                String measureMDX = measureMember.getUniqueName();
                if (!measureMDXSet.contains(measureMDX)) {
                    measureMDXNames.add(measureMDX);
                    measureMDXSet.add(measureMDX);
                }
            }
            detailPositions.add(detailPos);
        }

        BreakTracker tracker = null;
        for (int i = 0; i < detailPosCount + 1; i++) {
            //detailPosCount+1 for handling pending totals, null for detailPos
            OutputPosition dPos = null;
            if (i != detailPosCount) {
                dPos = detailPositions.get(i);
            }
            if (tracker == null) {
                tracker = new BreakTracker(dPos, outputLevels, subtotalLevels);
            }
            List<ResultHierarchyLevel> levelBreaks;
            if (i == detailPosCount) {
                //将所有subtotalLevels加进去
                levelBreaks = subtotalLevels;
            } else {
                levelBreaks = tracker.findBreaks(dPos);
            }
            // findBreaks returns levels in list order, and a break carries on to every later
            // level. Reversing the list emits the subtotals of the later levels first.
            Collections.reverse(levelBreaks);
            for (ResultHierarchyLevel levelBreak : levelBreaks) {
                // Subtotals are keyed on the previous detail tuple. At i = 0 no break is found,
                // because every tracked slot still holds the first position itself, so i - 1 is
                // never -1.
                IPosition previousMdxTuple = mdxTuples.get(detailPositions.get(i - 1).getCellIndex());
                processSubtotalPositions(previousMdxTuple, tracker, levelBreak);
            }
            // On the final pass dPos is null, so a null entry follows the last detail position and
            // its pending subtotals.
            resultPositions.add(dPos);
            if (i == detailPosCount) {
                break;
            }
            tracker.updateBreaks(dPos);
        }
        if (showGrandTotal) {
            // A null level builds the key from the first detail tuple, and the emitted positions
            // get no subtotal level, which isGrandTotal treats as a grand total when the enum is
            // set.
            processSubtotalPositions(mdxTuples.get(totalPosCount), tracker, null);
            // The last entry is the last grand-total position emitted, or the null from the final
            // pass if none was found. Its first member is captioned with the enum's value and the
            // other captions are blanked.
            OutputPosition lastPosition = resultPositions.get(resultPositions.size() - 1);
            if (lastPosition != null) {
                int i = 0;
                for (IMember member : lastPosition.members) {
                    if (i == 0) {
                        GrandEnum subtotalEnum = MDXParseUtil.extractSubtotalEnum(member.getUniqueName());
                        member.setCaption("合计(" + subtotalEnum.value() + ")");
                    } else {
                        member.setCaption("");
                    }
                    i++;
                }
            }
        }
        tracker.end();
        return resultPositions.toArray(
                new OutputPosition[resultPositions.size()]);
    }

    /**
     * Tries every candidate key. Each group found is emitted in its sorted order, passed to the
     * tracker, then removed so it cannot be emitted again.
     */
    private void processSubtotalPositions(IPosition tuple,
                                          BreakTracker tracker, ResultHierarchyLevel levelBreak) {
        List<SubtotalKey> keys = makeSubtotalKey(tuple, levelBreak);
        for (SubtotalKey key : keys) {
            SortedSet<SubtotalPosition> positions = totalsMap.get(key);
            if (positions == null) {
                continue;
            }
            for (SubtotalPosition subtotalPos : positions) {
                OutputPosition pos = makeSubtotalOutputPosition(
                        subtotalPos, levelBreak);
                resultPositions.add(pos);
                tracker.updateBreaks(pos);
            }
            totalsMap.remove(key);
        }
    }

    /**
     * Builds the key for a subtotal tuple. Fields before the first subtotal member keep their
     * names with the display suffix stripped. The subtotal member keeps its name through
     * "*TOTAL_MEMBER" joined to the tail after "_SEL~" and a number of characters that depends on
     * the enum. Later fields stay null. With Count, for example, the tail starts 13 + 5 + 5 = 23
     * characters after the start of the marker.
     */
    private void addSubtotalPositionToMap(IPosition tuple, int index, IMember subMember) {
        GrandEnum subtotalEnum = MDXParseUtil.extractSubtotalEnum(subMember.getUniqueName());

        boolean useNonVisualTotals = MDXParseUtil.extractTotalEnum(subMember.getUniqueName());
        int length = tuple.getMembers().size();
        String[] memberNames = new String[length];

        for (int i = 0; i < length; i++) {
            IMember member = tuple.getMembers().get(i);
            String memberName = member.getUniqueName();
            int k = memberName.lastIndexOf("*TOTAL_MEMBER");
            if (k == -1) {
                memberName = MDXParseUtil.stripDisplayCalcMember(memberName);
                memberNames[i] = memberName;
                continue;
            } else {
                k += "*TOTAL_MEMBER".length();
                String key = memberName.substring(0, k);
                int sublength = 3;
                if (subtotalEnum == GrandEnum.Count) {
                    sublength = 5;
                } else if (subtotalEnum == GrandEnum.DisCount) {
                    sublength = 8;
                } else {
                    sublength = 3;
                }
                key += memberName.substring(k + "_SEL~".length() + sublength);
                memberNames[i] = key;
                break;
            }
        }
        // A trailing measure keeps its full unique name, so subtotals of different measures get
        // different keys.
        IMember member = tuple.getMembers().get(length - 1);
        if (member.isMeasure()) {
            memberNames[length - 1] = member.getUniqueName();
        }
        SubtotalKey key = new SubtotalKey(memberNames);

        SortedSet<SubtotalPosition> positions = totalsMap.get(key);
        if (positions == null) {
            // The TreeSet orders positions by SubtotalPosition's ordering and drops any that
            // compare equal.
            positions = new TreeSet<SubtotalPosition>();
            positions.add(new SubtotalPosition(tuple, index, subtotalEnum, useNonVisualTotals));
            totalsMap.put(key, positions);
        } else {
            positions.add(new SubtotalPosition(tuple, index, subtotalEnum, useNonVisualTotals));
        }
    }

    /**
     * Builds the keys under which the given tuple's subtotals for subTotalLevel would be stored;
     * because lookup is by equality, they must equal the keys addSubtotalPositionToMap made.
     * visualTotalDimensionPos marks the last field kept as it is. The next field becomes its
     * dimension's context key, later fields become null, and a measure field yields one key per
     * known measure. With fields Region, Product and Measures and a member on the Region level,
     * Region is stripped, Product becomes a context key, and one key is returned per measure.
     */
    private List<SubtotalKey> makeSubtotalKey(IPosition tuple,
                                              ResultHierarchyLevel subTotalLevel) {
        List<SubtotalKey> keys = new ArrayList<SubtotalKey>();
        int length = tuple.getMembers().size();
        String[] memberNames = new String[length];
        int visualTotalDimensionPos = length - 1;
        // A null level means the grand total: with -1, the first field already becomes a context
        // key.
        if (subTotalLevel == null) {
            visualTotalDimensionPos = -1;
        }
        for (int i = 0; i < length; i++) {
            IMember member = tuple.getMembers().get(i);
            String memberName = member.getUniqueName();
            assert (!MDXParseUtil.isSubtotalMember(memberName));
            if (visualTotalDimensionPos < i) {
                if (member.getDimensionUniqueName().equals("[Measures]")) {
                    assert (i == length - 1);
                    for (String measureMDX : measureMDXNames) {
                        String[] memberNamesCopy = new String[length];
                        System.arraycopy(memberNames, 0, memberNamesCopy, 0, length);
                        memberNamesCopy[length - 1] = measureMDX;
                        keys.add(new SubtotalKey(memberNamesCopy));
                    }
                    return keys;
                } else {
                    // Fallback to visual totals
                    if (visualTotalDimensionPos == i - 1) {
                        memberName = MDXParseUtil.makeContextMemberKey(member.getDimensionUniqueName());
                    } else {
                        memberName = null;
                    }
                }
            } else {
                if (subTotalLevel.getDimension().getName().equals(member
                        .getDimensionUniqueName())) {
                    // A member below the subtotal level is cut to that level's tokens and made a
                    // context key. Setting the mark to i - 1 then turns every later non-measure
                    // field into null.
                    if (!subTotalLevel.getName().equals(resolveLevel(member))) {

                        memberName = MDXParseUtil
                                .getTokensUpToIndex(memberName,
                                        subTotalLevel.getTokenIndex());
                        memberName = MDXParseUtil
                                .makeContextMemberKey(memberName);
                        visualTotalDimensionPos = i - 1;
                    } else {
                        //去掉后缀
                        memberName = MDXParseUtil
                                .stripDisplayCalcMember(memberName);
                        // A member on the level itself is kept, so the next field becomes a
                        // context key.
                        visualTotalDimensionPos = i;
                    }
                } else {
                    memberName = MDXParseUtil.stripDisplayCalcMember(memberName);
                }
            }
            memberNames[i] = memberName;
        }
        keys.add(new SubtotalKey(memberNames));
        return keys;
    }

    /**
     * A calculated member is placed at its parent's level, or at null when it has no parent.
     */
    private String resolveLevel(IMember m) {
        String level = null;
        if (m.isCalculated()) {
            if (m.getParentMember() != null) {
                level = m.getParentMember().getLevelUniqueName();
            }
        } else {
            level = m.getLevelUniqueName();
        }

        return level;
    }


    public List<ResultHierarchyLevel> getOutputLevels() {
        return outputLevels;
    }

    /**
     * Number of detail positions from the last processPositions call; 0 before any call and when
     * there are no tuples.
     */
    public int getNonSubtotalPositionCount() {
        return detailPosCount;
    }

    public List<String> getMeasureMDXNames() {
        return measureMDXNames;
    }

}
