/*
 * Pairs physical columns with values through two parallel lists, where index i of one belongs with
 * index i of the other. A value for a virtual column may resolve to several physical fact-table
 * columns. addValue appends to both lists together so their indices stay aligned.
 */
package visu.platform.analyzer.engineer.rolap.util;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.engineer.rolap.table.PhyColumn;

public class ColumnMapping {
    private List<PhyColumn> phyColumns;//虚拟列对应的实际的列（一个虚拟列可能对应多个实际事实表中的列）

    private List<Object> values;//虚拟列的列值（对应上面的phyColumns，一一对应）

    /**
     * Keeps the given lists as they are, so callers must pass lists of equal length whose
     * positions correspond.
     */
    public ColumnMapping(List<PhyColumn> phyColumns, List<Object> values) {
        this.phyColumns = phyColumns;
        this.values = values;
    }

    public ColumnMapping() {
        phyColumns = new ArrayList<>();
        values = new ArrayList<>();
    }

    public void addValue(PhyColumn column, Object value) {
        phyColumns.add(column);
        values.add(value);
    }

    public List<PhyColumn> getPhyColumns() {
        return phyColumns;
    }

    public void setPhyColumns(List<PhyColumn> phyColumns) {
        this.phyColumns = phyColumns;
    }

    public List<Object> getValues() {
        return values;
    }

    public void setValues(List<Object> values) {
        this.values = values;
    }

    /**
     * Scans in list order and returns the value of the first column that equals the argument. A
     * column that is absent throws a RuntimeException rather than returning null.
     */
    public Object getValue(PhyColumn phyColumn) {
        for (int i = 0; i < phyColumns.size(); i++) {
            if (phyColumns.get(i).equals(phyColumn)) {
                return values.get(i);
            }
        }
        throw new RuntimeException("can not find this columns");
    }
}
