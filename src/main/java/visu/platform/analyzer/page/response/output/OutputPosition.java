/*
 * Holds one header tuple of an output axis as the members of its fields, along with subtotal
 * markers and the per-field spans that BreakTracker fills in. A position is a subtotal when
 * subtotalEnum is set, and a grand total when it also has no subtotal level. The span arrays are
 * stored and returned by reference, so writes made through the getters change this position.
 */
package visu.platform.analyzer.page.response.output;

import java.util.Arrays;
import java.util.List;

import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.page.response.base.IMember;
import visu.platform.analyzer.page.response.base.IPosition;

public class OutputPosition {
    IMember[] members;
    IPosition originalTuple;

    ResultHierarchyLevel subtotalLevel;
    GrandEnum subtotalEnum;
    boolean useNonVisualTotals;
    /**
     * Index of the source tuple in the builder's tuple list.
     */
    int cellIndex;
    List<IMember> sortMembers;


    /**
     * Per field, spanAcross is how many consecutive positions the cell covers, with -1 marking a
     * cell covered by an earlier position. spanWithin is how many fields of this position the cell
     * covers, with -1 when a label to the left covers it.
     */
    int[] spanAcross;
    int[] spanWithin;
    int[] colMapper;

    public boolean isMeasure(int index) {
        IMember member = members[index];
        if (member != null && member.isMeasure()) {
            return true;
        }
        return false;
    }

    public boolean isSubtotal() {
        return subtotalEnum != null;
    }

    public boolean isGrandTotal() {
        if (subtotalEnum != null && subtotalLevel == null) {
            return true;
        }
        return false;
    }

    /**
     * Only the last member is checked; the result is null when that member is not a measure.
     */
    public IMember getMeasure() {
        IMember member = members[members.length - 1];
        if (member != null && member.isMeasure()) {
            return member;
        }

        return null;
    }

    public int getCellIndex() {
        return cellIndex;
    }

    public void setCellIndex(int cellIndex) {
        this.cellIndex = cellIndex;
    }

    public IMember[] getMembers() {
        return members;
    }

    public void setMembers(IMember[] members) {
        this.members = members;
    }

    public IPosition getOriginalTuple() {
        return originalTuple;
    }

    public void setOriginalPosition(IPosition originalTuple) {
        this.originalTuple = originalTuple;
    }

    public ResultHierarchyLevel getSubtotalLevel() {
        return subtotalLevel;
    }

    public void setSubtotalLevel(ResultHierarchyLevel subtotalLevel) {
        this.subtotalLevel = subtotalLevel;
    }

    public GrandEnum getSubtotalEnum() {
        return subtotalEnum;
    }

    public void setSubtotalEnum(GrandEnum subtotalEnum) {
        this.subtotalEnum = subtotalEnum;
    }

    public boolean isUseNonVisualSubtotal() {
        return useNonVisualTotals;
    }

    public void setUseNonVisualSubtotal(boolean useNonVisualSubtotal) {
        this.useNonVisualTotals = useNonVisualSubtotal;
    }

    @Override
    public String toString() {
        return Arrays.toString(members);
    }

    public List<IMember> getSortMembers() {
        return this.sortMembers;
    }

    public void setSortMembers(List<IMember> sortMembers) {
        this.sortMembers = sortMembers;
    }

    public int getSpanWithinPosition(int labelIndex) {
        return spanWithin[labelIndex];
    }

    public int getSpanAcrossPositions(int labelIndex) {
        return spanAcross[labelIndex];
    }

    public int[] getSpanAcross() {
        return spanAcross;
    }

    public void setSpanAcross(int[] spanAcross) {
        this.spanAcross = spanAcross;
    }

    public int[] getSpanWithin() {
        return spanWithin;
    }

    public void setSpanWithin(int[] spanWithin) {
        this.spanWithin = spanWithin;
    }

    public int[] getColMapper() {
        return colMapper;
    }

    public void setColMapper(int[] colMapper) {
        this.colMapper = colMapper;
    }
}
