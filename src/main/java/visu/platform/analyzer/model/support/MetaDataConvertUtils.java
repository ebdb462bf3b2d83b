/*
 * Converts between the framework's row types (RowMetaAndData, RowMeta, Row, Value, ValueMeta) and
 * the analyzer's model (MetaAndRows, MetaColumn, RowValue). It also derives LogicColumn
 * definitions from MetaColumns. Conversions keep columns and values in positional order, and the
 * list-level methods number rows from 0. separateMetaAndRows splits one combined result into one
 * MetaAndRows for each column group that MetaTableUtils.getMetaColumnMap forms.
 */
package visu.platform.analyzer.model.support;

import com.techstar.framework.components.cdmp.core.Row;
import com.techstar.framework.components.cdmp.core.RowMeta;
import com.techstar.framework.components.cdmp.core.RowMetaAndData;
import com.techstar.framework.components.cdmp.core.Value;
import com.techstar.framework.components.cdmp.core.ValueMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.model.DefaultPropertiesConfig;
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.LogicColumnType;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.RoleEnum;
import visu.platform.analyzer.model.RowValue;

/**
 * 元数据基本转换工具集合
 */
public class MetaDataConvertUtils {

	
	
	/**
	 * Returns an empty list when either the columns or the rows are missing.
	 */
	public static List<MetaAndRows> separateMetaAndRows(MetaAndRows metaAndRows) {
		if (metaAndRows.getColumns() == null || metaAndRows.getRows() == null)
			return new ArrayList<MetaAndRows>();
		List<MetaColumn> columns = metaAndRows.getColumns();
		List<MetaAndRows> metaAndRowsList = new ArrayList<MetaAndRows>();
		Map<String, List<MetaColumn>> metaColumnMap = MetaTableUtils
				.getMetaColumnMap(columns);
		Set<String> keySet = metaColumnMap.keySet();
		List<RowValue> rows = metaAndRows.getRows();
		Map<String, LinkedList<RowValue>> rowValueMap = new HashMap<String, LinkedList<RowValue>>();
		for (String tableName : keySet) {
			rowValueMap.put(tableName, new LinkedList<RowValue>());
		}

		// The map is keyed by the column objects themselves, so lookups depend on MetaColumn
		// equality; columns that compare equal share the last index seen.
		Map<MetaColumn, Integer> positionMapping = new HashMap<MetaColumn, Integer>();
		int i = 0;

		for (MetaColumn metaColumn : columns) {
			positionMapping.put(metaColumn, i);
			i++;
		}

		// Every source row adds one row to every group, built by picking that group's columns by
		// their original positions. Example: columns [a, b, c] with a and c in group T1 turn row
		// [1, 2, 3] into [1, 3] for T1.
		for (RowValue rowValue : rows) {
			for (String tableName : keySet) {
				List<MetaColumn> metaColumnList = metaColumnMap.get(tableName);
				RowValue newRowValue = new RowValue();
				for (MetaColumn column : metaColumnList) {
					newRowValue.addData(rowValue.getValueAt(positionMapping
							.get(column)));
				}
				rowValueMap.get(tableName).add(newRowValue);
			}
		}

		for (String tableName : keySet) {
			MetaAndRows rowsGroup = new MetaAndRows();
			List<MetaColumn> groupColumns = metaColumnMap.get(tableName);
			rowsGroup.setColumns(groupColumns);
			// A group's parent name is taken from its first column.
			rowsGroup.setParentName(groupColumns.get(0).getParentName());
			LinkedList<RowValue> rowValues = rowValueMap.get(tableName);
			// Rows are copied from the LinkedList into an ArrayList sized to match.
			List<RowValue> list = new ArrayList<RowValue>(rowValues.size());
			Iterator<RowValue> rowIterator = rowValues.iterator();
			while (rowIterator.hasNext())
				list.add(rowIterator.next());
			rowsGroup.setRows(list);
			metaAndRowsList.add(rowsGroup);
		}

		return metaAndRowsList;
	}
	
	public static MetaAndRows convertRowMetaAndDatas(
			List<RowMetaAndData> rowMetaAndDataList, String tableName) {
		MetaAndRows metaAndRows = new MetaAndRows();
		// For null or empty input, a new MetaAndRows is returned with no columns, rows or parent
		// name set here.
		if (rowMetaAndDataList == null || rowMetaAndDataList.size() == 0)
			return metaAndRows;
		boolean first = true;
		List<MetaColumn> metaColumns = null;
		List<RowValue> rowValues = new ArrayList<RowValue>();
		int i = 0;
		for (RowMetaAndData data : rowMetaAndDataList) {
			// Columns come from the first row's meta only; the metas of later rows are never read.
			if (first) {
				RowMeta rowMeta = data.getRowMeta();
				List<ValueMeta> valueMetas = rowMeta.getValueMetaList();
				metaColumns = convertValueMetas(valueMetas, tableName);
				first = false;
			}
			Row rowData = data.getRowData();
			RowValue rowValue = convertRow(rowData);
			// Rows are numbered by their input position, starting at 0.
			rowValue.setRowNum(i);
			rowValues.add(rowValue);
			i++;
		}
		metaAndRows.setColumns(metaColumns);
		metaAndRows.setRows(rowValues);
		metaAndRows.setParentName(tableName);
		return metaAndRows;
	}

	public static List<MetaColumn> convertValueMetas(List<ValueMeta> valueMetas,
			String parentName) {
		List<MetaColumn> metaColumns = new ArrayList<MetaColumn>();
		int i = 0;
		for (ValueMeta valueMeta : valueMetas) {
			MetaColumn metaColumn = new MetaColumn(valueMeta);
			// The ordinal records the column's position, and every column gets the same parent
			// name.
			metaColumn.setOrdinal(i);
			metaColumn.setParentName(parentName);
			metaColumns.add(metaColumn);
			i++;
		}
		return metaColumns;
	}

	public static RowValue convertRow(Row rowData) {
		RowValue rowValue = new RowValue();
		List<Object> objects = new ArrayList<Object>();
		for (Value value : rowData.getValueList()) {

			// Only the raw object of each Value is kept.
			objects.add(value.getValue());
		}
		rowValue.setValues(objects);
		return rowValue;
	}

	public static List<RowValue> convertRows(List<Row> rows) {
		List<RowValue> rowValues = new ArrayList<RowValue>();
		int i = 0;
		for (Row row : rows) {
			RowValue rowValue = convertRow(row);
			rowValue.setRowNum(i);
			rowValues.add(rowValue);
			i++;
		}
		return rowValues;
	}

	public static List<ValueMeta> convertMetaColumns(List<MetaColumn> metaColumns) {
		List<ValueMeta> valueMetas = new ArrayList<ValueMeta>();
		for (MetaColumn metaColumn : metaColumns) {
			valueMetas.add(metaColumn.toValueMeta());
		}
		return valueMetas;
	}

	public static List<Row> convertRowValues(List<RowValue> rowValues) {
		List<Row> rows = new ArrayList<Row>();
		for (RowValue rowValue : rowValues) {
			Row row = convertRowValue(rowValue);
			rows.add(row);
		}
		return rows;
	}

	public static Row convertRowValue(RowValue rowValue) {

		Row row = new Row();
		List<Object> values = rowValue.getValues();
		List<Value> valueList = new ArrayList<Value>();
		for (Object obj : values) {
			valueList.add(new Value(obj));
		}
		row.setValueList(valueList);
		return row;
	}

	public static List<RowMetaAndData> convertMetaAndRows(MetaAndRows metaAndRows) {

		List<RowMetaAndData> list = new ArrayList<RowMetaAndData>();
		List<ValueMeta> valueMetas = convertMetaColumns(metaAndRows.getColumns());
		RowMeta rowMeta = new RowMeta();
		rowMeta.setValueMetaList(valueMetas);
		// All the returned RowMetaAndData objects share the single RowMeta built above.
		for (RowValue rowValue : metaAndRows.getRows()) {
			Row row = convertRowValue(rowValue);
			RowMetaAndData data = new RowMetaAndData(rowMeta, row);
			list.add(data);
		}
		return list;
	}
	
	/**
	 * Maps a physical column to an ordinal logic column, using the local name as the name, the
	 * remote name as the caption and the remote type as the data type.
	 */
	public static LogicColumn generateLogicColumn(MetaColumn column){
		LogicColumn logicColumn = new LogicColumn();
		logicColumn.setParentName(column.getParentName());
		logicColumn.setName(column.getLocalName());
		logicColumn.setCaption(column.getRemoteName());
		logicColumn.setDataType(column.getRemoteType());
		logicColumn.setType(LogicColumnType.ordianl);
		DefaultPropertiesConfig config = new DefaultPropertiesConfig();
		// Date, String, Boolean and DateTime columns become dimensions counted by default. Number,
		// Integer and Double columns become measures summed by default. Any other type gets no
		// role, and its config has no aggregation set here.
		switch (column.getRemoteType()) {
			case Date:
			case String:
			case Boolean:
			case DateTime:
			logicColumn.setRole(RoleEnum.Dimension);
			config.setAggreation(AggreationEnum.Count);
			break;
			case Number:
			case Integer:
			case Double:
			logicColumn.setRole(RoleEnum.Measure);
			config.setAggreation(AggreationEnum.Sum);
			break;
			default:
			break;
		}
		logicColumn.setDefaultPropertiesConfig(config);
		return logicColumn;
	}
	public static List<LogicColumn> generateLogicColumns(List<MetaColumn> columns){
		List<LogicColumn> list = new ArrayList<LogicColumn>();
		for(MetaColumn column : columns){
			LogicColumn logicColumn = generateLogicColumn(column);
			list.add(logicColumn);
		}
		return list;
	}
}
