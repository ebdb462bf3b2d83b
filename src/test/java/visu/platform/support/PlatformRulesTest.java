/*
 * Calls static helpers directly and checks what they return for fixed inputs. The helpers covered
 * are date-expression parsing and formatting, conversion by column type code, filter operator
 * codes, comparisons by type code, and calculated columns over one row. A few tests take the
 * current date, so expected values are computed from LocalDate.now() rather than written out.
 */
package visu.platform.support;

import static org.junit.Assert.*;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import com.techstar.framework.components.cdmp.core.Row;
import com.techstar.framework.components.cdmp.core.RowMeta;
import com.techstar.framework.components.cdmp.core.RowMetaAndData;
import com.techstar.framework.components.cdmp.core.Value;
import com.techstar.framework.components.cdmp.core.ValueMeta;

import visu.platform.analyzer.model.support.ExpressCalContext;
import visu.platform.core.ComparatorUtils;
import visu.platform.core.condition.ConditionOperation;

/** The date, conversion, comparison and calculated-column rules that filters and data loads rest on. */
public class PlatformRulesTest {

	/**
	 * Minute precision, so both ends of a range are compared to the minute.
	 */
	private static String day(Date d) {
		return DateHelper.formatDate(d, "yyyy-MM-dd HH:mm");
	}

	private static String range(String expression) {
		// The two dates are a start and an end, where the end is the start of the following
		// period; for "2015" the end is 2016-01-01.
		Date[] r = ParseDateExpression.parseExpression(expression);
		return day(r[0]) + "|" + day(r[1]);
	}

	@Test
	public void dateExpressionsSpanTheirPeriods() {
		// written dates: the precision written is the period
		assertEquals("2015-01-01 00:00|2016-01-01 00:00", range("2015"));
		assertEquals("2015-10-01 00:00|2015-11-01 00:00", range("2015-10"));
		assertEquals("2015-10-09 00:00|2015-10-10 00:00", range("20151009"));
		assertEquals("2015-10-09 12:30|2015-10-09 12:31", range("2015-10-09 12:30"));
		// two ends: start of the first to the end of the second; "~" stands for the comma
		assertEquals("2015-10-01 00:00|2016-01-01 00:00", range("2015-10 ~ 2015-12"));
		// relative periods counted from now
		LocalDate today = LocalDate.now();
		// Six days back to today inclusive, so the end is tomorrow at midnight.
		assertEquals(today.minusDays(6) + " 00:00|" + today.plusDays(1) + " 00:00", range("day-6,day"));
		// Start of the current quarter, for example May: (5-1)/3*3+1 = 4, so April 1.
		LocalDate quarter = today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1);
		assertEquals(quarter.minusMonths(3) + " 00:00|" + quarter + " 00:00", range("QUARTER - 1"));
		// Each input must throw IllegalArgumentException. Another exception type escapes the catch
		// and fails the test.
		for (String bad : new String[] { " ", "2015,2016,2017", "fortnight" }) {
			try {
				ParseDateExpression.parseExpression(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
		// The true flag drops the time of day.
		assertEquals("2015-10-09 00:00", day(DateConvertUtils.string2Date("2015-10-9 12:23:44", true)));
	}

	@Test
	public void conversionsByColumnType() throws Exception {
		Date noon = DateConvertUtils.string2Date("2015-10-09 12:30:00", false);
		assertEquals("5", DataTypeConvertUtils.getString(5.0, 1));
		assertEquals("2015-10-09", DataTypeConvertUtils.getString("2015/10/09", 3));
		assertEquals("2015-10-09 12:30:00", DataTypeConvertUtils.getString(noon, 3));
		assertEquals("2015/10/09", DataTypeConvertUtils.getString("2015/10/09", 2));
		// assertEquals compares objects, so the type matters: grouping commas and spaces give a
		// Long, and "1.50" gives a Double.
		assertEquals(1234L, DataTypeConvertUtils.string2Number(" 1,234 "));
		assertEquals(1.5, DataTypeConvertUtils.string2Number("1.50"));
		assertNull(DataTypeConvertUtils.string2Number("null"));
		// The fraction is dropped: 12.7 gives 12.
		assertEquals(Integer.valueOf(12), DataTypeConvertUtils.objectToInt("12.7"));
		assertEquals(noon, DataTypeConvertUtils.objectToDate(noon.getTime()));
		assertNull(DataTypeConvertUtils.objectToDate("junk"));
	}

	@Test
	public void operatorsAndComparisons() {
		// labels, symbols and enum constant names all name the filter operator codes
		String[][] names = { { "等于", "EQUAL" }, { "<>", "NOT_EQUAL" }, { "大于等于", "GREATER_THAN_EQUAL" }, { "LESS_THAN", "<" },
				{ "BEGIN_WITH" }, { "NOT_BEGINS_WITH" }, { "ENDS_WITH" }, { "Not_End_With" }, { "包含", "CONTAIN" },
				{ "IN", "在...里面" }, { "NOT_IN" }, { "不空", "IS_EMPTY" }, { "IS_NOT_EMPTY", "不为空" } };
		// Matched to names by index. Codes 2, 5 and 11 are not covered here.
		int[] codes = { 0, 1, 3, 4, 6, 7, 8, 9, 10, 12, 13, 14, 15 };
		for (int i = 0; i < codes.length; i++) {
			for (String name : names[i]) {
				assertEquals(name, codes[i], ConditionOperation.getOperInteger(name));
			}
		}
		assertEquals(-1, ConditionOperation.getOperInteger("BETWEEN"));
		// numbers and dates compare by value in their columns, as text elsewhere
		assertTrue(ComparatorUtils.compare("10", 1, 9) > 0);
		assertTrue(ComparatorUtils.compare("10", 2, "9") < 0);
		assertEquals(0, ComparatorUtils.compare("2015-10-09", 3, DateConvertUtils.string2Date("2015/10/09", false)));
		assertTrue(ComparatorUtils.compare(null, 1, 5) < 0);
		// preCompare gives 2 when both values are present, and -1 when the first is null.
		assertEquals(2, ComparatorUtils.preCompare("a", 2, "b"));
		assertEquals(-1, ComparatorUtils.preCompare(null, 2, "b"));
	}

	@Test
	public void calculatedColumnsOverARow() throws Exception {
		// Order of first appearance, the repeated ${this.price} kept once, spaces inside ${ }
		// trimmed, and the bare this_qty found too.
		assertEquals(Arrays.asList("this.price", "this_qty", "rate"),
				Arrays.asList(ParameterParse.parseParameters("${this.price} * this_qty + ${ rate } + ${this.price}").toArray()));
		RowMeta meta = new RowMeta();
		meta.addValueMeta(new ValueMeta("price", ValueMeta.TYPE_NUMBER));
		meta.addValueMeta(new ValueMeta("qty", ValueMeta.TYPE_INTEGER));
		Row row = new Row();
		row.addValue(new Value(2.5));
		row.addValue(new Value(4L));
		// "gross" reads "net", computed later in the same row
		Map<String, String> formulas = new LinkedHashMap<String, String>();
		formulas.put("gross", "${this.net} * 2");
		formulas.put("net", "${this.price} * this_qty");
		formulas.put("size", "this.qty > 3 ? 'big' : 'small'");
		Map<String, Object> results = new ExpressCalContext(Arrays.asList(new ValueMeta("gross", ValueMeta.TYPE_NUMBER),
				new ValueMeta("net", ValueMeta.TYPE_NUMBER), new ValueMeta("size", ValueMeta.TYPE_STRING)), formulas,
				new RowMetaAndData(meta, row)).calculator();
		assertEquals(10.0, ((Number) results.get("net")).doubleValue(), 0);
		// net = 2.5 * 4 = 10, and gross, declared first, still resolves to 10 * 2 = 20.
		assertEquals(20.0, ((Number) results.get("gross")).doubleValue(), 0);
		// qty 4 > 3 gives 'big'.
		assertEquals("big", results.get("size"));
		// columns that read each other never resolve
		formulas.put("a", "${this.b} + 1");
		formulas.put("b", "${this.a} + 1");
		try {
			new ExpressCalContext(Arrays.asList(new ValueMeta("a", 1), new ValueMeta("b", 1)), formulas, new RowMetaAndData(meta, row)).calculator();
			fail("cycle");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("can not find the express column"));
		}
	}
}
