/*
 * Creates, fills, updates, truncates and drops tables in the database looked up under the name
 * "biDataSource", and each method opens and closes its own connection. buildDimensionInfo checks a
 * custom dimension, drops any table of the same name, recreates it from the parallel field and
 * type lists, and loads the dimension's rows through insertData. insertData wraps each row as
 * RowMetaAndData, numbers the columns by position, and passes both to insertMetaData. For database
 * types 3 or 11, insertMetaData uses the InfoBright loader when the table's engine contains
 * BRIGHTHOUSE; in every other case it uses a TableOutput step. updateData runs one prepared
 * statement and commits it, or rolls back on failure.
 */
package visu.platform.analyzer.model.support;

import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.components.cdmp.core.Row;
import com.techstar.framework.components.cdmp.core.RowMeta;
import com.techstar.framework.components.cdmp.core.RowMetaAndData;
import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.resource.database.Database;
import com.techstar.framework.components.cdmp.resource.database.DatabaseException;
import com.techstar.framework.components.cdmp.support.BeanCopyUtils;
import com.techstar.framework.components.cdmp.support.XStreamUtils;
import com.techstar.framework.components.cdmp.transformation.trans.tableoutput.TableOutput;
import com.techstar.framework.components.cdmp.transformation.trans.tableoutput.TableOutputData;
import com.techstar.framework.components.cdmp.transformation.trans.tableoutput.TableOutputMeta;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.analyzer.model.CustomDimension;
import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.RowValue;
import visu.platform.support.DataBaseUtils;

public class DataBaseOperateUtils {

	/**
	 * 创建新的自定义维对象，并把对象的属性值录入到数据表中
	 * 
	 * @param dimension
	 * @throws DatabaseException
	 */
	public static boolean buildDimensionInfo(CustomDimension dimension) throws DatabaseException {
		// Dumps the whole dimension as XML to standard output before any check runs.
		System.out.println(XStreamUtils.toXML(dimension));

		// An invalid dimension returns false and leaves the database untouched, while failures
		// from createTable are thrown to the caller instead.
		if (!isValidated(dimension)) {
			return false;
		}

		// Both branches end in the same create-and-insert, so an existing table is always replaced
		// with one built from the new field list. dropTable only prints its own errors, so
		// createTable still runs if the drop failed.
		if (!isTableExist(dimension.getCdname())) {
			createTable(dimension.getCdname(), dimension.getFields(), dimension.getTypes());
			// These value metas are built separately from the ones createTable builds, and here
			// they only describe the rows for the insert.
			List<ValueMeta> valueMetas = generateValueMetas(dimension.getFields(), dimension.getTypes());
			// A null or empty value list leaves the new table empty.
			if (CollectionUtils.isNotEmpty(dimension.getValues()))
				insertData(dimension.getCdname(), dimension.getValues(), valueMetas);
		} else {
			dropTable(dimension.getCdname());
			createTable(dimension.getCdname(), dimension.getFields(), dimension.getTypes());
			List<ValueMeta> valueMetas = generateValueMetas(dimension.getFields(), dimension.getTypes());
			if (CollectionUtils.isNotEmpty(dimension.getValues()))
				insertData(dimension.getCdname(), dimension.getValues(), valueMetas);
		}
		return true;
	}

	/**
	 * 判断指定的表是否存在
	 * 
	 * @param tableName
	 * @return
	 */
	public static boolean isTableExist(String tableName) {
		Database database = DataBaseUtils.getAvailableDatabase("biDataSource");
		return DataBaseUtils.isDBExist(tableName, database);
	}

	/**
	 * 校验CustomDimension对象的名称、字段和类型是否有效
	 * 
	 * @param newCd
	 * @return
	 */
	private static boolean isValidated(CustomDimension newCd) {

		// The rules are: a non-null dimension, a non-null name, and field and type lists that are
		// both non-empty and of equal size. generateValueMetas relies on the equal size when it
		// reads types by field index.
		if (newCd == null)
			return false;

		if (newCd.getCdname() == null) {
			return false;
		}

		// CollectionUtils.isEmpty treats a null list as empty, so a missing list also fails
		// validation.
		if (CollectionUtils.isEmpty(newCd.getFields()) || CollectionUtils.isEmpty(newCd.getTypes()) )
			return false;

		if (newCd.getFields().size() != newCd.getTypes().size()) {
			return false;
		}

		return true;
	}

	/**
	 * 按字段和类型创建指定的表
	 * 
	 * @param tableName
	 * @param fields
	 * @param types
	 * @throws DatabaseException
	 */
	public static boolean createTable(String tableName, List<String> fields, List<DataTypeEnum> types) throws DatabaseException {
		// disconnect sits in finally, so it runs even when connect or createTable throws. The
		// method can only return true, because every failure surfaces as an exception.
		Database database = DataBaseUtils.getAvailableDatabase("biDataSource");
		List<ValueMeta> valueMetas = generateValueMetas(fields, types);
		try {
			database.connect();
			database.createTable(tableName, valueMetas);
		} finally {
			database.disconnect();
		}
		return true;
	}

	/**
	 * 把数据插入数据表中
	 * 
	 * @param tableName
	 * @param values
	 * @param valueMetas
	 */
	public static void insertData(String tableName, List<RowValue> values, List<ValueMeta> valueMetas) {
		// Each row gets a RowMeta built from BeanCopyUtils.copyBean of the shared meta list rather
		// than from the list itself, and MetaDataConvertUtils turns the RowValue into the Row.
		List<RowMetaAndData> list = new ArrayList<RowMetaAndData>();
		for (RowValue rowValue : values) {
			List<ValueMeta> copyValueMeta = (List<ValueMeta>) BeanCopyUtils.copyBean(valueMetas);
			RowMeta rowMeta = new RowMeta();
			rowMeta.setValueMetaList(copyValueMeta);
			Row row = MetaDataConvertUtils.convertRowValue(rowValue);
			RowMetaAndData data = new RowMetaAndData(rowMeta, row);
			list.add(data);
		}
		// Ordinals follow the order of valueMetas from zero. Fields [a, b, c] get ordinals 0, 1
		// and 2, which matches the column order createTable uses for the same lists.
		int ordinal = 0;
		List<MetaColumn> columns = new ArrayList<MetaColumn>();
		for (ValueMeta meta : valueMetas) {
			MetaColumn column = new MetaColumn(meta);
			column.setOrdinal(ordinal);
			columns.add(column);
			ordinal++;
		}
		insertMetaData(tableName, list, columns);
	}

	/**
	 * Pairs fields.get(i) with types.get(i), so types must be at least as long as fields. For
	 * example, fields [name, x] with types [String, T] yield a String meta "name" with precision
	 * 50 and a meta "x" of T's mapped type.
	 */
	private static List<ValueMeta> generateValueMetas(List<String> fields, List<DataTypeEnum> types) {
		int size = fields.size();
		List<ValueMeta> valueMetas = new ArrayList<ValueMeta>();
		for (int i = 0; i < size; i++) {
			ValueMeta valueMeta = new ValueMeta(fields.get(i), types.get(i).toValueMetaType());
			if (DataTypeEnum.String.equals(types.get(i))) {
				valueMeta.setPrecision(50);
			}
			valueMetas.add(valueMeta);
		}
		return valueMetas;
	}

	/**
	 * 更新表中的数据
	 * 
	 * @param updateSql
	 * @param copyRowMeta
	 *            表结构信息对象
	 * @param objects
	 *            更新数据对应的值信息
	 * @throws DatabaseException
	 */
	public static void updateData(String updateSql, RowMeta copyRowMeta, Object[] objects) throws DatabaseException {
		// The SQL is prepared as given, and copyRowMeta describes how the objects are bound to its
		// placeholders. The row goes in through insertRow, then the batch is executed, committed
		// and cleared.
		Database db = DataBaseUtils.getAvailableDatabase("biDataSource");
		PreparedStatement updateStatement = null;
		try {
			db.connect();
			updateStatement = db.prepareSQL(updateSql);
			db.setValues(updateStatement, objects, copyRowMeta);
			db.insertRow(updateStatement, true, false);
			updateStatement.executeBatch();
			db.commit();
			updateStatement.clearBatch();

		} catch (Exception e) {
			// On any failure the batch is cleared and the transaction rolled back. A
			// DatabaseException is rethrown unchanged and anything else is wrapped in a
			// RuntimeException, while finally always disconnects.
			try {
				if (updateStatement != null) {
					updateStatement.clearBatch();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			db.rollback();
			if (e instanceof DatabaseException) {
				throw (DatabaseException) e;
			}
			throw new RuntimeException("更新数据出现异常，异常原因:" + e.getMessage(), e);

		} finally {
			db.disconnect();
		}
	}

	/**
	 * 把数据加载到表中
	 * 
	 * @param tabeName
	 *            表名
	 * @param list
	 *            表中数据集合
	 * @param metaColumns
	 *            表中字段的信息集合
	 */
	public static void insertMetaData(String tabeName, List<RowMetaAndData> list, List<MetaColumn> metaColumns) {
		// The loader is chosen from the database type in the connection metadata, and for types 3
		// and 11 also from the table's storage engine.
		Database database = DataBaseUtils.getAvailableDatabase("biDataSource");
		/** 数据库类型为3或11，并且表的引擎为BRIGHTHOUSE时走InfoBright方式入库 **/
		if (database.getMeta().getDatabaseType() == 3
				|| database.getMeta().getDatabaseType() == 11) {
			try {
				database.connect();
				// 转义表名中的引号和反斜杠，防止拼接SQL被注入
				String escapedName = tabeName == null ? null : tabeName.replace("\\", "\\\\").replace("'", "''");
				Map<String, Object> maps = database.queryForMap("show table status from " + database.getMeta().getDatabaseMetaInterface().getDatabaseName()
						+ " where name='" + escapedName + "'");
				// Engine is read from the table status row returned for that table name.
				String engine = (String) maps.get("Engine");
				// The InfoBright loader is used only when the engine name contains BRIGHTHOUSE;
				// errors are rethrown unchecked, and there is no fallback to TableOutput.
				if (engine != null && engine.indexOf("BRIGHTHOUSE") != -1) {
					try {
						InfoBrightSupport.insertData(tabeName, list, database, metaColumns);
					} catch (IOException e) {
						throw new RuntimeException("插入数据出现异常，异常原因:" + e.getMessage(), e);
					} catch (CDMPException e) {
						throw new RuntimeException("插入数据出现异常，异常原因:" + e.getMessage(), e);
					}
					return;
				}
			} catch (DatabaseException e) {
				// A failed connect or status query is only printed, and control then reaches the
				// TableOutput path below, as it does when the engine is not BRIGHTHOUSE.
				e.printStackTrace();
			} finally {
				try {
					database.disconnect();
				} catch (DatabaseException e) {
					e.printStackTrace();
				}
			}
		}

		// The TableOutput step gets the connection metadata rather than the open Database, and
		// writes rows in list order.
		TableOutputMeta meta = getTableOutputMeta(tabeName, metaColumns, database);
		TableOutputData data = new TableOutputData();

		TableOutput tableOutput = new TableOutput(meta, data);
		try {
			// The steps run as init, processRowSet, commit, dispose, and dispose is skipped when
			// an earlier step throws. The RuntimeException thrown here carries only the message,
			// not the cause.
			tableOutput.init();
			tableOutput.processRowSet(list);
			tableOutput.commit();
			tableOutput.dispose();
		} catch (CDMPException e) {
			throw new RuntimeException("插入数据出现异常，异常原因:" + e.getMessage());
		}
	}

	/**
	 * Table fields and input stream fields are filled identically from each column's remote name
	 * and remote type (through toVSColumnType), in the order of metaColumns. Incoming fields
	 * therefore map one-to-one onto table columns by position.
	 */
	private static TableOutputMeta getTableOutputMeta(String tableName, List<MetaColumn> metaColumns, Database database) {
		TableOutputMeta meta = new TableOutputMeta();
		meta.setDbmeta(database.getMeta());
		meta.setTableName(tableName);
		// 插入输出表的字段集
		String[] tableNames = new String[metaColumns.size()];
		// 插入输出表的字段类型集
		int[] fieldsInTableType = new int[metaColumns.size()];
		// 输入到该步的记录中的字段集
		String[] inputStreamTable = new String[metaColumns.size()];
		// 输入到该步的记录中的字段类型集
		int[] inputStreamTableType = new int[metaColumns.size()];
		int i = 0;
		for (MetaColumn metaColumn : metaColumns) {
			String localName = metaColumn.getRemoteName();
			tableNames[i] = localName;
			fieldsInTableType[i] = metaColumn.getRemoteType().toVSColumnType();
			inputStreamTable[i] = metaColumn.getRemoteName();
			inputStreamTableType[i] = metaColumn.getRemoteType().toVSColumnType();
			i++;
		}
		meta.setFieldsInTable(tableNames);
		meta.setFieldsInTableType(fieldsInTableType);
		meta.setInputStreamFields(inputStreamTable);
		meta.setInputStreamFieldsType(inputStreamTableType);
		return meta;
	}

	/**
	 * 删除表
	 * 
	 * @param tableName
	 */
	public static void dropTable(String tableName) {
		// Errors are printed and not thrown, so a caller cannot tell whether the drop succeeded.
		Database database = DataBaseUtils.getAvailableDatabase("biDataSource");
		try {
			database.connect();
			database.dropTable(tableName);
		} catch (DatabaseException e) {
			e.printStackTrace();
		} finally {
			try {
				database.disconnect();
			} catch (DatabaseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 清空表data
	 * 
	 * @param tableName
	 */
	public static void deleteTable(String tableName) {
		// Truncates the rows and keeps the table structure. As in dropTable, failures are only
		// printed.
		Database database = DataBaseUtils.getAvailableDatabase("biDataSource");
		try {
			database.connect();
			database.truncateTable(tableName);
		} catch (DatabaseException e) {
			e.printStackTrace();
		} finally {
			try {
				database.disconnect();
			} catch (DatabaseException e) {
				e.printStackTrace();
			}
		}
	}
}
