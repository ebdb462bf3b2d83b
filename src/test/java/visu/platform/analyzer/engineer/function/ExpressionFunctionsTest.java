/*
 * Checks the expression engine against a live MariaDB table. The class setup creates a two-row
 * sales table, saves a connection resource and a data source model over it through the services,
 * and loads that model's cube, which all tests share through static fields. One test reads the
 * function list and the service's validation messages. The other two build rows by hand and run
 * expressions through the same parse, validate, compile and evaluate path a virtual column takes.
 * Teardown re-saves the model and the resource with their delete flags set, then drops the model's
 * table and the source table.
 */
package visu.platform.analyzer.engineer.function;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import visu.platform.analyzer.ServerSupport;
import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.ValidatorImpl;
import visu.platform.analyzer.engineer.base.calc.impl.BasicExpCompiler;
import visu.platform.analyzer.engineer.parser.MdxParserValidatorImpl;
import visu.platform.analyzer.engineer.rolap.RolapDataCube;
import visu.platform.analyzer.engineer.rolap.RolapDataCubeLoader;
import visu.platform.analyzer.engineer.rolap.dialect.DialectFactory;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunctionEnum;
import visu.platform.analyzer.engineer.rolap.evaluator.PararmterListEvaluator;
import visu.platform.analyzer.model.ConnResourceMetaInfo;
import visu.platform.analyzer.model.DataConnection;
import visu.platform.analyzer.model.DataModel;
import visu.platform.analyzer.model.DataQuery;
import visu.platform.analyzer.model.DataQueryEntity;
import visu.platform.analyzer.model.DataQueryRelation;
import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.query.SQLQuery;
import visu.platform.analyzer.model.service.IConnMetaInfoService;
import visu.platform.analyzer.model.service.IHelperService;
import visu.platform.analyzer.model.service.IModelService;
import visu.platform.analyzer.model.support.DSTableNameSupport;
import visu.platform.analyzer.model.support.MetaDataConvertUtils;
import visu.platform.analyzer.page.response.VSFunInfo;
import visu.platform.analyzer.page.service.IFunService;
import visu.platform.base.entity.DatabaseMetaInfo;

/** The function list, and expressions over a model's columns validated, resolved and evaluated. */
public class ExpressionFunctionsTest {
	/**
	 * The source table has a fixed name, so setup drops any table an earlier run left and always
	 * starts from the same two rows.
	 */
	private static final String URL = "jdbc:mariadb://127.0.0.1:3306/test", TABLE = "j8_fun_sales";
	private static String dsId;
	private static DataSource ds;
	private static ConnResourceMetaInfo resource;
	/**
	 * Loaded once the model is saved: row() reads bit positions from it and eval() resolves
	 * columns against it, so both depend on saveModel having run.
	 */
	private static DataCube cube;

	@BeforeClass
	public static void saveModel() throws Exception {
		// The second row has a null amount; the columns are a string, a number and a date.
		sql("drop table if exists " + TABLE, "create table " + TABLE + " (region varchar(20), amount double, sold date)",
				"insert into " + TABLE + " values ('north', 10.5, '2020-01-02'), ('south', null, '2020-02-03')");
		DatabaseMetaInfo db = new DatabaseMetaInfo();
		db.setName("j8"); db.setDbType("MARIADB"); db.setConnectType("Native"); db.setHostName("127.0.0.1");
		db.setPort("3306"); db.setDbName("test"); db.setUserName("root"); db.setPassword("");
		resource = new ConnResourceMetaInfo();
		resource.setName("j8 maria"); resource.setType("DB"); resource.setResource(db);
		SQLQuery query = new SQLQuery();
		query.setQueryName("sales");
		// The saved resource's id becomes the query's connection and is copied back onto resource,
		// so teardown re-saves the same record.
		query.setDbMetaId(ServerSupport.service(IConnMetaInfoService.class, "iConnMetaInfoService")
				.saveOrUpdateResourceMeta(resource));
		resource.setId(query.getDbMetaId());
		query.setCustomSQL("select region, amount, sold from " + TABLE);
		// Column metadata is read for TABLE through the query's resource; the same MetaColumns
		// become the entity's columns and the model's logic columns.
		List<MetaColumn> columns = ServerSupport.service(IHelperService.class, "iHelperService")
				.getMetaColumns(Collections.<DataQuery>singletonList(query), query.getQueryName(), TABLE);
		DataQueryEntity entity = new DataQueryEntity();
		entity.setName(query.getQueryName()); entity.setTable(TABLE); entity.setColumns(columns);
		DataQueryRelation relation = new DataQueryRelation();
		relation.setEntities(Collections.singletonList(entity));
		DataConnection connection = new DataConnection();
		connection.setQuery(query); connection.setRelation(relation);
		DataModel model = new DataModel();
		model.setLogicColumns(MetaDataConvertUtils.generateLogicColumns(columns));
		// Unique names become the bracketed caption, e.g. [amount], which is the form the
		// expressions and row() use to address columns.
		for (LogicColumn c : model.getLogicColumns()) {
			c.setUniqueName("[" + c.getCaption() + "]");
		}
		ds = new DataSource();
		ds.setCaption("j8 sales"); ds.setConnection(connection); ds.setModel(model);
		// The returned id is set on ds, so teardown re-saves this same data source with its delete
		// flag.
		dsId = ServerSupport.service(IModelService.class, "iModelService").saveOrUpdateDataSource(ds);
		ds.setId(dsId);
		cube = RolapDataCubeLoader.getInstance().loadDataCube(dsId);
	}

	@AfterClass
	public static void dropTables() throws Exception {
		// This runs only when the model was saved; its table name is derived from the model id and
		// TABLE.
		if (dsId != null) {
			ds.setDeleteFlag(true);
			ServerSupport.service(IModelService.class, "iModelService").saveOrUpdateDataSource(ds);
			sql("drop table if exists " + DSTableNameSupport.getTableName(dsId, TABLE));
		}
		resource.setDeleteFlag(true);
		ServerSupport.service(IConnMetaInfoService.class, "iConnMetaInfoService").saveOrUpdateResourceMeta(resource);
		sql("drop table if exists " + TABLE);
	}

	/**
	 * Opens a new connection for each call and runs the statements in order; the first one that
	 * fails throws and skips the rest.
	 */
	private static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement s = c.createStatement()) {
			for (String statement : statements) {
				s.execute(statement);
			}
		}
	}

	@Test
	public void listsFunctionsAndValidatesExpressionsOverAModel() throws Exception {
		IFunService funs = ServerSupport.service(IFunService.class, "iFunService");
		Map<String, VSFunInfo> byName = new HashMap<String, VSFunInfo>();
		for (VSFunInfo info : funs.getExpressList()) {
			// put returns the earlier entry for the same name, so a function listed twice fails
			// here.
			assertNull("listed twice: " + info.getName(), byName.put(info.getName(), info));
			assertNotNull("no description: " + info.getName(), info.getDescription());
		}
		// The description prefix and category text are compared as the service returns them, along
		// with Len's first signature.
		assertTrue(byName.get("Sum").getDescription().startsWith("返回表达式中所有值的总计"));
		assertEquals("聚合函数", byName.get("Sum").getFunCategory());
		assertEquals("Len(<String>)", byName.get("Len").getSigs()[0]);
		assertTrue(byName.keySet().containsAll(java.util.Arrays.asList("IIf", "Case", "IsEmpty", "Upper", "Year", "Power")));
		// operators and parentheses are no functions of the list
		assertFalse(byName.containsKey("+") || byName.containsKey("AND") || byName.containsKey("()"));

		// A valid expression gives null; this one mixes IIf, Upper, Str and Year with || over the
		// model's columns.
		assertNull(funs.validateExpress("IIf([amount] > 10, [region], Upper([region])) || Str(Year([sold]))", dsId));
		// An invalid call gives a message naming the signature built from its argument types; here
		// that is a numeric argument to Upper.
		assertTrue(funs.validateExpress("Upper([amount])", dsId).contains("Upper(<Numeric>)"));
		// An unknown column name appears in the message.
		assertTrue(funs.validateExpress("[nosuch] * 2", dsId).contains("nosuch"));
		// An incomplete expression gives a message, whatever its text.
		assertNotNull(funs.validateExpress("[amount] +", dsId));
	}

	@Test
	public void resolvesEachSyntaxByArgumentTypes() throws Exception {
		Date sold = new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2020-03-01");
		// Row values: amount 4.5, region "ab", sold 2020-03-01.
		Map<Integer, Object> row = row(4.5, "ab", sold);
		// function
		assertEquals(2, eval("Len([region])", row));
		assertEquals("AB", eval("Upper([region])", row));
		// infix: + is addition over numbers, concatenation once a string takes part; - takes days off a date
		assertEquals(6.5, eval("[amount] + 2", row));
		assertEquals("ab1", eval("[region] + 1", row));
		// 2020-03-01 minus one day is 2020-02-29 in this leap year, and minus two days is
		// 2020-02-28.
		assertEquals("2020-02-28", new java.text.SimpleDateFormat("yyyy-MM-dd").format(eval("[sold] - 2", row)));
		// 'ab' > 'aa' holds, and 4.5 >= 4.5 holds.
		assertEquals(true, eval("[region] > 'aa' AND [amount] >= 4.5", row));
		// DateDiff in years counts the year boundaries crossed
		assertEquals(1.0, eval("DateDiff('yyyy', [sold], CDate('2019-12-31', 'yyyy-MM-dd'))", row));
		// and in weeks, whole weeks
		assertEquals(1.0, eval("DateDiff('w', CDate('2020-03-09', 'yyyy-MM-dd'), [sold])", row));
		// The dialect's SQL for DATEDIFF in weeks gets the same dates in the same order.
		// 2020-03-09 back to 2020-03-01 is eight days, one whole week, so both the engine and the
		// database must give 1.
		String weeks = DialectFactory.buildDialect().getFunctions().get(SQLFunctionEnum.DATEDIFF)
				.render(java.util.Arrays.asList("'w'", "date '2020-03-09'", "date '2020-03-01'"));
		// Rendering needs no database, so executing the SQL here checks that it agrees with the
		// in-memory result.
		try (Connection c = DriverManager.getConnection(URL, "root", ""); java.sql.ResultSet rs = c.createStatement().executeQuery("select " + weeks)) {
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
		}
		// prefix
		assertEquals(-4.5, eval("-[amount]", row));
		// 4.5 > 1 holds, and NOT turns it false.
		assertEquals(false, eval("NOT [amount] > 1", row));
		// a null operand of + gives the other one
		assertEquals(2.0, eval("[amount] + 2", row(null, null, null)));
		// unknown function, wrong arity, no signature for the argument types
		assertError("Unknown function 'Foo'", "Foo([amount])");
		// The message quotes the signature built from the call, so a second string argument shows
		// as <String>, <String>.
		assertError("No function matches signature 'Len(<String>, <String>)'", "Len([region], 'x')");
		// Sum has no two-argument signature, so the extra literal leaves no match.
		assertError("No function matches signature 'Sum(<Numeric>, <Numeric>)'", "Sum([amount], 1)");
		// Only the message prefix is checked for NOT over a string.
		assertError("No function matches signature", "NOT [region]");
	}

	@Test
	public void aggregatesSkipNulls() throws Exception {
		// b is all nulls; a and c have amounts 10 and 4 and the same region "x".
		Map<Integer, Object> a = row(10.0, "x", null), b = row(null, null, null), c = row(4.0, "x", null);
		// Null amounts are skipped: the sum is 10 + 4 = 14 and the average is 14 / 2 = 7 rather
		// than 14 / 3.
		assertEquals(14.0, eval("Sum([amount])", a, b, c));
		assertEquals(7.0, eval("Avg([amount])", a, b, c));
		// Two non-null amounts are counted; both regions are "x", so DisCount gives one distinct
		// value.
		assertEquals(2.0, eval("Count([amount])", a, b, c));
		assertEquals(1, eval("DisCount([region])", a, b, c));
		// The null row comes first, so Max and Min must not start from its value.
		assertEquals(10.0, eval("Max([amount])", b, a, c));
		assertEquals(4.0, eval("Min([amount])", b, a, c));
		// only nulls: the null marker, no count
		assertTrue(FunUtil.isNull(eval("Sum([amount])", b, b)));
		assertTrue(FunUtil.isNull(eval("Avg([amount])", b)));
		// Over nulls only, Count gives 0.0 rather than the null marker that Sum and Avg give.
		assertEquals(0.0, eval("Count([amount])", b));
		// each row weighs its group size
		a.put(Integer.MIN_VALUE, 3.0);
		// With 3.0 under key Integer.MIN_VALUE, a counts three times: 10 * 3 + 4 = 34.
		assertEquals(34.0, eval("Sum([amount])", a, c));
	}

	/** One row of the model's columns, keyed by bit position as the engine reads it; null as the engine's null. */
	private static Map<Integer, Object> row(Double amount, String region, Date sold) {
		Map<Integer, Object> row = new HashMap<Integer, Object>();
		Object[] values = { amount, region, sold };
		String[] names = { "[amount]", "[region]", "[sold]" };
		for (int i = 0; i < names.length; i++) {
			// Each value is keyed by the bit position the cube gives its column; a name missing
			// from the column map makes get return null and getBitPosition throw. A null value
			// becomes FunUtil.nullValue, the marker isNull checks.
			row.put(((RolapDataCube) cube).getColumnMap().get(names[i]).getBitPosition(),
					values[i] == null ? FunUtil.nullValue : values[i]);
		}
		return row;
	}

	/** Parses, resolves against the model's cube and evaluates over the rows, as a virtual column is. */
	@SafeVarargs
	private static Object eval(String expr, Map<Integer, Object>... rows) {
		// A new validator is made for each call, over the shared cube and the global function
		// table.
		ValidatorImpl validator = new ValidatorImpl(cube, GlobalFunTable.instance(), true);
		PararmterListEvaluator evaluator = new PararmterListEvaluator();
		List<Map<Integer, Object>> list = new ArrayList<Map<Integer, Object>>(java.util.Arrays.asList(rows));
		// The first row is the current row that column references read, and all rows form the list
		// aggregates run over, so at least one row must be passed or rows[0] throws.
		evaluator.setParameters(rows[0]);
		evaluator.setParameterList(list);
		// Any stage of this chain may throw; assertError depends on those errors being
		// RuntimeExceptions.
		return new BasicExpCompiler(validator).compile(validator.validate(
				new MdxParserValidatorImpl().parseExpression(expr, true, GlobalFunTable.instance()), false)).evaluate(evaluator);
	}

	private static void assertError(String message, String expr) {
		try {
			// Uses one ordinary row, so only the expression can cause the error.
			eval(expr, row(1.0, "a", null));
			// fail throws AssertionError, which is not a RuntimeException, so the catch below does
			// not swallow it.
			fail("no error for " + expr);
		} catch (RuntimeException e) {
			// The expected text only has to appear somewhere in the message; the full message is
			// the assertion's text on failure.
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}
}
