/*
 * Works out cell merging for a sequence of output positions that arrive one at a time in display
 * order. For each field (member slot) it keeps the position where the current run of identical
 * members began and how long that run is. updateBreaks extends or closes runs and writes spans
 * into each position, findBreaks reports which subtotal levels end before a new detail position,
 * and end flushes the runs still open. A finished run stores its length in the spanAcross of its
 * first position, and the positions it covers get -1. Calls must follow output order, with end
 * called last.
 */
package visu.platform.analyzer.page.response.output;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.page.builder.MDXParseUtil;
import visu.platform.analyzer.page.response.base.IMember;

class BreakTracker {
    /**
     * Set when at least one subtotal level shows a subtotal. While it is false, findBreaks always
     * returns an empty list.
     */
    boolean hasTotals = false;
    List<ResultHierarchyLevel> outputLevels;
    /**
     * Maps each entry of subtotalLevels, by position, to the index of the same object in
     * outputLevels, matched by identity.
     */
    Integer[] subtotalLevelToFieldIndex;
    List<ResultHierarchyLevel> subtotalLevels;

    /**
     * Per field, the position that started the current run, or null after a subtotal row closed
     * the run.
     */
    OutputPosition[] lastPositions;
    /**
     * Per field, how many positions the current run covers so far.
     */
    int[] spanAcross;

    /**
     * Every slot starts at pos with a count of zero. When pos itself is then passed to
     * updateBreaks, each member equals itself, so every count rises to 1 without a break. pos must
     * be non-null, and its member count fixes the field count.
     */
    BreakTracker(OutputPosition pos, List<ResultHierarchyLevel> outputLevels,
                 List<ResultHierarchyLevel> subtotalLevels) {
        int posLen = pos.getMembers().length;
        this.lastPositions = new OutputPosition[posLen];
        for (int i = 0; i < posLen; i++) {
            this.lastPositions[i] = pos;
        }

        this.spanAcross = new int[posLen];
        this.outputLevels = outputLevels;
        this.subtotalLevels = subtotalLevels;
        int subtotalLevelSize = subtotalLevels.size();
        int outputLevelSize = outputLevels.size();
        this.subtotalLevelToFieldIndex = new Integer[subtotalLevelSize];
        for (int j = 0; j < subtotalLevelSize; j++) {
            ResultHierarchyLevel subtotalLevel = subtotalLevels.get(j);
            if (subtotalLevel.showSubtotal()) {
                hasTotals = true;
            }
            for (int i = 0; i < outputLevelSize; i++) {
                if (outputLevels.get(i) == subtotalLevel) {
                    subtotalLevelToFieldIndex[j] = i;
                    break;
                }
            }
        }
    }

    /**
     * Walks the subtotal levels in list order and compares the member in each level's field with
     * the member at that field's run start. Once one level breaks, foundBreak stays set, so every
     * later level also breaks; only levels that show a subtotal are returned.
     */
    List<ResultHierarchyLevel> findBreaks(OutputPosition pos) {
        List<ResultHierarchyLevel> levelBreaks = new ArrayList<ResultHierarchyLevel>();
        if (!hasTotals) {
            return levelBreaks;
        }
        boolean foundBreak = false;
        IMember[] members = pos.getMembers();
        for (int i = 0; i < subtotalLevelToFieldIndex.length; i++) {
            int index = subtotalLevelToFieldIndex[i];
            // Fields beyond the tracked width, and fields whose run a subtotal closed, are skipped
            // entirely, so they are not reported even after an earlier break.
            if (index >= lastPositions.length) {
                continue;
            }
            if (lastPositions[index] == null) {
                continue;
            }

            // first dimension check
            if (members[index].getUniqueName()
                    .compareTo(lastPositions[index].getMembers()[index].getUniqueName()) != 0) {
                // For two members of equal depth above 1, only the tokens at indexes 1 to depth-1
                // are compared. At depth 3, for example, tokens 1 and 2 are checked, and if both
                // match, the differing names do not count as a break here.
                if (members[index].getDepth() > 1) {
                    if (members[index].getDepth() == lastPositions[index].getMembers()[index].getDepth()) {
                        for (int x = 0; x < members[index].getDepth() - 1; x++) {
                            String name1 = MDXParseUtil.getTokenAtIndex(members[index].getUniqueName(), x + 1);
                            String name2 = MDXParseUtil.getTokenAtIndex(lastPositions[index].getMembers()[index]
                                    .getUniqueName(), x + 1);
                            if (name1.compareTo(name2) != 0) {
                                foundBreak = true;
                                break;
                            }
                            if (x == members[index].getDepth() - 2) {
                                break;
                            }
                        }
                    } else {
                        // A depth change counts as a break at this level and every later one.
                        foundBreak = true;
                    }
                } else {
                    // Differing names at depth 1 or below always break.
                    foundBreak = true;
                }
            }
            ResultHierarchyLevel subtotalLevel = subtotalLevels.get(i);
            if (foundBreak && subtotalLevel.showSubtotal()) {
                levelBreaks.add(subtotalLevel);
            }
        }

        return levelBreaks;
    }

    /**
     * Closes this field's run by writing its count into the starting position's spanAcross. It
     * then starts a new run of length 1 at position, or clears the slot when position is null.
     */
    private void updateLastPositionSpanAcross(int fieldIndex, OutputPosition position) {
        OutputPosition lastPos = lastPositions[fieldIndex];
        if (lastPos != null) {
            lastPositions[fieldIndex].getSpanAcross()[fieldIndex] = spanAcross[fieldIndex];
        }

        if (position != null) {
            spanAcross[fieldIndex] = 1;
            lastPositions[fieldIndex] = position;
        } else {
            spanAcross[fieldIndex] = 0;
            lastPositions[fieldIndex] = null;
        }
    }

    /**
     * Lays out a subtotal row from its level's field onward, and the label cell spans the rest of
     * the row less a trailing measure. With 4 fields, fieldIndex 1 and a measure last, spanWithin
     * is 4 - 1 - 1 = 2.
     */
    private void completeSubtotalBreaks(int fieldCount, int fieldIndex, OutputPosition position) {
        int spanWithinCount = fieldCount - fieldIndex;

        if (position.getMembers()[fieldCount - 1] != null && position.getMembers()[fieldCount - 1].isMeasure()) {
            spanWithinCount--;
        }
        position.getSpanWithin()[fieldIndex] = spanWithinCount;
        position.getSpanAcross()[fieldIndex] = 1;
        updateLastPositionSpanAcross(fieldIndex, null);
        fieldIndex++;
        // A covered field ends its current run and starts none. The loop stops at the first
        // measure, which keeps its own cell.
        for (; fieldIndex < fieldCount; fieldIndex++) {
            IMember member = position.getMembers()[fieldIndex];
            if (member == null || !member.isMeasure()) {
                position.getSpanAcross()[fieldIndex] = -1;
                position.getSpanWithin()[fieldIndex] = -1;
                updateLastPositionSpanAcross(fieldIndex, null);
            } else {
                spanAcross[fieldIndex] = 1;
                position.getSpanAcross()[fieldIndex] = 1;
                position.getSpanWithin()[fieldIndex] = 1;
                break;
            }
        }
    }

    /**
     * Assigns spans to newPos field by field, left to right. It must be called for every position,
     * details and subtotals alike, in output order.
     */
    void updateBreaks(OutputPosition newPos) {
        boolean breakFound = false;
        int fieldCount = newPos.getMembers().length;
        for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
            IMember currentMember = newPos.getMembers()[fieldIndex];
            OutputPosition lastPos = lastPositions[fieldIndex];
            IMember lastMember = null;
            if (lastPos != null) {
                lastMember = lastPos.getMembers()[fieldIndex];
            }
            // Measure cells never merge; each one is a 1 by 1 cell.
            if (currentMember != null && currentMember.isMeasure()) {
                spanAcross[fieldIndex] = 1;
                newPos.getSpanAcross()[fieldIndex] = 1;
                newPos.getSpanWithin()[fieldIndex] = 1;
            } else {
                // A subtotal row stops normal merging at the field of its own level, or at its
                // first null member, and completeSubtotalBreaks fills in the rest.
                if (newPos.isSubtotal()) {
                    if (newPos.getSubtotalLevel() == outputLevels.get(fieldIndex)) {
                        completeSubtotalBreaks(fieldCount, fieldIndex, newPos);
                        break;
                    } else {
                        if (currentMember == null) {
                            completeSubtotalBreaks(fieldCount, fieldIndex, newPos);
                            break;
                        }
                    }
                }

                // Members are compared by reference. An equal member continues the run and is
                // marked covered only while no field to its left has broken. After such a break it
                // starts a new run, so merges never cross the boundary of the cell to the left.
                if (lastMember == currentMember) {
                    if (breakFound) {
                        updateLastPositionSpanAcross(fieldIndex, newPos);
                        newPos.getSpanWithin()[fieldIndex] = 1;
                    } else {
                        spanAcross[fieldIndex]++;
                        newPos.getSpanWithin()[fieldIndex] = 1;
                        newPos.getSpanAcross()[fieldIndex] = -1;
                    }
                } else {
                    breakFound = true;
                    updateLastPositionSpanAcross(fieldIndex, newPos);
                    newPos.getSpanWithin()[fieldIndex] = 1;
                    newPos.getSpanAcross()[fieldIndex] = 1;
                }
            }
        }

        // A grand total puts one label in field 0 that spans every field except a trailing
        // measure, for example 3 of 4 fields when the last is a measure.
        if (newPos.isGrandTotal()) {
            int spanWithinCount = fieldCount;
            newPos.getSpanAcross()[0] = 1;
            if (newPos.getMembers()[fieldCount - 1] != null && newPos.getMembers()[fieldCount - 1].isMeasure()) {
                spanWithinCount--;
            }
            newPos.getSpanWithin()[0] = spanWithinCount;
        }
    }

    /**
     * Writes each open run's count into its starting position. Without this, the final runs keep
     * the value that was set when they started.
     */
    void end() {
        for (int i = 0; i < spanAcross.length; i++) {
            if (lastPositions[i] != null)
                lastPositions[i].getSpanAcross()[i] = spanAcross[i];
        }
    }
}
