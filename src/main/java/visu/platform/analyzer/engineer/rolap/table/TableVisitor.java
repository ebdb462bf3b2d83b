/*
 * PhyTable.accept stops its walk at the first non-null result a visit returns.
 */
package visu.platform.analyzer.engineer.rolap.table;

public interface TableVisitor {

	Object visit(PhyTable phyTable);
	Object visit(PhyColumn phyColumn);
	Object visit(PhyJoin phyJoin);
	Object visit(PhyRelation phyRealtion);


}
