/*
 * Helper operations for data queries: reading the sheets of Excel bytes, finding the columns of a
 * named query, testing a database connection built from connection info, previewing rows of a SQL
 * or Excel query, and building a number format string. The bean keeps no state between calls. For
 * a SQL query with no connection, the preview runs on a copy whose new connection selects just the
 * given columns of one table.
 */
package visu.platform.analyzer.model.service.impl;

import com.techstar.framework.components.cdmp.core.FormatMeta;
import com.techstar.framework.components.cdmp.resource.database.Database;
import com.techstar.framework.components.cdmp.resource.database.DatabaseException;
import com.techstar.framework.components.cdmp.resource.database.DatabaseMeta;
import com.techstar.framework.core.annotation.MethodProtoType;
import com.techstar.framework.core.annotation.PublishService;
import com.techstar.framework.hessian.utils.BeanCopyUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Component;

import visu.platform.analyzer.model.DataConnection;
import visu.platform.analyzer.model.DataQuery;
import visu.platform.analyzer.model.DataQueryEntity;
import visu.platform.analyzer.model.DataQueryRelation;
import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.NumberFormat;
import visu.platform.analyzer.model.query.AbstractDataQuery;
import visu.platform.analyzer.model.query.SQLQuery;
import visu.platform.analyzer.model.query.excel.ExcelQuery;
import visu.platform.analyzer.model.query.excel.ExcelSheet;
import visu.platform.analyzer.model.service.IHelperService;
import visu.platform.analyzer.model.support.ExcelUtils;
import visu.platform.base.entity.DatabaseMetaInfo;

@PublishService
@Component("iHelperService")
public class HelperServiceImpl implements IHelperService {

	@Override
	@MethodProtoType
	public List<ExcelSheet> getExcelInfo(byte[] localContent, String remoteFileName) {
		
		try {
			// An IOException is printed and turns into null, so callers must handle a null list.
			return ExcelUtils.getSheet(localContent);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	@MethodProtoType
	public List<MetaColumn> getMetaColumns(List<DataQuery> dataQueries,
			String queryName, String tableName) {
		
		// The first query whose name matches is used. When none matches, a new empty list is
		// returned.
		for(DataQuery dataQuery: dataQueries){
			if(queryName.equals(dataQuery.getQueryName())){
				return dataQuery.loadMetaColumn(tableName); 
			}
		}
		return new ArrayList<MetaColumn>();
	}

	@Override
	@MethodProtoType
	public boolean testConnectDatabase(DatabaseMetaInfo meta) {
		boolean connectFlag = false;
		// The connection is opened and closed at once. The result is true only if getConnection is
		// non-null after connectWithClass. A DatabaseException gives false, and disconnect is
		// attempted in finally either way.
		DatabaseMeta dbmeta = new DatabaseMeta(meta.getName(), meta.getDbType(),
		        meta.getConnectType(), meta.getHostName(),meta.getDbName(), meta.getPort(), meta.getUserName(), meta.getPassword());
		Database db = new Database(dbmeta);
		
		try {
	        db.connectWithClass(dbmeta.getDriverClass());
	        if (db.getConnection() != null) {
	        	connectFlag = true;
	        }else{
	        	connectFlag = false;
	        } 
	    }
	    catch (DatabaseException e) {
	    	connectFlag = false;
	        e.printStackTrace();
	    }finally{
	    	if(db != null){
	    		try {
	    			db.disconnect();
	    		} catch (DatabaseException e) {
	    			e.printStackTrace();
	    		}
	    	}
	    }
	    return connectFlag;
	}
	
	@Override
	@MethodProtoType
	public MetaAndRows previewData(DataQuery query,String tableName,int previewSize) {
		// A SQL query without a connection is first given one over tableName's columns, on a copy,
		// and only the first result set is returned. An Excel query is switched to display mode,
		// and the result whose parent name equals tableName is returned with that sheet's columns
		// reloaded. Any other query type, an empty result or no matching sheet gives null.
		if(query instanceof SQLQuery){
			List<MetaAndRows> result =null;
			if(!((SQLQuery)query).hasConnection()){

				List<MetaColumn> columns = query.loadMetaColumn(tableName);
				DataQuery query2 = bulidSpecifyColumnQuery(query, columns);
				result = query2.query(previewSize);
			}else{
				result = query.query(previewSize);
			}
			if(!CollectionUtils.isEmpty(result)){
				return result.get(0);
			}
		}else if(query instanceof ExcelQuery){
			((AbstractDataQuery)query).setDisplay(true);
			List<MetaAndRows> result = query.query(previewSize);
			if(!CollectionUtils.isEmpty(result)){
				for(MetaAndRows data: result){
					if(tableName != null && tableName.equals(data.getParentName())){
						List<MetaColumn> columns = query.loadMetaColumn(data.getParentName());
						data.setColumns(columns);
						return data;
					}
				}
			}
		}
		
		return null;
	}

	private DataQuery bulidSpecifyColumnQuery(DataQuery query,
			List<MetaColumn> columns) {
		// Excel queries are returned unchanged.
		if(query instanceof ExcelQuery){
			return query;
		}
		// A bean copy is changed, not the caller's query. Its single entity is named "01", and the
		// first column's parent name serves as the table and display name for all the columns, so
		// columns must not be empty.
		DataQuery query2 = (DataQuery)BeanCopyUtils.copyBean(query);
		MetaColumn column = columns.get(0);
		DataQueryEntity entity = new DataQueryEntity();
		entity.setDisplayName(column.getParentName());
		entity.setName("01");
		entity.setTable(column.getParentName());
		entity.setColumns(columns);
		DataQueryRelation relation = new DataQueryRelation();
		DataConnection conneciton = new DataConnection();
		List<DataQueryEntity> list = new ArrayList<DataQueryEntity>();
		list.add(entity);
		relation.setEntities(list);
		conneciton.setRelation(relation);
		((SQLQuery)query2).setConnection(conneciton);
		return query2;
	}

	@Override
	@MethodProtoType
	public MetaAndRows previewDataByColumns(DataQuery query,List<MetaColumn> columns,int previewSize) {
		// The built query already carries a connection, so previewData runs it directly, using the
		// first column's parent name as the table name.
		DataQuery query2 = bulidSpecifyColumnQuery(query, columns);
		return previewData(query2,columns.get(0).getParentName(),previewSize);
	}

	@Override
	@MethodProtoType
	public String getFormatString(FormatMeta formatMeta, DataTypeEnum dataTypeEnum) {
		return NumberFormat.generateFormatStr(formatMeta, dataTypeEnum);
	}
}
