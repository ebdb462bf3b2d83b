/*
 * A dimension column that can be redirected to one of its attributes. setCurrentIndex selects an
 * entry in attributes; while an index is set, getBitPosition reports that attribute's position,
 * getTable moves to the table's first child if there is one, and getExpression builds a decode
 * over the child's alias and the parent table's column. With index -1 all of these behave as a
 * plain PhyColumn. The index is used directly as a list position, so it must stay below the
 * attribute count.
 */
package visu.platform.analyzer.engineer.rolap.table;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.model.support.CommonDimensionHelper;

public class PhyDimension extends PhyColumn {
    int currentIndex = -1;
    private String sortField;

    private List<PhyAttribute> attributes = new ArrayList<PhyAttribute>();

    public PhyDimension(PhyColumn column) {
        super(column);
    }

    public PhyDimension(PhyDimension column) {
        super(column);
        this.currentIndex = column.currentIndex;
        this.sortField = column.sortField;
        // The copy holds the same attribute list, so attributes added to either appear on both.
        this.attributes = column.getAttributes();
    }

    /**
     * ColumnBase's equals and hashCode call this, so changing the index changes how the column
     * compares and hashes, including as a map key.
     */
    public int getBitPosition() {
        if (currentIndex == -1) {
            return super.getBitPosition();
        } else {
            return attributes.get(currentIndex).getBitPosition();
        }
    }

    public String getSortField() {
        return sortField;
    }

    public List<PhyAttribute> getAttributes() {
        return attributes;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public PhyTable getTable() {
        if (currentIndex == -1) {
            return super.getTable();
        } else {
            // Reads the field directly rather than getTable(), which would call back into this
            // method.
            List<PhyTable> children = table.getChildren();
            if (children.size() > 0) {
                return children.get(0);
            } else {
                return super.getTable();
            }
        }
    }

    public void addAttribute(PhyAttribute attribute) {
        attributes.add(attribute);
    }

    public PhyColumn getAttribute() {
        if (currentIndex == -1) {
            // Null when no attribute is selected.
            return null;
        } else {
            return attributes.get(currentIndex);
        }
    }

    @Override
    public String getExpression() {
        if (currentIndex == -1) {
            return super.getExpression();
        } else {
            // Same three-place shift as PhyAttribute: index 1 picks values()[4].
            CommonDimensionHelper.DimensionColumn dimensionColumn = CommonDimensionHelper.DimensionColumn.values()[currentIndex + 3];
            String literal = dimensionColumn.getLiteral();
            // Uses the child table's alias and its parent's name; without children getTable() is
            // this column's own table, and its parent is used.
            String express = "decode(" + getTable().getAlias() + "." + literal + ",null," + getTable().getParent().getName() + "." + getName() + "," + getTable().getAlias() + "." + literal + ")";
            return express;
        }
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}
