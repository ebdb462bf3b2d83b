/*
 * Supports a data-extraction step against the "biDataSource" database. It turns the first column
 * of fetched rows into a comma-joined SQL IN-list, lists first-column query values, checks for a
 * row by md5, reads the maximum of an indicator column, builds a time-windowed wrapper query, and
 * checks whether a table exists. Most methods connect their own Database, run one statement and
 * disconnect in finally. Exceptions are printed and turned into default results such as null, an
 * empty list, false or true. getParams fills a static row-metadata field that getRowMeta returns
 * to every caller.
 */
package visu.platform.analyzer.model.query.support;

import com.google.common.collect.Lists;
import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.components.cdmp.core.Row;
import com.techstar.framework.components.cdmp.core.RowMeta;
import com.techstar.framework.components.cdmp.core.RowMetaAndData;
import com.techstar.framework.components.cdmp.core.Value;
import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.resource.database.Database;
import com.techstar.framework.components.cdmp.resource.database.DatabaseException;
import com.techstar.framework.components.cdmp.resource.database.DatabaseUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.support.DataBaseUtils;

public class DataExtractDatabaseUtil {
	/**
	 * Static and shared by all callers: set from the first getParams call that finds it null, and
	 * never reset afterwards.
	 */
	private static RowMeta rowMeta=null;
	/** A new instance on each call, as each caller connects and disconnects its own. */
	public static Database getDatabase(){
		return DataBaseUtils.getAvailableDatabase("biDataSource");
	}
	
	/**
	 * Uses only column 0 of each row, converted through its own ValueMeta; rows with no cells are
	 * skipped. Returns null for a null or empty list, or when a conversion throws.
	 */
	public static Object queryDataStrBySql(List<RowMetaAndData> dataList,boolean isMemory){
		Object dataVale=null;
		try {
			if(CollectionUtils.isNotEmpty(dataList)){
				StringBuffer sqlInList=new StringBuffer();
				for(RowMetaAndData rowMetaAndData:dataList){
					RowMeta rowMeta=rowMetaAndData.getRowMeta();
					Row row=rowMetaAndData.getRowData();
					if (row.size()>0){
					  Object data =	row.getActualValueObject(0);
					  ValueMeta valueMeta=rowMeta.getValueMeta(0);
					  Object columnValue =valueMeta.convertData(valueMeta, data);
					  // With isMemory every value is appended bare, whatever its type group.
					  if(!isMemory){
					  switch (ValueMeta.typeGroup(valueMeta.getType())) {
					  case 1:
						  // Single quotes are doubled so the value stays one SQL literal: O'Neil
						  // and Smith give 'O''Neil','Smith'.
						  sqlInList.append(","+"'"+String.valueOf(columnValue).replace("'", "''")+"'");
						break;
					  case 2:
						  sqlInList.append(","+columnValue);
						break;
					  case 3:
						  dataVale=columnValue;
						  break;
					  }
					  }else{
						  sqlInList.append(","+columnValue); 
					  }
					 }
				}
				if(sqlInList.length()>0){
					// Drops the leading comma that each append put before its value.
					sqlInList.delete(0, 1);
					dataVale=sqlInList.toString();
				}
			}
			
		} catch (DatabaseException e) {
			e.printStackTrace();
		} catch (CDMPException e) {
			e.printStackTrace();
		}
		return dataVale;
	}
	
	/**
	 * Returns the converted first-column values in row order. If the query fails the list comes
	 * back empty; if a conversion fails it holds the values read so far.
	 */
	public static List<Object> queryDataBySql(String sql) {
		List<Object> sqlInList=Lists.newArrayList();
		Database database=getDatabase();
		try {
			database.connect();
		List<RowMetaAndData> dataList=database.getRowMetaAndDatas(sql);
		if(CollectionUtils.isNotEmpty(dataList)){
			for(RowMetaAndData rowMetaAndData:dataList){
				RowMeta rowMeta=rowMetaAndData.getRowMeta();
				Row row=rowMetaAndData.getRowData();
				  // Unlike queryDataStrBySql there is no size check, so every row must have at
				  // least one column.
				  Object data =	row.getActualValueObject(0);
				  ValueMeta valueMeta=rowMeta.getValueMeta(0);
				  Object columnValue =valueMeta.convertData(valueMeta, data);
				  sqlInList.add(columnValue);
			}
		   
		}
		} catch (DatabaseException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (CDMPException e) {
			e.printStackTrace();
		}finally{
			if (database != null) {
				try {
					database.disconnect();
				} catch (DatabaseException e) {
					e.printStackTrace();
				}
			}
		}
		return sqlInList;
	}
	
	/**
	 * 按md5值检查表中是否已有该条记录
	 * @param tableName 数据库中对应的表名
	 * @param md5Str 记录的md5值
	 * @return 不存在返回true，已存在或查询出错返回false
	 */
	public static boolean isDataRowExist(String tableName,
			String md5Str) {
		boolean dataRowExist=true;
		// Only the md5 value is bound as a parameter; the table name goes into the SQL text as
		// given.
		String sql = "select count(md5) dataNum from "+tableName+" tt where md5 = ?";

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Database database=DataExtractDatabaseUtil.getDatabase();
		try {
			database.connect();
			Connection connection = database.getConnection();
			// 生成PreparedStatement
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, md5Str);
			rs = pstmt.executeQuery();
			while(rs.next()){
				int dataNum = rs.getInt("dataNum");
				// The flag is inverted: a count above zero means the row exists, so the method
				// returns false.
				if(dataNum>0){
					dataRowExist=false;
				}
			}

		} catch (DatabaseException e) {
			dataRowExist=false;
			e.printStackTrace();
		}  catch (SQLException e) {
			dataRowExist=false;
			e.printStackTrace();
		} finally {
			if (database != null) {
				try {
					database.disconnect();
				} catch (DatabaseException e) {
					e.printStackTrace();
				}
			}
			DatabaseUtil.closeResultSet(rs);
			DatabaseUtil.closeStatement(pstmt);
		}
		return dataRowExist;
	}
	
	/**
	 * Puts the maximum indicator value from the default database in slot 0 and the one from the
	 * given database in slot 1. Both queries must succeed, because each result is read without a
	 * null check.
	 */
	public static Object[] getParams(String tableName,String indicatorFieldName,Database database){
		Object[] data=new Object[2];	
	    RowMetaAndData rowMetaAndData=maxTimeStamp(tableName,indicatorFieldName);
	    Value value=rowMetaAndData.getRowData().get(0);
	    data[0]=value.getValue();
	    RowMetaAndData rowMetaAndData1=maxTimeStamp(tableName,indicatorFieldName,database);
	    Value value1=rowMetaAndData1.getRowData().get(0);
	    data[1]=value1.getValue();
	    // Only the first call's metadata, taken from the given database's result, is kept for
	    // getRowMeta.
	    if(rowMeta==null){
	    	rowMeta=rowMetaAndData1.getRowMeta();
	    }
		return data;
	}
	public static RowMeta getRowMeta() {
		return rowMeta;
	}
	

	
	/**
	 * For customSQL "select * from t" and field "ts" this gives select * from (select * from t)
	 * extt11 where ts>= to_date(?,...) and ts<= to_date(?,...). Both bounds are inclusive, and the
	 * caller binds the lower then the upper bound as text in the yyyy-MM-dd HH24:mi:ss form.
	 */
	public static String getDataExtractSql(String customSQL,String indicatorFieldName){
		String extractSql="select * from (";
		extractSql+=customSQL+") extt11";
		extractSql+=" where "+indicatorFieldName+">= to_date(?,'yyyy-MM-dd HH24:mi:ss') and ";
		extractSql+=indicatorFieldName+"<= to_date(?,'yyyy-MM-dd HH24:mi:ss')";
		return extractSql;
	}
	
	/**
	 * Returns the single-row max result from a fresh default Database, or null if connecting or
	 * the query fails.
	 */
	public static RowMetaAndData maxTimeStamp(String tableName,String indicatorFieldName){
		String sql = "select max("+indicatorFieldName+") from "+tableName+" t";

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Database database=DataExtractDatabaseUtil.getDatabase();
		RowMetaAndData rowMetaAndData=null;
		try {
			database.connect();
			Connection connection = database.getConnection();
			// 生成PreparedStatement
			pstmt = connection.prepareStatement(sql);
			rs = pstmt.executeQuery();
			rowMetaAndData=database.getRowMetaAndData(rs);
		} catch (DatabaseException e) {
			e.printStackTrace();
		}  catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				try {
					database.disconnect();
				} catch (DatabaseException e) {
					e.printStackTrace();
				}
			}
			DatabaseUtil.closeResultSet(rs);
			DatabaseUtil.closeStatement(pstmt);
		}
		return rowMetaAndData;
	}
	
	/**
	 * Works like the overload above but on the caller's Database. It connects that instance and
	 * then disconnects it, so the instance is left disconnected.
	 */
	public static RowMetaAndData maxTimeStamp(String tableName,String indicatorFieldName,Database database){
		String sql = "select max("+indicatorFieldName+") from "+tableName+" t";
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		RowMetaAndData rowMetaAndData=null;
		try {
			database.connect();
			Connection connection = database.getConnection();
			// 生成PreparedStatement
			pstmt = connection.prepareStatement(sql);
			rs = pstmt.executeQuery();
			rowMetaAndData=database.getRowMetaAndData(rs);
		} catch (DatabaseException e) {
			e.printStackTrace();
		}  catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				try {
					database.disconnect();
				} catch (DatabaseException e) {
					e.printStackTrace();
				}
			}
			DatabaseUtil.closeResultSet(rs);
			DatabaseUtil.closeStatement(pstmt);
		}
		return rowMetaAndData;
	}
	public static boolean isTableExist(String tableName){
		// Starts as true, and only a successful lookup that matches no table sets it to false, so
		// errors report the table as existing.
		boolean tableExist=true;
		DatabaseMetaData dbMetaData  = null;
		Database database=DataExtractDatabaseUtil.getDatabase();
		try{
		database.connect();
		Connection connection = database.getConnection();
		dbMetaData = connection.getMetaData();
		String[] types = { "TABLE" };
		 ResultSet rs = null;
         try {
            // The name is upper- or lower-cased to match how the database stores identifiers. The
            // schema pattern is the user on Oracle and null elsewhere, which leaves the schema
            // unfiltered.
            rs = dbMetaData.getTables(null, getDatabaseUserName(dbMetaData),dbMetaData.storesUpperCaseIdentifiers() ? tableName.toUpperCase() : tableName.toLowerCase(), types);
            int i=0;
            while (rs.next()) {
                i++;
            }
            if(i==0){
            	tableExist=false;
            }
        } catch (SQLException e) {
        	e.printStackTrace();
        } finally {
            if (null != rs) {
                try {
                    rs.close();
                } catch (SQLException e) {
                	e.printStackTrace();
                }
            }
        }
		
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (database != null) {
				try {
					database.disconnect();
				} catch (DatabaseException e) {
					e.printStackTrace();
				}
			}
		}
		return tableExist;
	}
	/**
	 * Returns the connection's user name only when the product name is ORACLE in any case. It
	 * returns null for other databases or when reading the metadata fails.
	 */
	private static String getDatabaseUserName(DatabaseMetaData meta){
		   String user = null;
		   try{
		   if (meta.getDatabaseProductName()
           .toUpperCase().equals("ORACLE")) {
		   user = meta.getUserName();
		   }
		   }catch(SQLException e){
			   e.printStackTrace();
		   }
          return user;
      }

}
