package visu.platform.analyzer.model.support;

import com.techstar.framework.components.cdmp.core.ValueMeta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;

import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.model.MetaColumn;

/**
 * Calendar tables the cube joins date and time columns to. Each warehouse date column c gets two
 * key columns: c + BI_STATIC_DATE_SUFFIX (its day) and c + BI_STATIC_TIMESTAMP_SUFFIX (its second
 * of the day). schema.sql creates and fills both tables; column 0 is the key.
 */
public class TimeDimensionHelper {

	/**
	 * Appended to the date column's name, e.g. column ORDER_TIME gets the key column
	 * ORDER_TIME_DATEID.
	 */
	public static final String BI_STATIC_DATE_SUFFIX = "_DATEID";

	public static final String BI_STATIC_TIMESTAMP_SUFFIX = "_TIMEID";

	public static final String BI_STATIC_DATE_TABLE = "BI_STATIC_DATE";

	public static final String BI_STATIC_TIMESTAMP_TABLE = "BI_STATIC_TIME";

	/** Time parts; the names are those of the calendar columns and of DateAttributeEnum. */
	public enum DateColumn {
		/**
		 * The constant names are the column names through getLiteral, so renaming one changes the
		 * calendar column it maps to.
		 */
		YEAR, QUARTER, MONTH, DAY, HOUR, MINUTE, SECOND;

		public String getLiteral() {
			return name();
		}
	}

	public static final List<MetaColumn> dateMetaColumns = calendarColumns(BI_STATIC_DATE_TABLE, "DATEID",
			DataTypeEnum.Date, DateColumn.YEAR, DateColumn.QUARTER, DateColumn.MONTH, DateColumn.DAY);

	public static final List<MetaColumn> timeMetaColumns = calendarColumns(BI_STATIC_TIMESTAMP_TABLE, "TIMEID",
			DataTypeEnum.Integer, DateColumn.HOUR, DateColumn.MINUTE, DateColumn.SECOND);

	/**
	 * The key column comes first, at index 0. One Integer column follows per part, in the order
	 * given.
	 */
	private static List<MetaColumn> calendarColumns(String table, String key, DataTypeEnum keyType, DateColumn... parts) {
		List<MetaColumn> columns = new ArrayList<MetaColumn>();
		MetaColumn keyColumn = new MetaColumn(key, table);
		keyColumn.setRemoteType(keyType);
		columns.add(keyColumn);
		for (DateColumn part : parts) {
			MetaColumn column = new MetaColumn(part.getLiteral(), table);
			column.setRemoteType(DataTypeEnum.Integer);
			columns.add(column);
		}
		return columns;
	}

	/** The two key columns added for a date column: its day (DATE) and its second of the day (INTEGER). */
	public static List<ValueMeta> genTimeDimensionColumn(ValueMeta dateColumn) {
		// Both names are built from the same column name, so the pair always shares its prefix.
		return Arrays.asList(new ValueMeta(dateColumn.getName() + BI_STATIC_DATE_SUFFIX, 3),
				new ValueMeta(dateColumn.getName() + BI_STATIC_TIMESTAMP_SUFFIX, 6));
	}

	/** The day of a date value, or null for anything else. */
	public static Date mappingDateColumnId(Object value) {
		// Truncation keeps the day in the JVM's default time zone and sets hour, minute, second
		// and millisecond to zero.
		return value instanceof Date ? DateUtils.truncate((Date) value, Calendar.DAY_OF_MONTH) : null;
	}

	/** The second of the day of a date value; 0 for anything else. */
	public static long mappingTimeColumnId(Object value) {
		if (!(value instanceof Date)) {
			return 0;
		}
		// Uses the default time zone, as the day key does, so both keys describe the same local
		// moment.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime((Date) value);
		// The range is 0 to 86399; 13:45:10 gives 13*3600 + 45*60 + 10 = 49510. Midnight and a
		// non-date value both give 0.
		return calendar.get(Calendar.HOUR_OF_DAY) * 3600L + calendar.get(Calendar.MINUTE) * 60L
				+ calendar.get(Calendar.SECOND);
	}
}
