/*
 * Serializable holder for a query result: physical and logic column lists, row values and two row
 * counts, each with a getter and setter.
 */
package visu.platform.analyzer.model.service;

import java.io.Serializable;
import java.util.List;

import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.RowValue;

public class MetaDataDto implements Serializable{
	
	/**
	 * Serialization succeeds only if the list contents are serializable too, since standard Java
	 * serialization writes every element.
	 */
	private static final long serialVersionUID = 1L;
	
	public List<MetaColumn> metaColumns;
	
	public List<LogicColumn> logicColumns;
	
	private List<RowValue> values;
	
	/**
	 * rowCount and currentRowCount are stored independently, and nothing here keeps them in line
	 * with values.size().
	 */
	private int rowCount;
	
	private int currentRowCount;

	public List<MetaColumn> getMetaColumns() {
		return metaColumns;
	}

	public void setMetaColumns(List<MetaColumn> metaColumns) {
		this.metaColumns = metaColumns;
	}

	public List<LogicColumn> getLogicColumns() {
		return logicColumns;
	}

	public void setLogicColumns(List<LogicColumn> logicColumns) {
		this.logicColumns = logicColumns;
	}

	public List<RowValue> getValues() {
		return values;
	}

	public void setValues(List<RowValue> values) {
		this.values = values;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getCurrentRowCount() {
		return currentRowCount;
	}

	public void setCurrentRowCount(int currentRowCount) {
		this.currentRowCount = currentRowCount;
	}
	
	

}
