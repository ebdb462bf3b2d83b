/*
 * Declares access to tables named at runtime: creating one, querying rows by a chosen column and
 * store type, saving a batch, and deleting by column value.
 */
package visu.platform.analyzer.model.dao;

import java.util.List;

import visu.platform.analyzer.model.CustomeTable;
import visu.platform.analyzer.model.CustomeTable.Column;
import visu.platform.analyzer.model.CustomeTable.StoreType;

public interface ICustomeTableDao {
	
	boolean createCustomeTable(String tableName) ;
	
	/**
	 * Column names used when such a table serves as a field/value/alias lookup, mapped to the
	 * first three value columns in order.
	 */
	public static final String ALIAS_TABLE_FIELDNAME = Column.COLUMN1.getLiteral();
	
	public static final String ALIAS_TABLE_VALUE = Column.COLUMN2.getLiteral();
	
	public static final String ALIAS_TABLE_ALIAS = Column.COLUMN3.getLiteral();
	
	List<CustomeTable> queryById(String tableName , StoreType storeType ,Column column ,String id);
	
	boolean saveOrUpdateCustomeTable(String tableName ,List<CustomeTable> customeTables);
	
	void deleteByIds(String tableName , List<String> ids ,Column column) ;
	
	void deleteById(String tableName ,String id , Column column) ;

}
