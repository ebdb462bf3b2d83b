/*
 * Describes a serializable table column: its name, alias, data type, bit position, expression,
 * cardinality and owning PhyTable. It also lists the parameter names it depends on and accepts a
 * TableVisitor. isPhysical separates columns that are backed directly by the table from others.
 */
package visu.platform.analyzer.engineer.base;

import java.io.Serializable;
import java.util.List;

import visu.platform.analyzer.engineer.rolap.table.PhyTable;
import visu.platform.analyzer.engineer.rolap.table.TableVisitor;
import visu.platform.analyzer.model.DataTypeEnum;

public interface Column extends Serializable {
	
	String getName();
	
	String aliasName();
	
	DataTypeEnum getDataType();
	
	/**
	 * Position of this column's bit, as an int, for code that identifies columns by bit.
	 */
	int getBitPosition();
	
	String getExpression();
	
	int getCardinality();
	
	boolean isPhysical();

	PhyTable getTable();
	
	Object accept(TableVisitor visitor);

	java.util.List<String> dependOnParameters();

}
