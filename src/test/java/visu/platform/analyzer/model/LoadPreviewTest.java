/*
 * Checks that the model and helper services load, preview and type data from a local MariaDB
 * database and from in-memory Excel workbooks. setUp creates three tables and registers the
 * database as a connection resource, and sqlQuery attaches that resource to every SQL query. The
 * helpers build DataSource graphs from queries, entities, a relation and optional join clauses,
 * and loadMetaAndData reads those graphs. text flattens each result into one string, so every
 * expectation can be written as a single literal. The static fields are filled only by setUp, so
 * sqlQuery and columns work only after it has run.
 */
package visu.platform.analyzer.model;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.techstar.framework.components.cdmp.core.FormatMeta;
import com.techstar.framework.components.cdmp.transformation.trans.excelinput.ExcelInputField;

import visu.platform.analyzer.ServerSupport;
import visu.platform.analyzer.model.query.EmbeddedQuery;
import visu.platform.analyzer.model.query.JoinQuery;
import visu.platform.analyzer.model.query.SQLQuery;
import visu.platform.analyzer.model.query.excel.ExcelQuery;
import visu.platform.analyzer.model.query.excel.ExcelSheet;
import visu.platform.analyzer.model.service.IConnMetaInfoService;
import visu.platform.analyzer.model.service.IHelperService;
import visu.platform.analyzer.model.service.IModelService;
import visu.platform.analyzer.page.meta.cal.ConstantCalculator;
import visu.platform.base.entity.DatabaseMetaInfo;
import visu.platform.core.VSColumn;
import visu.platform.core.VSDataset;

/** Rows and typed columns from SQL, Excel, join and embedded queries, cut to the count asked; formats. */
public class LoadPreviewTest {
	/**
	 * JDBC URL used by sql(). saveDb registers the same host, port and database through separate
	 * fields, so a change here must be repeated there.
	 */
	static final String URL = "jdbc:mariadb://127.0.0.1:3306/test";
	/**
	 * SALES holds four rows: north twice, south and east. REGIONS has only north and south, so
	 * east never finds a match in a join. TYPES stays empty and is read only for its column types.
	 */
	private static final String SALES = "j3_sales", REGIONS = "j3_regions", TYPES = "j3_types";
	private static IModelService models;
	private static IHelperService helper;
	/**
	 * Id of the connection resource saved in setUp; sqlQuery copies it into each query.
	 */
	private static String db;

	@BeforeClass
	public static void setUp() throws Exception {
		// The drops run before the creates so that tables left by an earlier run do not make the
		// create statements fail.
		sql("drop table if exists " + SALES, "drop table if exists " + REGIONS, "drop table if exists " + TYPES,
				"create table " + SALES + " (region varchar(20), amount double, sold date)",
				"insert into " + SALES + " values ('north', 10.5, '2020-01-02'), ('south', 7, '2020-02-03'), ('north', 3, '2020-03-04'), ('east', 1, '2020-04-05')",
				"create table " + REGIONS + " (code varchar(20), manager varchar(20))",
				"insert into " + REGIONS + " values ('north', 'ann'), ('south', 'bob')",
				"create table " + TYPES + " (n int, d decimal(10,2), s varchar(5), dt date, ts datetime)");
		models = ServerSupport.service(IModelService.class, "iModelService");
		helper = ServerSupport.service(IHelperService.class, "iHelperService");
		// The resource is saved once here, and every test's SQL queries then point at this id.
		db = saveDb();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		sql("drop table if exists " + SALES, "drop table if exists " + REGIONS, "drop table if exists " + TYPES);
	}

	/**
	 * Runs the statements in order on one connection. The first statement that throws stops the
	 * rest, and try-with-resources closes the statement and connection either way.
	 */
	static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement s = c.createStatement()) {
			for (String statement : statements) s.execute(statement);
		}
	}

	/** The MariaDB test database saved as a connection resource; its id. */
	static String saveDb() throws Exception {
		DatabaseMetaInfo info = new DatabaseMetaInfo();
		info.setName("j3"); info.setDbType("MARIADB"); info.setConnectType("Native"); info.setHostName("127.0.0.1");
		info.setPort("3306"); info.setDbName("test"); info.setUserName("root"); info.setPassword("");
		ConnResourceMetaInfo resource = new ConnResourceMetaInfo();
		resource.setName("j3 maria"); resource.setType("DB"); resource.setResource(info);
		return ServerSupport.service(IConnMetaInfoService.class, "iConnMetaInfoService").saveOrUpdateResourceMeta(resource);
	}

	/** A workbook with a sheet "sales" (region, amount, sold) of three rows and a second sheet. */
	static byte[] workbook(Workbook wb) throws Exception {
		Sheet sheet = wb.createSheet("sales");
		// The date format makes the sold cells read back as dates rather than plain numbers. Excel
		// stores dates as numbers carrying a date style.
		CellStyle date = wb.createCellStyle();
		date.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
		Row h = sheet.createRow(0);
		// Column 2 gets no header and no cells, so sold sits at index 3.
		// readsTheLayoutOfXlsAndXlsxSheets expects sold@3, which shows the gap is kept.
		h.createCell(0).setCellValue("region"); h.createCell(1).setCellValue("amount"); h.createCell(3).setCellValue("sold");
		for (int i = 1; i <= 3; i++) {
			Row r = sheet.createRow(i);
			// Odd rows are north and even rows are south, so rows 1 to 3 give north, south, north,
			// with amounts 1.5, 3.0 and 4.5.
			r.createCell(0).setCellValue(i % 2 == 1 ? "north" : "south");
			r.createCell(1).setCellValue(i * 1.5);
			Calendar cal = Calendar.getInstance();
			// Calendar months count from zero, so i - 1 gives January, February and March, each on
			// day 2 at midnight.
			cal.set(2020, i - 1, 2, 0, 0, 0);
			r.createCell(3).setCellValue(cal.getTime());
			r.getCell(3).setCellStyle(date);
		}
		// The second sheet has only a header cell and no data rows. It is used to check sheet
		// order and how a header without a row below it is typed.
		Row other = wb.createSheet("flags").createRow(0);
		other.createCell(0).setCellValue("flag");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		// The workbook is closed after writing, so each call needs a fresh Workbook instance,
		// which is what every caller passes.
		wb.close();
		return out.toByteArray();
	}

	static DataQueryEntity entity(String query, String table, List<MetaColumn> columns, int ordinal) {
		DataQueryEntity e = new DataQueryEntity();
		// The display name copies the table name. The ordinal gives the entity its place in the
		// relation.
		e.setName(query); e.setTable(table); e.setDisplayName(table); e.setColumns(columns); e.setOrdinal(ordinal);
		return e;
	}

	/** A source whose connection runs the query over the given entities, joined by the clauses. */
	static DataSource source(DataQuery query, List<Clause> clauses, DataQueryEntity... entities) {
		DataQueryRelation relation = new DataQueryRelation();
		// The entities are copied into a growable ArrayList instead of the fixed-size view that
		// Arrays.asList returns. Clauses stay null for a single-entity source.
		relation.setEntities(new ArrayList<DataQueryEntity>(Arrays.asList(entities)));
		relation.setClauses(clauses);
		DataConnection connection = new DataConnection();
		connection.setQuery(query);
		connection.setRelation(relation);
		DataSource ds = new DataSource();
		ds.setCaption("j3");
		ds.setConnection(connection);
		return ds;
	}

	/**
	 * A null customSql makes the query read the named table whole. db must already be set by
	 * setUp.
	 */
	static SQLQuery sqlQuery(String name, String customSql) {
		SQLQuery q = new SQLQuery();
		q.setQueryName(name);
		q.setDbMetaId(db);
		q.setCustomSQL(customSql);
		return q;
	}

	static List<MetaColumn> columns(DataQuery q, String table) {
		// Column metadata is looked up by the query's own name. An unknown name gives an empty
		// list, as the last assertion of loadsAndPreviewsEachKindOfQuery checks.
		return helper.getMetaColumns(Arrays.asList(q), q.getQueryName(), table);
	}

	static ExcelQuery excelQuery(byte[] bytes, String file) throws Exception {
		ExcelQuery q = new ExcelQuery();
		q.setQueryName("xl");
		q.setTempFileName(file);
		q.setTempContent(bytes);
		// The sheet list is read from the same bytes and file name the query carries, so its
		// sheets describe its content.
		q.setExcelSheets(ServerSupport.service(IHelperService.class, "iHelperService").getExcelInfo(bytes, file));
		return q;
	}

	/**
	 * Columns come first as name:type separated by spaces, followed by each row's value list. The
	 * regex keeps a yyyy-mm-dd date and drops whatever follows it up to the next comma or bracket.
	 * For example, 2020-01-02 00:00:00.0 becomes 2020-01-02, so expectations hold whatever time
	 * part a value has.
	 */
	static String text(MetaAndRows m) {
		StringBuilder sb = new StringBuilder();
		for (MetaColumn c : m.getColumns()) sb.append(c.getRemoteName()).append(':').append(c.getRemoteType()).append(' ');
		for (RowValue r : m.getRows()) sb.append(r.getValues());
		return sb.toString().replaceAll("(\\d{4}-\\d\\d-\\d\\d)[^,\\]]*", "$1");
	}

	/** A join of the sales table (read whole) and a custom query of the regions, on region = code. */
	static DataSource join(JoinTypeEnum type, DataQuery left, DataQuery right) {
		// The left entity gets ordinal 0 and the right gets 1. The clause takes its indexes from
		// these entities after they are built.
		DataQueryEntity e1 = entity(left.getQueryName(), SALES, columns(left, SALES), 0);
		DataQueryEntity e2 = entity(right.getQueryName(), REGIONS, columns(right, REGIONS), 1);
		Clause clause = new Clause();
		clause.setJoinType(type);
		clause.setLeftTableName(SALES); clause.setRightTableName(REGIONS);
		clause.setLefIndex(e1.getDataQueryEntityIndex()); clause.setRightIndex(e2.getDataQueryEntityIndex());
		// The column leaves carry no table prefix; doRelation adds the tables, giving
		// j3_sales.region = j3_regions.code in the generated SQL.
		clause.setClauseExpression(expr("=", expr("region"), expr("code")));
		JoinQuery join = new JoinQuery();
		join.setQueryList(Arrays.asList(left, right));
		return source(join, new ArrayList<Clause>(Arrays.asList(clause)), e1, e2);
	}

	/**
	 * With no inner expressions the node is a leaf, and oper holds the column name.
	 */
	static ClauseExpression expr(String oper, ClauseExpression... inner) {
		ClauseExpression e = new ClauseExpression();
		e.setOper(oper);
		e.setInner(new ArrayList<ClauseExpression>(Arrays.asList(inner)));
		return e;
	}

	@Test
	public void loadsAndPreviewsEachKindOfQuery() throws Exception {
		SQLQuery sales = sqlQuery("sales", null);
		List<MetaColumn> cols = columns(sales, SALES);
		// A limit of 2 keeps the first two rows in insert order. The 7 inserted into the double
		// column reads back as 7.0.
		assertEquals("region:String amount:Number sold:Date [north, 10.5, 2020-01-02][south, 7.0, 2020-02-03]",
				text(models.loadMetaAndData(source(sales, null, entity(sales.getQueryName(), SALES, cols, 0)), 2)));
		assertEquals(3, helper.previewData(sales, SALES, 3).getRows().size());
		// Only the first two columns are asked for, and the limit of 10 is above the four rows, so
		// every row comes back with region and amount only.
		assertEquals("region:String amount:Number [north, 10.5][south, 7.0][north, 3.0][east, 1.0]",
				text(helper.previewDataByColumns(sales, cols.subList(0, 2), 10)));

		// Regions comes from custom SQL here. Three sales match, and the assertion fixes that with
		// a limit of 1 the south sale is the one returned.
		DataSource joined = join(JoinTypeEnum.Inner, sqlQuery("sales", null), sqlQuery("regions", "select code, manager from " + REGIONS));
		assertEquals("region:String amount:Number sold:Date code:String manager:String [south, 7.0, 2020-02-03, south, bob]",
				text(models.loadMetaAndData(joined, 1)));
		// a query that fails is reported, not read as no rows
		SQLQuery broken = sqlQuery("broken", "select region from j3_no_such_table");
		// Any RuntimeException counts as the reported failure.
		try {
			models.loadMetaAndData(source(broken, null, entity("broken", "j3_no_such_table", cols.subList(0, 1), 0)), 2);
			fail("no error for a missing table");
		} catch (RuntimeException expected) {
		}

		for (String file : new String[] { "j3.xls", "j3.xlsx" }) {
			// Only j3.xlsx ends with x, so it gets XSSF and j3.xls gets HSSF.
			ExcelQuery xl = excelQuery(workbook(file.endsWith("x") ? new XSSFWorkbook() : new HSSFWorkbook()), file);
			// Rows 1 and 2 of workbook(): 1 × 1.5 and 2 × 1.5 on January 2 and February 2. The
			// empty column 2 yields no column.
			String expected = "region:String amount:Number sold:Date [north, 1.5, 2020-01-02][south, 3.0, 2020-02-02]";
			assertEquals(file, expected, text(helper.previewData(xl, "sales", 2)));
			DataSource ds = source(xl, null, entity(xl.getQueryName(), "sales", columns(xl, "sales"), 0));
			assertEquals(file, expected, text(models.loadMetaAndData(ds, 2)));
			// An unknown sheet gives null, not an empty result.
			assertNull("no such sheet", helper.previewData(xl, "nosheet", 2));
		}
		// an xls row of formulas alone keeps its own row
		HSSFWorkbook formulas = new HSSFWorkbook();
		Sheet sheet = formulas.createSheet("calc");
		sheet.createRow(0).createCell(0).setCellValue("n");
		sheet.createRow(1).createCell(0).setCellFormula("1+1");
		sheet.createRow(2).createCell(0).setCellValue(5);
		// evaluateAll stores the computed results in the formula cells before the file is written.
		formulas.getCreationHelper().createFormulaEvaluator().evaluateAll();
		ByteArrayOutputStream calc = new ByteArrayOutputStream();
		formulas.write(calc);
		// Below the header come the formula row and the value row, so the count is 2.
		assertEquals(2, helper.previewData(excelQuery(calc.toByteArray(), "calc.xls"), "calc", 10).getRows().size());

		EmbeddedQuery embedded = new EmbeddedQuery();
		embedded.setQueryName("emb");
		VSDataset set = new VSDataset();
		for (String[] c : new String[][] { { "k", "String" }, { "v", "Number" } }) {
			VSColumn column = new VSColumn();
			// Column numbers follow insertion order, 0 and 1.
			column.setName(c[0]); column.setColumnType(c[1]); column.setColumnNum(set.getColumns().size());
			set.getColumns().add(column);
		}
		for (int i = 0; i < 3; i++) {
			RowValue r = new RowValue();
			// This gives rows k0, k1 and k2 with values 0, 2 and 4, and the limit of 2 below keeps
			// k0 and k1.
			r.addDatas(new Object[] { "k" + i, i * 2.0 });
			set.getRows().add(r);
		}
		embedded.setDataset(set);
		// The entity's column list is empty, yet k:String v:Number comes back, so the columns come
		// from the dataset.
		assertEquals("k:String v:Number [k0, 0.0][k1, 2.0]", text(models.loadMetaAndData(
				source(embedded, null, entity(embedded.getQueryName(), "emb", new ArrayList<MetaColumn>(), 0)), 2)));

		FormatMeta twoPlaces = new FormatMeta();
		twoPlaces.setPrecision(2);
		// A precision of 2 on a Number gives two fixed decimals with grouping. An empty FormatMeta
		// on a DateTime gives the full date-time pattern.
		assertEquals("#,##0.00", helper.getFormatString(twoPlaces, DataTypeEnum.Number));
		assertEquals("yyyy-MM-dd HH:mm:ss", helper.getFormatString(new FormatMeta(), DataTypeEnum.DateTime));
		assertTrue("unknown query name", helper.getMetaColumns(Arrays.<DataQuery>asList(sales), "nope", SALES).isEmpty());
	}

	@Test
	public void buildsJoinSqlAndJoinsRowsInTheDatabaseOrInMemory() throws Exception {
		// Both queries read whole tables, and doRelation("") returns the single SELECT for the
		// left join.
		DataSource inDb = join(JoinTypeEnum.LeftJoin, sqlQuery("sales", null), sqlQuery("regions", null));
		assertEquals("select j3_sales.region, j3_sales.amount, j3_sales.sold, j3_regions.code, j3_regions.manager from j3_sales"
				+ " left join j3_regions on j3_sales.region = j3_regions.code", inDb.getConnection().getRelation().doRelation(""));
		String custom = "select code, manager from " + REGIONS;
		// Sorted pairs of sale region and manager: the left join keeps east with a null manager,
		// and north appears twice. Index 4 is the manager because the three sales columns come
		// first.
		List<String> expected = Arrays.asList("[east, null]", "[north, ann]", "[north, ann]", "[south, bob]");
		// The second source gives regions custom SQL, and it must yield the same pairs as the
		// first.
		for (DataSource ds : new DataSource[] { inDb, join(JoinTypeEnum.LeftJoin, sqlQuery("sales", null), sqlQuery("regions", custom)) }) {
			List<String> pairs = new ArrayList<String>();
			for (RowValue r : models.loadMetaAndData(ds, 10).getRows()) pairs.add("[" + r.getValueAt(0) + ", " + r.getValueAt(4) + "]");
			// Sorting makes the check independent of row order.
			Collections.sort(pairs);
			assertEquals(expected, pairs);
		}
		// Right join: the three sales in north and south match, and every region has a sale, so
		// the count is 3. The inner join also drops only east, giving 3. The full outer join would
		// give 4, but the limit of 2 cuts it.
		assertEquals(3, models.loadMetaAndData(join(JoinTypeEnum.RightJoin, sqlQuery("sales", null), sqlQuery("regions", custom)), 10).getRows().size());
		assertEquals(3, models.loadMetaAndData(join(JoinTypeEnum.Inner, sqlQuery("sales", null), sqlQuery("regions", custom)), 10).getRows().size());
		assertEquals(2, models.loadMetaAndData(join(JoinTypeEnum.Outer, sqlQuery("sales", null), sqlQuery("regions", custom)), 2).getRows().size());
		// a right side without rows keeps every left row, padded with nulls
		MetaAndRows unmatched = models.loadMetaAndData(join(JoinTypeEnum.LeftJoin, sqlQuery("sales", null), sqlQuery("regions", custom + " where 1=0")), 10);
		assertEquals(4, unmatched.getRows().size());
		assertNull(unmatched.getRows().get(0).getValueAt(4));
		// filters on one table of the join: a date compared by value, and a second condition
		DataExtractFilters filters = new DataExtractFilters();
		// Only the north sale on 2020-03-04 passes both filters. South on 2020-02-03 fails the
		// date, and east on 2020-04-05 fails the region.
		filters.setFilters(Arrays.asList(filter("sold", "大于", "2020-03-01"), filter("region", "等于", "north")));
		// The filters are set on inDb itself, so any later load of that source is filtered too.
		inDb.getConnection().setFilters(filters);
		assertEquals("region:String amount:Number sold:Date code:String manager:String [north, 3.0, 2020-03-04, north, ann]",
				text(models.loadMetaAndData(inDb, 10)));
	}

	static DataExtractFilter filter(String column, String oper, String value) {
		DataExtractFilter f = new DataExtractFilter();
		// Every filter targets SALES, and its right side is a constant holding the raw text.
		f.setTableName(SALES); f.setColumnName(column); f.setOper(oper); f.setRight(new ConstantCalculator(value));
		return f;
	}

	@Test
	public void readsTheLayoutOfXlsAndXlsxSheets() throws Exception {
		for (Workbook wb : new Workbook[] { new HSSFWorkbook(), new XSSFWorkbook() }) {
			// The name j3 has no extension, yet both formats are read from their bytes.
			List<ExcelSheet> sheets = helper.getExcelInfo(workbook(wb), "j3");
			assertEquals(Arrays.asList("sales", "flags"), Arrays.asList(sheets.get(0).getSheetName(), sheets.get(1).getSheetName()));
			StringBuilder fields = new StringBuilder();
			for (ExcelInputField f : sheets.get(0).getNormalTable().getExcelInputField())
				fields.append(f.getName()).append('@').append(f.getColumnIndex()).append(':').append(f.getType()).append(' ');
			// Index 2 is skipped, and sold keeps its column index 3.
			assertEquals("region@0:2 amount@1:1 sold@3:3 ", fields.toString());
			assertEquals("a header without a row below reads as text", 2,
					sheets.get(1).getNormalTable().getExcelInputField().get(0).getType());
		}
		// Bytes that are not a workbook yield null rather than an exception.
		assertNull("not a workbook", helper.getExcelInfo("plain text".getBytes(), "j3.xls"));
	}

	@Test
	public void typesColumnsAndRendersFormats() throws Exception {
		StringBuilder types = new StringBuilder();
		for (MetaColumn c : columns(sqlQuery("types", null), TYPES)) types.append(c.getRemoteName()).append(':').append(c.getRemoteType()).append(' ');
		// int maps to Integer, decimal to Number and varchar to String; both date and datetime map
		// to Date.
		assertEquals("n:Integer d:Number s:String dt:Date ts:Date ", types.toString());
		FormatMeta twoPlaces = new FormatMeta();
		twoPlaces.setPrecision(2);
		// Precision 2 groups thousands and pads to two decimals, so 1234.5 becomes 1,234.50.
		assertEquals("1,234.50", new NumberFormat(twoPlaces).format(1234.5));
		assertEquals("#,##0", helper.getFormatString(new FormatMeta(), DataTypeEnum.Integer));
		// The default for Double keeps up to ten optional decimals.
		assertEquals("#,##0.##########", helper.getFormatString(new FormatMeta(), DataTypeEnum.Double));
		FormatMeta day = new FormatMeta();
		day.setFormat("yyyy/MM/dd");
		assertEquals("yyyy/MM/dd", helper.getFormatString(day, DataTypeEnum.Date));
		// The date pattern is applied to Date values as well as numbers.
		assertEquals("2020/01/02", new NumberFormat(day).format(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02")));
		assertEquals("a string is left as it is", "abc", new NumberFormat(twoPlaces).format("abc"));
	}
}
