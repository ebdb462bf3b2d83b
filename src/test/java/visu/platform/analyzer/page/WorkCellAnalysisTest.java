/*
 * Builds a MariaDB sales table, saves a data source and model over it through the model services,
 * and waits until the data sync completes. It then runs single work cells through
 * IAnalyzerService.doAnalyzer and flattens each result with rows into one comparable string. The
 * helpers model, cell, measure and rows are package-visible, and ScreenCommandsTest builds its
 * cells and reads its responses with them.
 */
package visu.platform.analyzer.page;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import visu.platform.analyzer.ServerSupport;
import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.model.Clause;
import visu.platform.analyzer.model.ConnResourceMetaInfo;
import visu.platform.analyzer.model.DataConnection;
import visu.platform.analyzer.model.DataModel;
import visu.platform.analyzer.model.DataQuery;
import visu.platform.analyzer.model.DataQueryEntity;
import visu.platform.analyzer.model.DataQueryRelation;
import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.DataSourceModelsTest;
import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.RoleEnum;
import visu.platform.analyzer.model.query.SQLQuery;
import visu.platform.analyzer.model.service.IConnMetaInfoService;
import visu.platform.analyzer.model.service.IHelperService;
import visu.platform.analyzer.model.service.IModelService;
import visu.platform.analyzer.model.service.INotifyService;
import visu.platform.analyzer.model.support.MetaDataConvertUtils;
import visu.platform.analyzer.model.task.TaskStatus;
import visu.platform.analyzer.page.meta.Attribute;
import visu.platform.analyzer.page.meta.Measure;
import visu.platform.analyzer.page.meta.MeasureTypeEnum;
import visu.platform.analyzer.page.meta.QuickCalucatedItemEnum;
import visu.platform.analyzer.page.meta.SortByEnum;
import visu.platform.analyzer.page.meta.SortOrder;
import visu.platform.analyzer.page.meta.SortOrderEnum;
import visu.platform.analyzer.page.meta.VSWorkCell;
import visu.platform.analyzer.page.meta.VSWorkCellRunningPlugin;
import visu.platform.analyzer.page.meta.cal.ConstantCalculator;
import visu.platform.analyzer.page.meta.filter.DimensionFilter;
import visu.platform.analyzer.page.meta.filter.MeasureFilter;
import visu.platform.analyzer.page.meta.filter.MeasureOpEnum;
import visu.platform.analyzer.page.meta.filter.TopBottom;
import visu.platform.analyzer.page.meta.filter.TopBottomByField;
import visu.platform.analyzer.page.meta.filter.TopBottomEnum;
import visu.platform.analyzer.page.meta.filter.TopBottomSelectionEnum;
import visu.platform.analyzer.page.meta.quickcal.MovingQuickCalMeta;
import visu.platform.analyzer.page.meta.quickcal.QuickCalAggRule;
import visu.platform.analyzer.page.meta.quickcal.QuickCalRule;
import visu.platform.analyzer.page.meta.quickcal.TotalPercentQuickCalMeta;
import visu.platform.analyzer.page.meta.runningplugin.GrandConfig;
import visu.platform.analyzer.page.response.VSCell;
import visu.platform.analyzer.page.response.VSDataResult;
import visu.platform.analyzer.page.response.VSResponse;
import visu.platform.analyzer.page.response.base.IMember;
import visu.platform.analyzer.page.response.base.IPosition;
import visu.platform.analyzer.page.service.IAnalyzerService;
import visu.platform.base.entity.DatabaseMetaInfo;

/**
 * A work cell over a model becomes MDX, runs as SQL on the model's warehouse table and
 * returns axes and cells. Sales: north n1 1, n2 2; south s1 4+8; east e1 16 (total 31); the
 * string column note, null on south's 8, gives the cube its count measure (the last Count one).
 */
public class WorkCellAnalysisTest {
	/**
	 * The host, port and database named here are repeated field by field in model's
	 * DatabaseMetaInfo, so sql() and the model read the same table.
	 */
	static final String URL = "jdbc:mariadb://127.0.0.1:3306/test", TABLE = "j9_cell_sales";
	static String ds;

	@BeforeClass
	public static void setUp() throws Exception {
		// A calculated measure equal to twice amount, appended to this model only.
		// totalsAndQuickCalculations reads it as [dbl].
		LogicColumn dbl = DataSourceModelsTest.calculated("[dbl]", "[amount] * 2");
		dbl.setName("dbl"); dbl.setRole(RoleEnum.Measure);
		ds = model("j9", TABLE, dbl);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		CubeNavigationTest.deleteModel(ds, TABLE);
	}

	static void sql(String... statements) throws Exception {
		// Try-with-resources closes the statement and the connection even if a statement throws.
		// Statements run in the given order, and the first failure stops the rest.
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement s = c.createStatement()) {
			for (String st : statements) s.execute(st);
		}
	}

	/** Makes the sales table, saves a model over it as a caller does and syncs it to the warehouse. */
	static String model(String name, String table, LogicColumn... calculated) throws Exception {
		// Dropping first makes the setup rerunnable. The two s1 rows are why city s1 shows a
		// single row of 12.
		sql("drop table if exists " + table, "create table " + table + " (region varchar(20), city varchar(20), amount double, note varchar(20))",
				"insert into " + table + " values ('north','n1',1,'a'),('north','n2',2,'a'),('south','s1',4,'a'),('south','s1',8,null),('east','e1',16,'a')");
		DatabaseMetaInfo db = new DatabaseMetaInfo();
		db.setName(name); db.setDbType("MARIADB"); db.setConnectType("Native"); db.setHostName("127.0.0.1");
		db.setPort("3306"); db.setDbName("test"); db.setUserName("root"); db.setPassword("");
		ConnResourceMetaInfo resource = new ConnResourceMetaInfo();
		resource.setName(name + " maria"); resource.setType("DB"); resource.setResource(db);
		SQLQuery query = new SQLQuery();
		query.setQueryName(name);
		// The id returned by saveOrUpdateResourceMeta ties the query to this connection, and
		// getMetaColumns then reads the columns of the table just created.
		query.setDbMetaId(ServerSupport.service(IConnMetaInfoService.class, "iConnMetaInfoService").saveOrUpdateResourceMeta(resource));
		List<MetaColumn> columns = ServerSupport.service(IHelperService.class, "iHelperService")
				.getMetaColumns(Arrays.<DataQuery>asList(query), query.getQueryName(), table);
		DataQueryEntity entity = new DataQueryEntity();
		entity.setName(query.getQueryName()); entity.setTable(table); entity.setColumns(columns);
		DataQueryRelation relation = new DataQueryRelation();
		relation.setEntities(new ArrayList<DataQueryEntity>(Arrays.asList(entity)));
		// One entity and an empty clause list: the model joins nothing.
		relation.setClauses(new ArrayList<Clause>());
		DataConnection connection = new DataConnection();
		connection.setQuery(query);
		connection.setRelation(relation);
		DataModel model = new DataModel();
		List<LogicColumn> logicColumns = MetaDataConvertUtils.generateLogicColumns(columns);
		// Unique names such as "[amount]" are what cell formulas and the calculated "[amount] * 2"
		// refer to.
		for (LogicColumn c : logicColumns) c.setUniqueName("[" + c.getName() + "]");
		// The varargs may be empty, as in ScreenCommandsTest, and then only the table's own
		// columns form the model.
		logicColumns.addAll(Arrays.asList(calculated));
		model.setLogicColumns(logicColumns);
		DataSource d = new DataSource();
		d.setCaption(name + " sales"); d.setConnection(connection); d.setModel(model);
		String id = ServerSupport.service(IModelService.class, "iModelService").saveOrUpdateDataSource(d);
		INotifyService notify = ServerSupport.service(INotifyService.class, "iNotifyService");
		notify.notifyDataSync(id, true);
		// Stops at COMPLETE or after 600 polls of 100 ms (60 s), and then returns the id either
		// way.
		for (int i = 0; i < 600 && notify.getDataFirstSyncStatus(id) != TaskStatus.COMPLETE; i++) Thread.sleep(100);
		return id;
	}

	static Attribute attr(String formula) {
		Attribute a = new Attribute();
		a.setFormula(formula);
		return a;
	}

	static Measure measure(String id, String formula, AggreationEnum agg) {
		Measure m = new Measure();
		// Every measure built here is of type Value, and the aggregation decides the column
		// caption, for example "Sum(amount)".
		m.setId(id); m.setFormula(formula); m.setAggreation(agg); m.setType(MeasureTypeEnum.Value);
		return m;
	}

	/** A cell of Sum(amount) by the given row attributes. */
	static VSWorkCell cell(String dsId, String id, String... rows) {
		VSWorkCell cell = new VSWorkCell();
		cell.setRuntimeId("rt-" + id); cell.setCellID(id); cell.setMainDatasourceId(dsId);
		for (String r : rows) cell.getRowAttributes().add(attr(r));
		cell.getColumnMeasures().add(measure("m1", "[amount]", AggreationEnum.Sum));
		return cell;
	}

	/** Rows as "caption/caption:value,value;" in row-axis order. */
	static String rows(VSDataResult result) {
		StringBuilder b = new StringBuilder();
		List<IPosition> positions = result.getRowAxis().getPositions();
		for (int i = 0; i < positions.size(); i++) {
			// Each member caption is followed by '/', and then the last '/' becomes ':'. For
			// example, members south and s1 give "south/s1:".
			for (IMember m : positions.get(i).getMembers()) b.append(m.getCaption()).append('/');
			// This needs at least one member per position. With none, it overwrites the previous
			// ';', or throws on an empty builder.
			b.setCharAt(b.length() - 1, ':');
			// Row data is read by the same index as the row-axis position. Values are
			// comma-separated, and the last comma becomes ';', so "16.0,1," ends as "16.0,1;".
			for (VSCell c : result.getRowDatas().get(i).getRowCell()) b.append(c.getValue()).append(',');
			b.setCharAt(b.length() - 1, ';');
		}
		return b.toString();
	}

	static String analyse(VSWorkCell cell) throws Exception {
		return rows(ServerSupport.service(IAnalyzerService.class, "iAnalyzerService").doAnalyzer(cell, null).getResult());
	}

	@Test
	public void analysesACellOverAModel() throws Exception {
		// No filters and one row attribute, so one row per region and one column position for the
		// single measure.
		VSResponse r = ServerSupport.service(IAnalyzerService.class, "iAnalyzerService").doAnalyzer(cell(ds, "c1", "[region]"), null);
		assertEquals("rt-c1", r.getCellRuntimeId());
		assertEquals("Sum(amount)", r.getResult().getColumnAxis().getPositions().get(0).getMembers().get(0).getCaption());
		assertEquals("east:16.0;north:3.0;south:12.0;", rows(r.getResult()));
		// a tuple whose rows have a null in the counted column still has rows, so it stays
		assertEquals("east/16:16.0;north/1:1.0;north/2:2.0;south/4:4.0;south/8:8.0;", analyse(cell(ds, "c1b", "[region]", "[amount]")));
	}

	/** Filters on members and on measures, sorting by a measure and top/bottom each take their MDX form. */
	@Test
	public void filtersSortsAndTopBottom() throws Exception {
		VSWorkCell members = cell(ds, "c2", "[region]");
		DimensionFilter inList = new DimensionFilter("[region]", "[region].[north]");
		inList.addPredicate("[region].[east]");
		members.addFilter(inList);
		// North and east pass the member filter, and south is dropped.
		assertEquals("east:16.0;north:3.0;", analyse(members));

		VSWorkCell measured = cell(ds, "c3", "[region]");
		MeasureFilter over5 = new MeasureFilter();
		over5.setId("over5"); over5.setFormula("[amount]"); over5.setAggreation(AggreationEnum.Sum);
		over5.setOperEnum(MeasureOpEnum.GREATER_THAN); over5.setD1(new ConstantCalculator(5));
		measured.addFilter(over5);
		// Sum > 5 keeps east 16 and south 12, and drops north 3.
		assertEquals("east:16.0;south:12.0;", analyse(measured));

		VSWorkCell sorted = cell(ds, "c4", "[region]");
		SortOrder desc = new SortOrder();
		desc.setSortOrder(SortOrderEnum.DESC); desc.setSortBy(SortByEnum.Field); desc.setFieldName("[amount]"); desc.setFieldAggRule(AggreationEnum.Sum);
		sorted.getRowAttributes().get(0).setSortOrder(desc);
		// Sorted by Sum(amount) descending: 16, 12, 3.
		assertEquals("east:16.0;south:12.0;north:3.0;", analyse(sorted));

		// Every TopBottomEnum constant but NONE is checked. Any constant other than TOP is
		// expected to give the bottom two, so a new constant must fit that expectation.
		for (TopBottomEnum type : TopBottomEnum.values()) {
			if (type == TopBottomEnum.NONE) continue;
			VSWorkCell ranked = cell(ds, "c5", "[region]");
			TopBottomByField byField = new TopBottomByField();
			byField.setFormula("[amount]"); byField.setAggEnum(AggreationEnum.Sum); byField.setType(type);
			byField.setCount(new ConstantCalculator(2));
			TopBottom topBottom = new TopBottom();
			topBottom.setSelectionEnum(TopBottomSelectionEnum.Field); topBottom.setByField(byField);
			DimensionFilter top = new DimensionFilter();
			top.setId("[region]"); top.setFormula("[region]"); top.setTopBottom(topBottom);
			ranked.addFilter(top);
			// The two kept regions still print in region order, not rank order: TOP keeps east 16
			// and south 12, and the others keep north 3 and south 12.
			assertEquals(type.name(), type == TopBottomEnum.TOP ? "east:16.0;south:12.0;" : "north:3.0;south:12.0;", analyse(ranked));
		}

		// other aggregations of a column name measures "Agg(column)"; a column attribute crosses the rows
		VSWorkCell crossed = cell(ds, "c6", "[region]");
		crossed.getColumnMeasures().set(0, measure("m1", "[amount]", AggreationEnum.Avg));
		crossed.getColumnMeasures().add(measure("m2", "[city]", AggreationEnum.DisCount));
		crossed.getColumnAttributes().add(attr("[city]"));
		// Two measures for each of four cities (e1, n1, n2, s1) give eight values per row, null
		// where a region has no such city. South's Avg over 4 and 8 is 6.0, and each present city
		// counts one distinct city.
		assertEquals("east:16.0,1,null,null,null,null,null,null;north:null,null,1.0,1,2.0,1,null,null;south:null,null,null,null,null,null,6.0,1;",
				analyse(crossed));
	}

	/**
	 * Subtotals and the grand total get their output positions; a total-percent quick calculation
	 * divides by the column total, a moving average over the member before; a calculated column is a measure.
	 */
	@Test
	public void totalsAndQuickCalculations() throws Exception {
		VSWorkCell totals = cell(ds, "c7", "[region]", "[city]");
		GrandConfig grand = new GrandConfig();
		grand.setShowRowGrandTotal(true); grand.setShowSubTotal(true);
		grand.setRowGrandRule(GrandEnum.Sum); grand.setColumnGrandRule(GrandEnum.Sum); grand.setSubTotalGrandRule(GrandEnum.Sum);
		totals.setPlugins(new ArrayList<VSWorkCellRunningPlugin>(Arrays.asList(grand)));
		String out = analyse(totals);
		// Each region's subtotal follows its cities. startsWith leaves out the grand-total row,
		// whose caption is not checked.
		assertTrue(out, out.startsWith("east/e1:16.0;east/小计:16.0;north/n1:1.0;north/n2:2.0;north/小计:3.0;south/s1:12.0;south/小计:12.0;"));
		// The grand total sums all regions: 16+3+12=31.
		assertTrue(out, out.endsWith(":31.0;"));

		VSWorkCell percent = cell(ds, "c8", "[region]");
		Measure share = measure("m2", "[amount]", AggreationEnum.Sum);
		TotalPercentQuickCalMeta meta = new TotalPercentQuickCalMeta();
		meta.setQuickRule(QuickCalRule.TableDown);
		share.setQuickType(QuickCalucatedItemEnum.TotalPercent); share.setQuickMeta(meta);
		percent.getColumnMeasures().add(share);
		// Each region's sum divided by the column total 31. The expected text uses Java's own
		// double formatting of 16/31.0 and so on, so the service must give the same doubles.
		assertEquals("east:16.0," + 16 / 31.0 + ";north:3.0," + 3 / 31.0 + ";south:12.0," + 12 / 31.0 + ";", analyse(percent));

		VSWorkCell moving = cell(ds, "c9", "[region]");
		Measure average = measure("m2", "[amount]", AggreationEnum.Sum);
		MovingQuickCalMeta window = new MovingQuickCalMeta();
		window.setQuickRule(QuickCalRule.TableDown); window.setAggRule(QuickCalAggRule.Average); window.setBefore(1);
		average.setQuickType(QuickCalucatedItemEnum.MovingAverage); average.setQuickMeta(window);
		moving.getColumnMeasures().add(average);
		moving.getColumnMeasures().add(measure("m3", "[dbl]", AggreationEnum.Sum));
		// A window of the member before and the member itself, down the table: east 16/1=16, north
		// (16+3)/2=9.5, south (3+12)/2=7.5. [dbl] sums to 32, 6 and 24.
		assertEquals("east:16.0,16.0,32.0;north:3.0,9.5,6.0;south:12.0,7.5,24.0;", analyse(moving));
	}
}
