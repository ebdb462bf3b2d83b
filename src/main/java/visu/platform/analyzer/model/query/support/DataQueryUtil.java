/*
 * Helpers that turn JDBC query results into the analyzer's column and row models and look up
 * connection resources by id. getMetaColumn maps result-set metadata into MetaColumn entries.
 * getRow, getOneRow and getMetaAndRow then use those entries, by position, to read the cursor's
 * current row as typed values. The resource lookups fetch a ConnResourceMetaInfo through the
 * "iResourceMetaInfoDao" service and branch on the kind of resource it holds;
 * getResourceMetaByConnResourceId also downloads the resource's bytes through the "resourceMgr"
 * service. No state is kept apart from the logger.
 */
package visu.platform.analyzer.model.query.support;

import com.google.common.collect.Lists;
import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.resource.database.Database;
import com.techstar.framework.components.cdmp.resource.database.DatabaseMeta;
import com.techstar.framework.components.cdmp.resource.database.DatabaseUtil;
import com.techstar.framework.components.cdmp.resource.module.ResourceMeta;
import com.techstar.framework.components.resourcemgr.entity.ResourceDefine;
import com.techstar.framework.components.resourcemgr.service.IResouceMgr;
import com.techstar.framework.core.service.ServiceLocator;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import visu.platform.analyzer.model.ConnResourceMetaInfo;
import visu.platform.analyzer.model.DataMarket;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.RowValue;
import visu.platform.analyzer.model.dao.IResourceMetaInfoDao;
import visu.platform.base.entity.DatabaseMetaInfo;
import visu.platform.support.DataBaseUtils;

public class DataQueryUtil {
	
	static Logger logger = Logger.getLogger(DataQueryUtil.class);

	/**
	 * Uniqueness rests on the millisecond clock, so two calls in the same millisecond return the
	 * same name.
	 */
	public static String getSqlStorageTableName() {
		return "z_SqlStorage_" + System.currentTimeMillis();
	}

	/**
	 * Returns the SQL exactly as given, with no rewriting.
	 */
	public static String sqlParser(String customSQL) {
		return customSQL;
	}

	/**
	 * Runs the statement in full just to read its result metadata. On SQLException the error is
	 * logged and rethrown as a RuntimeException, so callers can tell a failure from a query with
	 * no columns.
	 */
	public static List<MetaColumn> getSqlMetaColumn(Database database,
			DatabaseMeta dbmeta, String sql, String parentName) {
		List<MetaColumn> columns = Lists.newArrayList();
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			// The connection belongs to the Database and stays open; the finally block closes only
			// the result set and statement opened here.
			Connection connection = database.getConnection();
			pstmt = connection.prepareStatement(sql);
			rs = pstmt.executeQuery();
			columns = DataQueryUtil
					.getMetaColumn(rs.getMetaData(), dbmeta, parentName);
		} catch (SQLException e) {
			logger.error("Failed to read metadata of query: " + sql, e);
			throw new RuntimeException(e);
		} finally {
			DatabaseUtil.closeResultSet(rs);
			DatabaseUtil.closeStatement(pstmt);
		}
		return columns;

	}

	/**
	 * Reads only the row the cursor already points at, so the caller must call rs.next() first;
	 * the given columns are paired with that single row.
	 */
	public static MetaAndRows getMetaAndRow(ResultSet rs,
			List<MetaColumn> columns, DatabaseMeta dbmeta) throws SQLException {
		MetaAndRows metaAndRows = new MetaAndRows();
		metaAndRows.setColumns(columns);
		metaAndRows.setRows(getOneRow(rs, columns, dbmeta));
		return metaAndRows;
	}

	public static List<MetaColumn> getMetaColumn(ResultSetMetaData rm,
			DatabaseMeta dbmeta, String parentName) throws SQLException {
		List<MetaColumn> columns = Lists.newArrayList();
		int columnCount = rm.getColumnCount();
		// JDBC columns are 1-based, hence i + 1; the label is used so SQL aliases become the
		// column names, and every column gets the same parentName.
		for (int i = 0; i < columnCount; i++) {
			String name = rm.getColumnLabel(i + 1);
			ValueMeta valueMeta = DatabaseUtil.getValueMeta(name, rm, i + 1,
					false, false, dbmeta);
			MetaColumn metaColumn = new MetaColumn(valueMeta);
			metaColumn.setParentName(parentName);
			columns.add(metaColumn);
		}
		return columns;
	}

	public static MetaColumn getMetaColumnByName(List<MetaColumn> columns,
			String columnName) {
		if (CollectionUtils.isNotEmpty(columns)) {
			for (MetaColumn column : columns) {
				// Matches case-insensitively and returns the first hit, or null when columns is
				// null, empty or has no match; columnName must not be null.
				if (column.getRemoteName().toUpperCase()
						.equalsIgnoreCase(columnName.toUpperCase())) {
					return column;
				}
			}
		}
		return null;
	}

	/**
	 * 查找字段名对一个的index
	 * 
	 * @param columns
	 * @param name
	 * @return
	 */
	public static int indexOfValue(List<MetaColumn> columns, String name) {
		// A null or empty name gives -1 before columns is touched, but otherwise columns must be
		// non-null. Example: with remote names [ID, Name], "name" returns 1.
		if (StringUtils.isEmpty(name)) {
			return -1;
		}
		name = name.toUpperCase();
		for (int i = 0; i < columns.size(); i++) {

			if (name.equalsIgnoreCase(columns.get(i).getRemoteName()
					.toUpperCase())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 获取一行数据
	 * 
	 * @param rs
	 * @param metaColumn
	 * @param meta
	 * @return
	 * @throws SQLException
	 */
	public static List<RowValue> getOneRow(ResultSet rs,
			List<MetaColumn> metaColumn, DatabaseMeta meta)
			throws SQLException {
		// Wraps the current row's values as one RowValue in a one-element list and does not move
		// the cursor.
		Object[] obj = getRow(rs, metaColumn, meta);
		if(obj == null) {
			return null;
		}
		List<RowValue> values = Lists.newArrayList();
		RowValue rowValue = new RowValue();
		rowValue.addDatas(obj);
		values.add(rowValue);
		return values;
	}

	/**
	 * 获取一行数据
	 */
	public static Object[] getRow(ResultSet rs, List<MetaColumn> metaColumn,
			DatabaseMeta meta) throws SQLException {
		// Values are read by position, so metaColumn must list the columns in result-set order, as
		// getMetaColumn builds them.
		int size = metaColumn.size();
		Object[] data = new Object[size];
		for (int i = 0; i < size; i++) {
			MetaColumn valueMeta = metaColumn.get(i);

			// getObject is checked first because primitive getters such as getDouble return 0 or
			// false for SQL NULL; this way a null column stays null in data instead of becoming a
			// zero.
			if (rs.getObject(i + 1) != null) {

				// value meta type codes of the column
				switch (valueMeta.getRemoteType().toValueMetaType()) {
				case 1:
					data[i] = new Double(rs.getDouble(i + 1));
					break;
				case 6:
					data[i] = rs.getLong(i + 1);
					break;
				case 2:
					data[i] = rs.getString(i + 1);
					break;
				case 3:
					// Precision 1, or a dialect without timestamp-to-date conversion, reads the
					// date only; otherwise getTimestamp keeps the time part.
					if (valueMeta.getPrecision() != 1
							&& meta.supportsTimeStampToDateConversion()) {
						data[i] = rs.getTimestamp(i + 1);
					} else {
						data[i] = rs.getDate(i + 1);
					}
					break;
				case 5:
					data[i] = rs.getBoolean(i + 1);
					break;
				case 7:
					data[i] = rs.getBigDecimal(i + 1);
					break;
				case 9:
					// Dialects that support getBlob read the whole Blob as bytes; other dialects
					// read the column directly with getBytes.
					if (meta.supportsGetBlob()) {
						Blob blob = rs.getBlob(i + 1);
						if (blob != null) {
							data[i] = blob.getBytes(1L, (int) blob.length()); // starts at 1
						} else {
							data[i] = null;
						}
					} else {
						data[i] = rs.getBytes(i + 1);
					}
					break;
				// A type code not listed above leaves the slot null, just as a SQL NULL does.
				default:
					break;
				}
			}
		}
		return data;
	}

	/**
	 * A DataMarket resource resolves to the meta of the shared "biDataSource" database, and a
	 * DatabaseMetaInfo to a new DatabaseMeta built from its connection fields. Any other resource
	 * kind, a missing record or a record with no resource gives null.
	 */
	public static DatabaseMeta getDabaseMetaInfoByResourceId(String resourceId) {
		IResourceMetaInfoDao dao = (IResourceMetaInfoDao) ServiceLocator
				.getInstance().getService("iResourceMetaInfoDao");
		ConnResourceMetaInfo metaInfo = (ConnResourceMetaInfo) dao
				.get(resourceId);
		if (metaInfo != null) {
			metaInfo.initDictionary();
		}
		DatabaseMeta databasemeta = null;
		if (metaInfo != null && metaInfo.getResource() != null) {
			if (metaInfo.getResource() instanceof DataMarket) {
				Database database = DataBaseUtils
						.getAvailableDatabase("biDataSource");
				return database.getMeta();
			} else if (metaInfo.getResource() instanceof DatabaseMetaInfo) {
				DatabaseMetaInfo meta = (DatabaseMetaInfo) metaInfo.getResource();
				databasemeta = new DatabaseMeta(meta.getName(), meta.getDbType(), meta.getConnectType(),
						meta.getHostName(), meta.getDbName(),
						meta.getPort(), meta.getUserName(),
						meta.getPassword());
				return databasemeta;
			}
		}
		return databasemeta;
	}
	
	/**
	 * True only when the resource is a DataMarket; a missing id gives false, because instanceof is
	 * false for null.
	 */
	public static boolean isDataMarketOfConnResource(String resourceId) {
		Object object = getConnResourceById(resourceId);
		if(object instanceof DataMarket) {
			return true;
		}
		return false;
	}
	
	/**
	 * connResource：数据库和数据市场
	 * @param resourceId
	 * @return
	 */
	public static Object getConnResourceById(String resourceId){
		// Returns a new DatabaseMeta for a DatabaseMetaInfo, or the ResourceMeta or DataMarket
		// object itself, and null for anything else. Unlike getDabaseMetaInfoByResourceId, a
		// DataMarket comes back as is instead of being mapped to the shared database.
		IResourceMetaInfoDao dao = (IResourceMetaInfoDao) ServiceLocator
				.getInstance().getService("iResourceMetaInfoDao");
		ConnResourceMetaInfo metaInfo = (ConnResourceMetaInfo) dao
				.get(resourceId);
		if (metaInfo != null) {
			metaInfo.initDictionary();
		}
		DatabaseMeta databasemeta = null;
		if (metaInfo != null && metaInfo.getResource() != null) {
			if (metaInfo.getResource() instanceof DatabaseMetaInfo) {
				DatabaseMetaInfo meta = (DatabaseMetaInfo) metaInfo.getResource();
				databasemeta = new DatabaseMeta(meta.getName(), meta.getDbType(),
						meta.getConnectType(), meta.getHostName(), meta.getDbName(),
						meta.getPort(), meta.getUserName(), meta.getPassword());
				return databasemeta;
			} else if (metaInfo.getResource() instanceof ResourceMeta) {
				return (ResourceMeta) metaInfo.getResource();
			} else if (metaInfo.getResource() instanceof DataMarket) {
				return (DataMarket) metaInfo.getResource();
			}
		}
		return null;
	}
	
	public static String getResourceNameById(String connResourceId) {
		// Asks the DAO for the name directly, without the initDictionary step the other lookups
		// run.
		IResourceMetaInfoDao dao = (IResourceMetaInfoDao) ServiceLocator
				.getInstance().getService("iResourceMetaInfoDao");
		String name = dao.getResourceName(connResourceId);
		return name;
	}

	public static ResourceMeta getResourceMetaByConnResourceId(String connResourceId) {
		long curentTimes = System.currentTimeMillis();
		// The id must point to a ResourceMeta: any other resource kind throws ClassCastException,
		// and a missing one throws NullPointerException on the next line.
		ResourceMeta resourceMeta = (ResourceMeta) getConnResourceById(connResourceId);
		// The content is downloaded by the resource's own id, not the connection-resource id, and
		// is set on the returned ResourceMeta; the elapsed milliseconds are logged at debug level.
		byte[] resourceContent = getResourceConent(resourceMeta.getResourceId());
		resourceMeta.setResourceContent(resourceContent);
		logger.debug("get resource consumer time 【" + (System.currentTimeMillis() - curentTimes) + "毫秒】");
		return resourceMeta;
	}

	private static byte[] getResourceConent(String resourceId) {
		IResouceMgr resorceMgr = (IResouceMgr) ServiceLocator.getInstance().getService("resourceMgr");
		ResourceDefine define = resorceMgr.downloadResourceContentById(resourceId, false);
		return define.getResource();
	}
	
	public static void main(String[] args) {
		DatabaseMeta meta = DataQueryUtil.getDabaseMetaInfoByResourceId("2c90e5f949c1cb6d0149c1ed814b0002");
		System.out.println(meta);
	}

}
