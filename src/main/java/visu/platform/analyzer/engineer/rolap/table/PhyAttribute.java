/*
 * A dimension attribute column that can switch from its own column to one of the common dimension
 * columns. When setCurrentIndex gets a non-negative index, the expression takes the
 * DimensionColumn constant three places further on and reads it on this table's alias, falling
 * back through decode to the owning dimension's column when that value is null; getGroupBy lists
 * both terms for grouping.
 */
package visu.platform.analyzer.engineer.rolap.table;

import visu.platform.analyzer.model.support.CommonDimensionHelper;

public class PhyAttribute extends PhyColumn {
    /**
     * -1 means no common dimension column is selected.
     */
    int currentIndex = -1;
    private String sortField;

    private PhyDimension dimension;

    public PhyAttribute(PhyColumn column) {
        super(column);
    }

    public PhyAttribute(PhyAttribute column) {
        super(column);
        this.currentIndex = column.currentIndex;
        this.sortField = column.sortField;
        // The copy refers to the same PhyDimension object.
        this.dimension = column.getDimension();
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public PhyDimension getDimension() {
        return dimension;
    }

    public void setDimension(PhyDimension dimension) {
        this.dimension = dimension;
    }

    public String getExpression() {
        // With currentIndex -1, this falls back to the plain expression, as getGroupBy does.
        if (currentIndex == -1) {
            return super.getExpression();
        }
        // Shifted by three: index 0 picks values()[3] and index 1 picks values()[4].
        CommonDimensionHelper.DimensionColumn dimensionColumn = CommonDimensionHelper.DimensionColumn.values()[currentIndex + 3];
        String literal = dimensionColumn.getLiteral();
        // decode(x,null,y,x) gives the dimension's column when the attribute column is null and
        // the attribute column otherwise.
        String express = "decode(" + getTable().getAlias() + "." + literal + ",null," + dimension.getTable().getName() + "." + dimension.getName() + "," + getTable().getAlias() + "." + literal + ")";
        return express;
    }

    public String getGroupBy() {
        if (currentIndex == -1) {
            return super.getExpression();
        } else {
            CommonDimensionHelper.DimensionColumn dimensionColumn = CommonDimensionHelper.DimensionColumn.values()[currentIndex + 3];
            String literal = dimensionColumn.getLiteral();
            // The second term qualifies the dimension name with the dimension's table.
            String groupBy = getTable().getAlias() + "." + literal + " , " + dimension.getTable().getName() + "." + dimension.getName();
            return groupBy;
        }
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
