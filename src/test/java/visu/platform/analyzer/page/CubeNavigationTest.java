/*
 * Creates a small sales table once per class, saves a model over it with drill paths, syncs it and
 * checks the cube's dimensions, levels and members through iAnalyzerService. sql, saveModel, sync
 * and deleteModel are public static and also set up and tear down MdxQueriesTest. A model must be
 * saved and synced before the analyzer reads it, and deleteModel then removes the model, its
 * warehouse table and the source table.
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
import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.Dimension;
import visu.platform.analyzer.model.ConnResourceMetaInfo;
import visu.platform.analyzer.model.DataConnection;
import visu.platform.analyzer.model.DataModel;
import visu.platform.analyzer.model.DataQuery;
import visu.platform.analyzer.model.DataQueryEntity;
import visu.platform.analyzer.model.DataQueryRelation;
import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.DrillPath;
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.query.SQLQuery;
import visu.platform.analyzer.model.service.IConnMetaInfoService;
import visu.platform.analyzer.model.service.IHelperService;
import visu.platform.analyzer.model.service.IModelService;
import visu.platform.analyzer.model.service.INotifyService;
import visu.platform.analyzer.model.support.DSTableNameSupport;
import visu.platform.analyzer.model.support.MetaDataConvertUtils;
import visu.platform.analyzer.model.task.TaskStatus;
import visu.platform.analyzer.page.response.VSAxisLevel;
import visu.platform.analyzer.page.response.VSAxisMember;
import visu.platform.analyzer.page.service.IAnalyzerService;
import visu.platform.base.entity.DatabaseMetaInfo;

/** A model's cube, its levels and members with parents and children, read through iAnalyzerService. */
public class CubeNavigationTest {
	static final String TABLE = "j11_nav_sales";
	/**
	 * Id of the model shared by both tests; stays null if createModel fails before saving.
	 */
	static String ds;
	static IAnalyzerService analyzer;

	@BeforeClass
	public static void createModel() throws Exception {
		// City n2 appears under north with 2 and under south with 8, so tests can check that each
		// parent has its own n2.
		sql("drop table if exists " + TABLE, "create table " + TABLE + " (region varchar(20), city varchar(20), amount double)",
				"insert into " + TABLE + " values ('north','n1',1),('north','n2',2),('south','s1',4),('south','n2',8)");
		ds = saveModel("j11", TABLE);
		// The cube reads the warehouse table, so the sync must finish before any test.
		sync(ds);
		analyzer = ServerSupport.service(IAnalyzerService.class, "iAnalyzerService");
	}

	@AfterClass
	public static void dropModel() throws Exception {
		// deleteModel accepts a null id and still drops the source table.
		deleteModel(ds, TABLE);
	}

	@Test
	public void navigatesTheCubeOfASavedModel() throws Exception {
		DataCube cube = analyzer.getDataCube(ds);
		List<String> dimensions = new ArrayList<String>();
		for (Dimension d : cube.getDimensionList()) dimensions.add(d.getUniqueName());
		// The message lists the dimensions found; geo and area come from the drill paths, Measures
		// from the numeric column.
		assertTrue(dimensions.toString(), dimensions.contains("[geo]") && dimensions.contains("[area]") && dimensions.contains("[Measures]"));

		// Unique names follow the drill path, so region north is [geo].[north].
		assertEquals(Arrays.asList("[geo].[north]", "[geo].[south]"), names(analyzer.getLevelMembers(ds, "[geo].[region]", false)));
		List<VSAxisMember> cities = analyzer.getChildMembers(ds, "[geo].[north]");
		// Only north's cities come back, n1 and n2, not south's s1.
		assertEquals(Arrays.asList("[geo].[north].[n1]", "[geo].[north].[n2]"), names(cities));
		assertEquals("[geo].[city]", cities.get(0).getLevelUniqueName());
		// The parent of [geo].[south].[n2] is south, not north, so the member is told apart by its
		// path, not its caption.
		assertEquals("[geo].[south]", analyzer.getParentMember(ds, "[geo].[south].[n2]").getUniqueName());
		VSAxisMember s1 = analyzer.getMember(ds, "[geo].[south].[s1]");
		assertEquals("s1", s1.getCaption());
		assertEquals("[geo].[city]", s1.getLevelUniqueName());
		// The child level of region is city, following the column order of the geo path.
		assertEquals("[geo].[city]", analyzer.getChildLevel(ds, "[geo].[region]").get(0).getFormulaId());
		VSAxisLevel parent = analyzer.getParentLevel(ds, "[geo].[city]").get(0);
		assertEquals("[geo].[region]", parent.getFormulaId());
		assertFalse(parent.isMeasure());
		// Descendants over several parents (north, south) gives each parent its own n2
		assertEquals("n1:1.0;n2:2.0;n2:8.0;s1:4.0;", WorkCellAnalysisTest.rows(analyzer.doAnalyzerByMdx(
				"select {[Measures].[amount]} on 0, Descendants([geo].[All geo], [geo].[city]) on 1 from CUBE" + ds).getResult()));
	}

	/** Leaves have no child level or children, top levels hang under the All level, unknown names find nothing. */
	@Test
	public void endsOfAHierarchyAndUnknownNames() throws Exception {
		// city is the last level of geo, so it has no child level and its members no children.
		assertTrue(analyzer.getChildLevel(ds, "[geo].[city]").isEmpty());
		assertTrue(analyzer.getChildMembers(ds, "[geo].[north].[n1]").isEmpty());
		assertEquals("[geo].[(All)]", analyzer.getParentLevel(ds, "[geo].[region]").get(0).getFormulaId());
		// A top-level member's parent is the All member, matching the (All) parent level above.
		assertTrue(analyzer.getParentMember(ds, "[geo].[north]").isAllMember());
		// An unknown member gives null, while an unknown model is an exception, checked next.
		assertNull(analyzer.getMember(ds, "[geo].[west]"));
		try {
			analyzer.getDataCube("no-such-model");
			fail("a cube of an unknown model");
		} catch (RuntimeException expected) {
		}
	}

	/**
	 * Unique names in the order the service returned the members.
	 */
	static List<String> names(List<VSAxisMember> members) {
		List<String> names = new ArrayList<String>();
		for (VSAxisMember m : members) names.add(m.getUniqueName());
		return names;
	}

	/**
	 * Statements run in order on one statement and the first failure stops the rest.
	 */
	public static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", ""); Statement s = c.createStatement()) {
			for (String st : statements) s.execute(st);
		}
	}

	/** A model over a SQL query on the table with drill paths geo = region > city and area = region, saved as a caller does. */
	public static String saveModel(String name, String table) throws Exception {
		// Points at the local MariaDB test database; the resource is saved and its id set on the
		// query.
		DatabaseMetaInfo db = new DatabaseMetaInfo();
		db.setName(name); db.setDbType("MARIADB"); db.setConnectType("Native"); db.setHostName("127.0.0.1");
		db.setPort("3306"); db.setDbName("test"); db.setUserName("root"); db.setPassword("");
		ConnResourceMetaInfo resource = new ConnResourceMetaInfo();
		resource.setName(name + " maria"); resource.setType("DB"); resource.setResource(db);
		SQLQuery query = new SQLQuery();
		query.setQueryName(name);
		query.setDbMetaId(ServerSupport.service(IConnMetaInfoService.class, "iConnMetaInfoService").saveOrUpdateResourceMeta(resource));
		query.setCustomSQL("select region, city, amount from " + table);
		DataQueryEntity entity = new DataQueryEntity();
		entity.setName("01"); entity.setTable(table); entity.setDisplayName(table);
		// The entity's columns are read by the helper service from the query named by query name.
		entity.setColumns(ServerSupport.service(IHelperService.class, "iHelperService")
				.getMetaColumns(Arrays.<DataQuery>asList(query), query.getQueryName(), table));
		DataQueryRelation relation = new DataQueryRelation();
		relation.setEntities(Arrays.asList(entity));
		DataConnection connection = new DataConnection();
		connection.setQuery(query);
		connection.setRelation(relation);
		DataSource ds = new DataSource();
		ds.setCaption(name + " sales");
		ds.setConnection(connection);
		IModelService models = ServerSupport.service(IModelService.class, "iModelService");
		// Logic columns are generated from the columns that loadMetaAndData reports for the not
		// yet saved source.
		List<LogicColumn> columns = MetaDataConvertUtils.generateLogicColumns(models.loadMetaAndData(ds, 10).getColumns());
		// Unique names become plain column names, the form the tests' MDX uses, e.g.
		// [Measures].[amount].
		for (LogicColumn c : columns) c.setUniqueName(c.getName());
		DrillPath geo = new DrillPath();
		geo.setName("geo"); geo.setCaption("geo");
		// Column order sets the levels, so geo has region above city and area has region alone.
		geo.setColumns(Arrays.asList("region", "city"));
		DrillPath area = new DrillPath();
		area.setName("area"); area.setCaption("area"); area.setColumns(Arrays.asList("region"));
		DataModel model = new DataModel();
		model.setLogicColumns(columns);
		model.setDrillPaths(Arrays.asList(geo, area));
		ds.setModel(model);
		// Returns the id assigned by the save, which the callers keep for sync and cleanup.
		return models.saveOrUpdateDataSource(ds);
	}

	/** Copies the model's rows into its warehouse table and waits until the sync is done. */
	public static void sync(String id) throws Exception {
		INotifyService notify = ServerSupport.service(INotifyService.class, "iNotifyService");
		notify.notifyDataSync(id, true);
		// Polls up to 300 times at 100 ms, about 30 s; the assertion below fails if the sync never
		// completes.
		for (int i = 0; i < 300 && notify.getDataFirstSyncStatus(id) != TaskStatus.COMPLETE; i++) Thread.sleep(100);
		assertEquals(TaskStatus.COMPLETE, notify.getDataFirstSyncStatus(id));
	}

	public static void deleteModel(String id, String table) throws Exception {
		// With no id only the source table is dropped, since there is no model to flag.
		if (id != null) {
			IModelService models = ServerSupport.service(IModelService.class, "iModelService");
			// The model is reloaded by id so the delete flag is saved on its stored state.
			DataSource ds = models.findDataSourceByID(id);
			// The warehouse table name is derived from the id and the source table name, as in the
			// sync.
			String warehouse = DSTableNameSupport.getTableName(id, table);
			ds.setDeleteFlag(true);
			models.saveOrUpdateDataSource(ds);
			sql("drop table if exists " + warehouse);
		}
		sql("drop table if exists " + table);
	}
}
