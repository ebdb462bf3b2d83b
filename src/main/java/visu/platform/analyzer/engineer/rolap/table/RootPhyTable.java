/*
 * The root table carries what the whole tree shares: the data source id, the cube, a column count,
 * and a list of every column, where the list index is the column's bit position. createRoot turns
 * a plain PhyTable into a root and moves its columns over to the new root. accept visits every
 * shared column first and ignores those results, then runs the usual tree walk.
 */
package visu.platform.analyzer.engineer.rolap.table;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.rolap.RolapDataCube;
import visu.platform.analyzer.engineer.rolap.util.BitKey;

public class RootPhyTable extends PhyTable{

	/**
	 * Transient, so after deserialization getModel fails until setCube is called again.
	 */
	private transient RolapDataCube cube;
	private String dataSourceId;//数据源
	private int columnCount;
	/**
	 * getColumn treats the list index as the bit position, so the order of the addPhyColumn(s)
	 * calls decides which column each bit maps to.
	 */
	private List<Column> allPhyColumns = new ArrayList<Column>();//拥有所有的预定义
	private boolean isMultiRelationTable = false;

	/**
	 * Returns a new BitKey sized by columnCount, so setColumnCount must be called first.
	 */
	public BitKey getClosureColumnBitKey() {
		BitKey bitKey = BitKey.Factory.makeBitKey(getColumnCount());
		return bitKey;
	}

	public void setCube(RolapDataCube cube) {
		this.cube = cube;
	}


	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}



	public List<Column> getAllPhyColumns() {
		return allPhyColumns;
	}

	public void addPhyColumns(List<PhyColumn> phyColumns) {
		this.allPhyColumns.addAll(phyColumns);
	}

	public void addPhyColumn(Column column) {
		this.allPhyColumns.add(column);
	}

	public Column getColumn(int bitPos) {
		return allPhyColumns.get(bitPos);
	}

	public String getDataSourceId() {
		return dataSourceId;
	}

	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	public RolapModel getModel(){
		return cube.getModel();
	}

	public RolapDataCube getCube() {
		return cube;
	}

	public boolean isMultiRelationTable() {
		return isMultiRelationTable;
	}

	public void setMultiRelationTable(boolean isMultiRelationTable) {
		this.isMultiRelationTable = isMultiRelationTable;
	}

	/**
	 * The root gets the same column list object, not a copy. Parent, children and join are not
	 * carried over, so the result stands alone as a root.
	 */
	public static RootPhyTable createRoot(PhyTable table) {
		RootPhyTable rootTable = new RootPhyTable();
		rootTable.setName(table.getName());
		rootTable.setColumns(table.getColumns());
		rootTable.setLogicName(table.getLogicName());
		for (PhyColumn columns : table.getColumns()) {
			columns.setTable(rootTable);
		}
		rootTable.setAlias(table.getAlias());
		return rootTable;
	}

	@Override
	public Object accept(TableVisitor visitor){
		for(Column column: allPhyColumns){
			column.accept(visitor);
		}
		return super.accept(visitor);
	}
}
