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
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.query.SQLQuery;
import visu.platform.analyzer.model.service.IConnMetaInfoService;
import visu.platform.analyzer.model.service.IHelperService;
import visu.platform.analyzer.model.service.IModelService;
import visu.platform.analyzer.model.support.MetaDataConvertUtils;
import visu.platform.analyzer.page.meta.Attribute;
import visu.platform.analyzer.page.meta.Measure;
import visu.platform.analyzer.page.meta.MeasureTypeEnum;
import visu.platform.analyzer.page.meta.VSWorkCell;
import visu.platform.analyzer.page.response.VSResponse;
import visu.platform.analyzer.page.service.IAnalyzerService;
import visu.platform.base.entity.DatabaseMetaInfo;

/** Job 9: a work cell over a model becomes MDX, runs as SQL on the model's data and returns axes and cells. */
public class WorkCellAnalysisTest {
	static final String URL = "jdbc:mariadb://127.0.0.1:3306/test", TABLE = "j9_cell_sales";
	static String ds;

	@BeforeClass
	public static void setUp() throws Exception {
		sql("drop table if exists " + TABLE, "create table " + TABLE + " (region varchar(20), city varchar(20), amount double)",
				"insert into " + TABLE + " values ('north','n1',1),('north','n2',2),('south','s1',4),('south','s1',8),('east','e1',16)");
		ds = saveModel("j9", TABLE);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		sql("drop table if exists " + TABLE);
	}

	static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement s = c.createStatement()) {
			for (String st : statements) s.execute(st);
		}
	}

	static String saveModel(String name, String table) throws Exception {
		DatabaseMetaInfo db = new DatabaseMetaInfo();
		db.setName(name); db.setDbType("MARIADB"); db.setConnectType("Native"); db.setHostName("127.0.0.1");
		db.setPort("3306"); db.setDbName("test"); db.setUserName("root"); db.setPassword("");
		ConnResourceMetaInfo resource = new ConnResourceMetaInfo();
		resource.setName(name + " maria"); resource.setType("DB"); resource.setResource(db);
		SQLQuery query = new SQLQuery();
		query.setQueryName(name);
		query.setDbMetaId(ServerSupport.service(IConnMetaInfoService.class, "iConnMetaInfoService").saveOrUpdateResourceMeta(resource));
		List<MetaColumn> columns = ServerSupport.service(IHelperService.class, "iHelperService")
				.getMetaColumns(Arrays.<DataQuery>asList(query), query.getQueryName(), table);
		DataQueryEntity entity = new DataQueryEntity();
		entity.setName(query.getQueryName()); entity.setTable(table); entity.setColumns(columns);
		DataQueryRelation relation = new DataQueryRelation();
		relation.setEntities(new ArrayList<DataQueryEntity>(Arrays.asList(entity)));
		relation.setClauses(new ArrayList<Clause>());
		DataConnection connection = new DataConnection();
		connection.setQuery(query);
		connection.setRelation(relation);
		DataModel model = new DataModel();
		List<LogicColumn> lcs = MetaDataConvertUtils.generateLogicColumns(columns);
		for (LogicColumn c : lcs) c.setUniqueName("[" + c.getName() + "]");
		for (LogicColumn c : lcs) System.out.println("LC " + c.getUniqueName() + " " + c.getName() + " " + c.getRole());
		model.setLogicColumns(lcs);
		DataSource d = new DataSource();
		d.setCaption(name + " sales");
		d.setConnection(connection);
		d.setModel(model);
		String id = ServerSupport.service(IModelService.class, "iModelService").saveOrUpdateDataSource(d);
		visu.platform.analyzer.model.service.INotifyService notify = ServerSupport.service(visu.platform.analyzer.model.service.INotifyService.class, "iNotifyService");
		notify.notifyDataSync(id, true);
		for (int i = 0; i < 600 && notify.getDataFirstSyncStatus(id) != visu.platform.analyzer.model.task.TaskStatus.COMPLETE; i++) Thread.sleep(100);
		return id;
	}

	static Attribute attr(String formula) {
		Attribute a = new Attribute();
		a.setFormula(formula);
		return a;
	}

	static Measure measure(String id, String formula, AggreationEnum agg) {
		Measure m = new Measure();
		m.setId(id); m.setFormula(formula); m.setAggreation(agg); m.setType(MeasureTypeEnum.Value);
		return m;
	}

	static VSWorkCell cell(String... rows) {
		VSWorkCell cell = new VSWorkCell();
		cell.setRuntimeId("r1"); cell.setCellID("c1"); cell.setMainDatasourceId(ds);
		for (String r : rows) cell.getRowAttributes().add(attr(r));
		cell.getColumnMeasures().add(measure("m1", "[amount]", AggreationEnum.Sum));
		return cell;
	}

	static String run(String label, VSWorkCell cell) {
		try {
			String r = ServerSupport.service(IAnalyzerService.class, "iAnalyzerService").doAnalyzer(cell, null).getResult().toString();
			System.out.println("RESULT " + label + "\n" + r);
			return r;
		} catch (Throwable t) {
			System.out.println("RESULT " + label + " FAILED");
			t.printStackTrace(System.out);
			return null;
		}
	}

	@Test
	public void explore() throws Exception {
		IAnalyzerService an = ServerSupport.service(IAnalyzerService.class, "iAnalyzerService");
		an.getDataCube(ds);
		for (String mdx : new String[] {"select {[Measures].[amount], [Measures].[Max(amount)]} on columns, {[region].[region].members} on rows from CUBE" + ds,
				"with member [Measures].[x] as '[Measures].[amount] * 2' select {[Measures].[x]} on 0, CrossJoin({[region].[north]}, {[city].[city].members}) on 1 from CUBE" + ds,
				"select {[Measures].[amount]} on columns, Filter({[region].[region].members}, [Measures].[amount] > 5) on rows from CUBE" + ds,
				"selec {[Measures].[amount]} on columns from CUBE" + ds, "select {[Measures].[nothere]} on columns from CUBE" + ds}) {
			try {
				VSResponse r = an.doAnalyzerByMdx(mdx);
				System.out.println("MDXRESULT " + mdx + "\n" + r.getResult() + " / " + r);
			} catch (Throwable t) {
				System.out.println("MDXRESULT " + mdx + " FAILED " + t);
				t.printStackTrace(System.out);
			}
		}
		run("A", cell("[region]"));
		VSWorkCell b = cell("[region]", "[city]");
		visu.platform.analyzer.page.meta.runningplugin.GrandConfig g = new visu.platform.analyzer.page.meta.runningplugin.GrandConfig();
		g.setShowRowGrandTotal(true); g.setShowSubTotal(true); g.setShowColumnGrandTotal(true);
		g.setRowGrandRule(visu.platform.analyzer.model.GrandEnum.Sum); g.setColumnGrandRule(visu.platform.analyzer.model.GrandEnum.Sum); g.setSubTotalGrandRule(visu.platform.analyzer.model.GrandEnum.Sum);
		b.setPlugins(new ArrayList<visu.platform.analyzer.page.meta.VSWorkCellRunningPlugin>(Arrays.asList(g)));
		run("B totals", b);
		VSWorkCell c = cell("[region]");
		c.addFilter(new visu.platform.analyzer.page.meta.filter.DimensionFilter("[region]", "[region].[north]"));
		((visu.platform.analyzer.page.meta.filter.DimensionFilter) c.getFilters().get(0)).addPredicate("[region].[east]");
		run("C dimfilter", c);
		VSWorkCell d = cell("[region]");
		visu.platform.analyzer.page.meta.filter.MeasureFilter mf = new visu.platform.analyzer.page.meta.filter.MeasureFilter();
		mf.setId("mf"); mf.setFormula("[amount]"); mf.setAggreation(AggreationEnum.Sum);
		mf.setOperEnum(visu.platform.analyzer.page.meta.filter.MeasureOpEnum.GREATER_THAN);
		mf.setD1(new visu.platform.analyzer.page.meta.cal.ConstantCalculator(5));
		d.addFilter(mf);
		run("D measurefilter", d);
		VSWorkCell e = cell("[region]");
		visu.platform.analyzer.page.meta.SortOrder so = new visu.platform.analyzer.page.meta.SortOrder();
		so.setSortOrder(visu.platform.analyzer.page.meta.SortOrderEnum.DESC); so.setSortBy(visu.platform.analyzer.page.meta.SortByEnum.Field);
		so.setFieldName("[amount]"); so.setFieldAggRule(AggreationEnum.Sum);
		e.getRowAttributes().get(0).setSortOrder(so);
		run("E sort", e);
		VSWorkCell f = cell("[region]");
		visu.platform.analyzer.page.meta.filter.DimensionFilter tf = new visu.platform.analyzer.page.meta.filter.DimensionFilter();
		tf.setId("[region]"); tf.setFormula("[region]");
		visu.platform.analyzer.page.meta.filter.TopBottom tb = new visu.platform.analyzer.page.meta.filter.TopBottom();
		tb.setSelectionEnum(visu.platform.analyzer.page.meta.filter.TopBottomSelectionEnum.Field);
		visu.platform.analyzer.page.meta.filter.TopBottomByField bf = new visu.platform.analyzer.page.meta.filter.TopBottomByField();
		bf.setFormula("[amount]"); bf.setAggEnum(AggreationEnum.Sum); bf.setType(visu.platform.analyzer.page.meta.filter.TopBottomEnum.TOP);
		bf.setCount(new visu.platform.analyzer.page.meta.cal.ConstantCalculator(2));
		tb.setByField(bf); tf.setTopBottom(tb);
		f.addFilter(tf);
		run("F top2", f);
		VSWorkCell q = cell("[region]");
		Measure pm = measure("m2", "[amount]", AggreationEnum.Sum);
		pm.setQuickType(visu.platform.analyzer.page.meta.QuickCalucatedItemEnum.TotalPercent);
		visu.platform.analyzer.page.meta.quickcal.TotalPercentQuickCalMeta tp = new visu.platform.analyzer.page.meta.quickcal.TotalPercentQuickCalMeta();
		tp.setQuickRule(visu.platform.analyzer.page.meta.quickcal.QuickCalRule.TableDown);
		pm.setQuickMeta(tp);
		q.getColumnMeasures().add(pm);
		run("G quick", q);
		VSWorkCell h = cell("[region]");
		h.getColumnMeasures().set(0, measure("m1", "[amount]", AggreationEnum.Avg));
		h.getColumnMeasures().add(measure("m3", "[city]", AggreationEnum.DisCount));
		h.getColumnAttributes().add(attr("[city]"));
		run("H avg+cols", h);
	}
}
