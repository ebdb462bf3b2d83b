/*
 * Runs data sync end to end against MariaDB. Setup creates a source table with a name unique to
 * the run, plus one saved connection resource. Each test saves models over that table through
 * iModelService, some with timers. A sync is started by a request through iNotifyService or by a
 * timer. The tests then poll the model's warehouse table, listing its regions, until the expected
 * rows appear or a timeout passes. Models go into saved and are deleted after each test; the
 * source table is dropped after the class.
 */
package visu.platform.analyzer.model;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.AfterClass;
import org.junit.Test;

import visu.platform.analyzer.ServerSupport;
import visu.platform.analyzer.model.query.SQLQuery;
import visu.platform.analyzer.model.service.IConnMetaInfoService;
import visu.platform.analyzer.model.service.IHelperService;
import visu.platform.analyzer.model.service.IModelService;
import visu.platform.analyzer.model.service.INotifyService;
import visu.platform.analyzer.model.support.DSTableNameSupport;
import visu.platform.analyzer.model.support.MetaDataConvertUtils;
import visu.platform.analyzer.model.task.TaskStatus;
import visu.platform.analyzer.model.task.TimingTask;
import visu.platform.base.entity.DatabaseMetaInfo;

/** A model's rows are copied into its warehouse table, the status reads done, and a scheduled model syncs on its timer. */
public class DataSyncTest {
	// the source table is named per run: runs of other copies share this database
	static final String URL = "jdbc:mariadb://127.0.0.1:3306/test", TABLE = "j4_sync_" + Long.toString(System.currentTimeMillis(), 36);
	/**
	 * JUnit makes a new instance for each test method, so this list holds only the current test's
	 * models.
	 */
	final List<DataSource> saved = new ArrayList<DataSource>();

	/**
	 * Set once in createTable and used as the connection of every model save() builds.
	 */
	static String resourceId;

	/** The table, and one connection to it (saving a connection re-syncs the models over it). */
	@BeforeClass
	public static void createTable() throws Exception {
		DatabaseMetaInfo db = new DatabaseMetaInfo();
		db.setName("j4"); db.setDbType("MARIADB"); db.setConnectType("Native"); db.setHostName("127.0.0.1");
		db.setPort("3306"); db.setDbName("test"); db.setUserName("root"); db.setPassword("");
		ConnResourceMetaInfo resource = new ConnResourceMetaInfo();
		resource.setName("j4 maria"); resource.setType("DB"); resource.setResource(db);
		resourceId = ServerSupport.service(IConnMetaInfoService.class, "iConnMetaInfoService").saveOrUpdateResourceMeta(resource);
		// Three rows, two of them north, so a complete sync lists north, north, south.
		sql("drop table if exists " + TABLE, "create table " + TABLE + " (region varchar(20), amount double)",
				"insert into " + TABLE + " values ('north',1),('south',2),('north',4)");
	}

	@AfterClass
	public static void dropTable() throws Exception {
		sql("drop table if exists " + TABLE);
	}

	/** Deletes the saved models (stopping their timers) and drops their warehouse tables. */
	@After
	public void deleteModels() throws Exception {
		// @After runs even when a test fails, so timed models do not keep syncing into the next
		// tests.
		for (DataSource ds : saved) {
			ds.setDeleteFlag(true);
			ServerSupport.service(IModelService.class, "iModelService").saveOrUpdateDataSource(ds);
			// The warehouse name comes from the model id and TABLE; it is dropped after the model
			// is saved as deleted.
			sql("drop table if exists " + warehouse(ds));
		}
	}

	static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement s = c.createStatement()) {
			for (String st : statements) s.execute(st);
		}
	}

	static List<String> regions(String table) throws Exception {
		List<String> regions = new ArrayList<String>();
		// Ordered by region, with duplicates kept, so results compare as whole lists; any SQL
		// error propagates to the caller.
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select region from " + table + " order by region")) {
			while (rs.next()) regions.add(rs.getString(1));
		}
		return regions;
	}

	static String warehouse(DataSource ds) {
		return DSTableNameSupport.getTableName(ds.getId(), TABLE);
	}

	static void await(long millis, Check check) throws Exception {
		// Polls every 100 ms until the check holds or millis run out. It returns quietly on
		// timeout, so callers assert afterwards, and an exception from the check ends the wait.
		for (long end = System.currentTimeMillis() + millis; !check.ok() && System.currentTimeMillis() < end;) Thread.sleep(100);
	}

	interface Check {
		/**
		 * Like a boolean supplier that may throw, so a check can run SQL.
		 */
		boolean ok() throws Exception;
	}

	DataSource save(String caption, DataSchedulerConfig scheduler) throws Exception {
		return save(caption, scheduler, null);
	}

	/** A model over the table, saved through iModelService with the scheduler given (or none); with a SQL, an incremental one over it by region. */
	DataSource save(String caption, DataSchedulerConfig scheduler, String incrementalSql) throws Exception {
		// No custom SQL is set yet, so getMetaColumns reads the columns of TABLE itself.
		SQLQuery query = new SQLQuery();
		query.setQueryName("j4");
		query.setDbMetaId(resourceId);
		List<MetaColumn> columns = ServerSupport.service(IHelperService.class, "iHelperService")
				.getMetaColumns(Arrays.<DataQuery>asList(query), query.getQueryName(), TABLE);
		DataQueryEntity entity = new DataQueryEntity();
		entity.setName(query.getQueryName()); entity.setTable(TABLE); entity.setColumns(columns);
		DataQueryRelation relation = new DataQueryRelation();
		relation.setEntities(new ArrayList<DataQueryEntity>(Arrays.asList(entity)));
		relation.setClauses(new ArrayList<Clause>());
		DataConnection connection = new DataConnection();
		connection.setQuery(query); connection.setRelation(relation);
		// The custom SQL is set only after the columns are read. The first column is the indicator
		// field of the incremental rule.
		if (incrementalSql != null) {
			query.setCustomSQL(incrementalSql);
			DataExtractRule rule = new DataExtractRule();
			rule.setIncrementExtract(true); rule.setIndicatorFieldNames(columns.subList(0, 1));
			connection.setRule(rule);
		}
		DataModel model = new DataModel();
		model.setLogicColumns(MetaDataConvertUtils.generateLogicColumns(columns));
		DataSource ds = new DataSource();
		ds.setCaption(caption); ds.setConnection(connection); ds.setModel(model); ds.setScheduler(scheduler);
		// The id is set on ds before ds is recorded, so deleteModels and warehouse() can use it.
		ds.setId(ServerSupport.service(IModelService.class, "iModelService").saveOrUpdateDataSource(ds));
		saved.add(ds);
		return ds;
	}

	static DataSchedulerConfig timer(String expression, boolean simple, boolean automatic) {
		DataSchedulerConfig timer = new DataSchedulerConfig();
		// simple picks the "start,end,count,interval" form over a cron expression; automatic
		// decides whether the timer is scheduled at all.
		timer.setFrequenceExpression(expression); timer.setSimplyTimer(simple); timer.setAutomatic(automatic);
		return timer;
	}

	@Test
	public void syncsAModelIntoItsWarehouseAndAgainOnItsTimer() throws Exception {
		INotifyService notify = ServerSupport.service(INotifyService.class, "iNotifyService");
		DataSource manual = save("j4 manual", null);
		// A model without a scheduler reports NOINIT until it is asked to sync.
		assertEquals(TaskStatus.NOINIT, notify.getDataFirstSyncStatus(manual.getId()));
		notify.notifyDataSync(manual.getId());
		// The status is polled for up to 20 s and asserted afterwards, since await never fails by
		// itself.
		await(20000, () -> notify.getDataFirstSyncStatus(manual.getId()) == TaskStatus.COMPLETE);
		assertEquals(TaskStatus.COMPLETE, notify.getDataFirstSyncStatus(manual.getId()));
		// All three source rows, in sorted order.
		assertEquals(Arrays.asList("north", "north", "south"), regions(warehouse(manual)));

		// A cron timer firing every second, automatic, so its first sync needs no request.
		DataSource timed = save("j4 timed", timer("0/1 * * * * ?", false, true));
		await(20000, () -> regions(warehouse(timed)).size() >= 3);
		// A row added after the first sync can reach the warehouse only through a later timer run.
		sql("insert into " + TABLE + " values ('east', 8)");
		try {
			await(20000, () -> regions(warehouse(timed)).contains("east"));
			assertTrue(regions(warehouse(timed)).contains("east"));
		} finally {
			// The extra row is removed even on failure, because other tests expect three source
			// rows.
			sql("delete from " + TABLE + " where region = 'east'");
		}
	}

	@Test
	public void syncRulesOfTimersAndRequests() throws Exception {
		INotifyService notify = ServerSupport.service(INotifyService.class, "iNotifyService");
		// a timer that is not automatic is never scheduled; the model waits for a request
		DataSource held = save("j4 held", timer("0/1 * * * * ?", false, false));
		// A model with a timer that is not automatic reports NOTSTART, unlike the NOINIT of a
		// model without a scheduler.
		assertEquals(TaskStatus.NOTSTART, notify.getDataFirstSyncStatus(held.getId()));
		Thread.sleep(1500);
		// A per-second timer would have fired within 1.5 s; the empty warehouse shows none ran.
		assertEquals(0, regions(warehouse(held)).size());
		// true means a sync was started for this model.
		assertTrue(notify.notifyDataSync(held.getId(), false));
		await(20000, () -> notify.getDataFirstSyncStatus(held.getId()) == TaskStatus.COMPLETE);
		assertEquals(3, regions(warehouse(held)).size());
		// a synced model is not synced again unless forced; an unknown id is passed over
		assertFalse(notify.notifyDataSync(held.getId(), false));
		assertTrue(notify.notifyDataSync("j4-no-such-model", false));
		// the simple timer form "start,end,count,interval": starts at start, then repeats count times
		String start = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new java.util.Date(System.currentTimeMillis() + 2000));
		// Count 2 and interval 1500 ms give three runs in all. Nine rows, three runs of three
		// source rows, mean every run has happened.
		DataSource repeated = save("j4 repeated", timer(start + ", ,2,1500", true, true));
		await(20000, () -> regions(warehouse(repeated)).size() >= 9);
		Thread.sleep(2000);
		int synced = regions(warehouse(repeated)).size();
		Thread.sleep(2000);
		// The count stays the same over two more seconds, so no run follows the repeats.
		assertEquals(synced, regions(warehouse(repeated)).size());
		// The held model still has three rows, so its own timer never ran.
		assertEquals(3, regions(warehouse(held)).size());
		// an incremental model over a union takes the rows whose region it lacks
		DataSource union = save("j4 union", null, "select region, amount from " + TABLE + " where region = 'north' union all select region, amount from " + TABLE + " where region <> 'north'");
		notify.notifyDataSync(union.getId());
		await(20000, () -> regions(warehouse(union)).size() >= 3);
		sql("insert into " + TABLE + " values ('east', 8)");
		try {
			// After the east row is added, a forced sync adds only that row, so north is not
			// copied again: four rows, not seven.
			notify.notifyDataSync(union.getId(), true);
			await(20000, () -> regions(warehouse(union)).contains("east"));
			assertEquals(Arrays.asList("east", "north", "north", "south"), regions(warehouse(union)));
		} finally {
			sql("delete from " + TABLE + " where region = 'east'");
		}
		// the start "0+M", M minutes from now, also with an end part
		long inTwo = System.currentTimeMillis() + 120000;
		// getSimpleTriger builds a trigger without scheduling it; its start time must fall within
		// 5 s of two minutes after the time taken just before.
		java.util.Date delayed = new TimingTask("j4", timer("0+2, ", true, true)).getSimpleTriger("j4", "g").getStartTime();
		assertTrue(Math.abs(delayed.getTime() - inTwo) < 5000);
	}
}
