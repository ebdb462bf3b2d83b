/*
 * Works on tables whose names are supplied at runtime, all built from the CustomeTable.Column set,
 * using native SQL on the base DAO's session. Rows carry an id, four value columns and a store
 * type. Queries filter by one chosen column plus store type and map results back to CustomeTable
 * objects. A batch save splits rows by whether they already have an id, updating those and
 * inserting the rest with fresh ids. Deletes remove every row whose chosen column equals the given
 * value.
 */
package visu.platform.analyzer.model.dao.impl;

import com.techstar.framework.components.cdmp.support.UUIDUtil;
import com.techstar.framework.components.taskmgr.helper.StringUtils;
import com.techstar.framework.core.dao.impl.BaseGenericDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.hibernate.Query;
import org.hibernate.transform.ResultTransformer;
import org.springframework.stereotype.Component;

import visu.platform.analyzer.model.CustomeTable;
import visu.platform.analyzer.model.CustomeTable.Column;
import visu.platform.analyzer.model.CustomeTable.StoreType;
import visu.platform.analyzer.model.dao.ICustomeTableDao;

@Component("iCustomeTableDao")
public class CustomeTableDaoImpl extends BaseGenericDaoImpl implements ICustomeTableDao{

	@Override
	public boolean createCustomeTable(String tableName) {
		// The DDL lists the id, four value columns and the store-type column in that order,
		// separated by commas, with none after the last column.
		String sql = new StringBuilder().append("create table ").append(tableName).append("  (\n")
									
				.append(Column.ID.getLiteral()).append("   ").append(Column.ID.getDataTypeExpress()).append(",\n")
				.append(Column.COLUMN1.getLiteral()).append("   ").append(Column.ID.getDataTypeExpress()).append(",\n")
				.append(Column.COLUMN2.getLiteral()).append("   ").append(Column.ID.getDataTypeExpress()).append(",\n")
				.append(Column.COLUMN3.getLiteral()).append("   ").append(Column.ID.getDataTypeExpress()).append(",\n")
				.append(Column.COLUMN4.getLiteral()).append("   ").append(Column.ID.getDataTypeExpress()).append(",\n")
				.append(Column.STORETYPE.getLiteral()).append("   ").append(Column.ID.getDataTypeExpress()).append("\n")		
				.append(" ) ").toString();
		getSession().createSQLQuery(sql).executeUpdate();
		// Returns true once executeUpdate completes; a failure surfaces as an exception instead.
		return true;
	}

	@Override
	public List<CustomeTable> queryById(String tableName, StoreType storeType ,Column column , String id) {
		StringBuffer sb = new StringBuffer();
		sb.append("select ").append(Column.ID +" ,")
				.append(Column.COLUMN1 +" ,")
				.append(Column.COLUMN2 +",")
				.append(Column.COLUMN3 +" ,")
				.append(Column.COLUMN4 + " ")
				.append(" from ")
				.append(tableName)
				.append(" where ")
				.append(column.getLiteral())
				.append(" = ")
				.append(" ? and ") 
				.append(Column.STORETYPE)
				.append(" = ?");
		// Parameter 0 binds the value matched against the chosen column, and parameter 1 binds the
		// store type's name.
		Query query = getSession().createSQLQuery(sb.toString()).setString(0, id).setString(1, storeType.getName());
		query.setResultTransformer(new ResultTransformer() {
			@Override
			public List<?> transformList(List ls) {
				return ls ;
			}
			
			@Override
			public Object transformTuple(Object[] values, String[] names) {
				Map<String , Object> map = new HashMap<>();
				for(int i =0;i<names.length;i++){
					// Labels are uppercased, so a lookup below finds a value only when the column
					// literal is uppercase too.
					map.put(names[i].toUpperCase(),values[i]);
				}
				CustomeTable table = new CustomeTable();
				// Missing or null values stay null.
				table.setId(Objects.toString(map.get(Column.ID.getLiteral()), null));
				table.setColumn1(Objects.toString(map.get(Column.COLUMN1.getLiteral()), null));
				table.setColumn2(Objects.toString(map.get(Column.COLUMN2.getLiteral()), null));
				table.setColumn3(Objects.toString(map.get(Column.COLUMN3.getLiteral()), null));
				table.setColumn4(Objects.toString(map.get(Column.COLUMN4.getLiteral()), null));
				return table ;
			}
		});
		return query.list();
	}

	@Override
	public boolean saveOrUpdateCustomeTable(String tableName,List<CustomeTable> customeTables) {
		List<CustomeTable> updates = new ArrayList<>() ;
		List<CustomeTable> saves = new ArrayList<>() ;
		for(CustomeTable customeTable : customeTables){
			// A row with a non-empty id is treated as existing and updated. Any other row gets a
			// new UUID string with its hyphens stripped and is inserted.
			if(StringUtils.isNotEmpty(customeTable.getId())){
				updates.add(customeTable) ;
			}else{
				// The generated id is written into the caller's object, so after the call every
				// row in the list carries an id.
				customeTable.setId(UUIDUtil.getUUIDAsString().replace("-", ""));
				saves.add(customeTable) ;
			}
		}
		// Updates run before inserts, one statement per row. For example, three rows where one has
		// an id yield one update and two inserts.
		updateCustomeTable(tableName,updates);
		saveCustomeTable(tableName,saves);
		return true;
	}

	
	@Override
	public void deleteByIds(String tableName, List<String> ids , Column column) {
		String sql = "delete from "+ tableName +" where " + column.getLiteral() +" = ?" ;
		// Runs one delete per id, each removing all rows whose chosen column matches; an empty
		// list runs nothing.
		for(String id : ids){
			getSession().createSQLQuery(sql).setString(0, id).executeUpdate();
		}
	}
	
	@Override
	public void deleteById(String tableName, String id , Column column) {
		String sql = "delete from "+ tableName +" where " + column.getLiteral() +" = ?" ;
		getSession().createSQLQuery(sql).setString(0, id).executeUpdate();
	}
	
	/**
	 * Sets the four value columns by id and leaves the store type untouched. A row whose id
	 * matches nothing updates zero rows and is not inserted.
	 */
	private void updateCustomeTable(String tableName,List<CustomeTable> customeTables){
		StringBuffer sb = new StringBuffer();
		sb.append("update ")
		.append(tableName)
		.append(" set ")
		.append(Column.COLUMN1).append("= ? , ")
		.append(Column.COLUMN2).append("= ? ,")
		.append(Column.COLUMN3).append("= ?,")
		.append(Column.COLUMN4).append("= ?")
		.append(" where ")
		.append(Column.ID).append("  = ?");
		
		String sql = sb.toString();
		for(CustomeTable customeTable : customeTables){
			getSession().createSQLQuery(sql).setString(0, customeTable.getColumn1())
					.setString(1, customeTable.getColumn2())
					.setString(2, customeTable.getColumn3())
					.setString(3, customeTable.getColumn4())
					.setString(4, customeTable.getId())
					.executeUpdate();
		}
	}
	
	/**
	 * Binds six parameters in column order: the id, the four values, then the row's store type.
	 */
	private void saveCustomeTable(String tableName,List<CustomeTable> customeTables){
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ")
				.append(tableName)
				.append(" ( ")
				.append(Column.ID.getLiteral()).append(",")
				.append(Column.COLUMN1.getLiteral()).append(",")
				.append(Column.COLUMN2.getLiteral()).append(",")
				.append(Column.COLUMN3.getLiteral()).append(",")
				.append(Column.COLUMN4.getLiteral()).append(",")
				.append(Column.STORETYPE.getLiteral())
				.append(")")
				.append(" values(?,?,?,?,?,?)");
		
		String sql = sb.toString();
		for(CustomeTable customeTable : customeTables){
			getSession().createSQLQuery(sql).setString(0, customeTable.getId())
					.setString(1, customeTable.getColumn1())
					.setString(2, customeTable.getColumn2())
					.setString(3, customeTable.getColumn3())
					.setString(4, customeTable.getColumn4())
					.setString(5, customeTable.getStoreType())
					.executeUpdate();
		}
	}
	
}
