/*
 * Builds models the way a screen does, saves them through the model service and checks listing,
 * lookup, parameters, logic column checks and doCheck messages. model reads the query's columns,
 * loads meta and rows through LoadPreviewTest helpers, and turns the loaded columns into logic
 * columns. Each saved id maps to its source table name, which cleanup uses to drop that model's
 * data table. The test then syncs the Excel model and checks that a later save may change its
 * caption but not its connection.
 */
package visu.platform.analyzer.model;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.techstar.framework.components.cdmp.core.CDMPException;

import visu.platform.analyzer.ServerSupport;
import visu.platform.analyzer.model.query.SQLQuery;
import visu.platform.analyzer.model.query.excel.ExcelQuery;
import visu.platform.analyzer.model.service.IHelperService;
import visu.platform.analyzer.model.service.IModelService;
import visu.platform.analyzer.model.service.INotifyService;
import visu.platform.analyzer.model.support.DSTableNameSupport;
import visu.platform.analyzer.model.support.MetaDataConvertUtils;
import visu.platform.analyzer.model.task.TaskStatus;

/** Models over a SQL query and an Excel sheet are saved, listed, found, read and checked. */
public class DataSourceModelsTest {
	private static final String TABLE = "j2_model_sales";
	/**
	 * Model id to source table name; cleanup derives each model's data table from the pair with
	 * DSTableNameSupport.
	 */
	private static final Map<String, String> saved = new HashMap<String, String>();

	@BeforeClass
	public static void createTable() throws Exception {
		// Two rows for the SQL model to read.
		LoadPreviewTest.sql("drop table if exists " + TABLE, "create table " + TABLE + " (region varchar(20), amount double)",
				"insert into " + TABLE + " values ('north', 10.5), ('south', 7)");
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		IModelService models = ServerSupport.service(IModelService.class, "iModelService");
		for (Map.Entry<String, String> e : saved.entrySet()) {
			DataSource ds = models.findDataSourceByID(e.getKey());
			// Models are marked deleted through the service before their data tables are dropped.
			ds.setDeleteFlag(true);
			models.saveOrUpdateDataSource(ds);
			LoadPreviewTest.sql("drop table if exists " + DSTableNameSupport.getTableName(e.getKey(), e.getValue()));
		}
		LoadPreviewTest.sql("drop table if exists " + TABLE);
	}

	/** A model as a screen builds one: the query's columns, a load, logic columns from the loaded meta. */
	static DataSource model(String caption, DataQuery query, String table) throws Exception {
		IHelperService helper = ServerSupport.service(IHelperService.class, "iHelperService");
		// Columns are read from the query itself; the model is then loaded so the logic columns
		// come from the loaded meta.
		List<MetaColumn> cols = helper.getMetaColumns(Arrays.asList(query), query.getQueryName(), table);
		DataSource ds = LoadPreviewTest.source(query, null, LoadPreviewTest.entity(query.getQueryName(), table, cols, 0));
		MetaAndRows meta = ServerSupport.service(IModelService.class, "iModelService").loadMetaAndData(ds, 10);
		DataModel model = new DataModel();
		model.setCaption(caption);
		model.setLogicColumns(MetaDataConvertUtils.generateLogicColumns(meta.getColumns()));
		// Unique names are the caption in brackets, which is how formulas such as [amount] * 2
		// refer to a column.
		for (LogicColumn c : model.getLogicColumns()) c.setUniqueName("[" + c.getCaption() + "]");
		ds.setCaption(caption);
		ds.setModel(model);
		return ds;
	}

	public static LogicColumn calculated(String name, String formula) {
		LogicColumn c = new LogicColumn();
		// A numeric calculated column whose formula refers to other columns by unique name.
		c.setUniqueName(name); c.setType(LogicColumnType.calculated); c.setFormula(formula); c.setDataType(DataTypeEnum.Number);
		return c;
	}

	static ParameterMetaInfo param(String name, DataTypeEnum type, Object value) {
		ParameterMetaInfo p = new ParameterMetaInfo();
		p.setName(name); p.setCaption(name); p.setType(type); p.setCurrentValue(value);
		return p;
	}

	@Test
	public void savesListsFindsAndChecksModels() throws Exception {
		IModelService models = ServerSupport.service(IModelService.class, "iModelService");
		// nanoTime makes the caption differ on every run, so the listing and getBindingModel
		// checks cannot match models from earlier runs.
		String caption = "j2 sales " + System.nanoTime();
		SQLQuery query = new SQLQuery();
		query.setQueryName("sales");
		query.setDbMetaId(LoadPreviewTest.saveDb());
		query.setCustomSQL("select region, amount from " + TABLE);
		DataSource ds = model(caption, query, TABLE);
		// The second formula names a missing column, so that column should come back disabled
		// while the first stays enabled.
		ds.getModel().getLogicColumns().add(calculated("[double]", "[amount] * 2"));
		ds.getModel().getLogicColumns().add(calculated("[broken]", "[missing] + [double]"));
		ds.setParameterMetas(new ArrayList<ParameterMetaInfo>(Arrays.asList(param("minAmount", DataTypeEnum.Number, 5.0),
				param("region", DataTypeEnum.String, "north"))));
		DataSchedulerConfig scheduler = new DataSchedulerConfig();
		scheduler.setSimplyTimer(false);
		// The scheduler makes the SQL model a scheduled one, which doCheck reports; the Excel
		// model gets no scheduler.
		scheduler.setFrequenceExpression("0 0 3 1 1 ? 2099");
		ds.setScheduler(scheduler);
		String id = models.saveOrUpdateDataSource(ds);
		saved.put(id, TABLE);
		ExcelQuery excel = LoadPreviewTest.excelQuery(LoadPreviewTest.workbook(new XSSFWorkbook()), "j2.xlsx");
		String excelId = models.saveOrUpdateDataSource(model(caption + " xl", excel, "sales"));
		saved.put(excelId, "sales");

		List<String> listed = new ArrayList<String>();
		for (DataSource d : models.getAllDataSource()) listed.add(d.getId());
		assertTrue(listed.containsAll(Arrays.asList(id, excelId)));
		DataSource found = models.findDataSourceByID(id);
		assertEquals(caption, found.getCaption());
		List<LogicColumn> logic = found.getModel().getLogicColumns();
		// Non-word characters are stripped from the unique names, leaving double and broken.
		assertEquals("region amount double broken", logic.get(0).getCaption() + " " + logic.get(1).getCaption() + " "
				+ logic.get(2).getUniqueName().replaceAll("\\W", "") + " " + logic.get(3).getUniqueName().replaceAll("\\W", ""));
		assertTrue("[amount] * 2 references a column", logic.get(2).isEnable());
		assertFalse("[missing] disables its column", logic.get(3).isEnable());
		assertEquals("north", models.getDataSourceParam(id, "region").getCurrentValue());
		assertNull(models.getDataSourceParam(id, "nope"));
		assertEquals(2, models.getParameterMetaInfos(id).size());
		List<String> bound = new ArrayList<String>();
		for (DataModel m : models.getBingingModels()) if (m != null) bound.add(m.getCaption());
		assertTrue(bound.containsAll(Arrays.asList(caption, caption + " xl")));
		// The Excel model carries three logic columns, all from its loaded sheet.
		assertEquals(3, models.getBindingModel(caption + " xl").getLogicColumns().size());
		assertNull(models.getBindingModel("no such model"));

		// Only the scheduled model returns a message; an empty or unknown id gives an empty list.
		assertEquals(Collections.singletonList("DataSource已在调度任务列表中是否强制修改！"), models.doCheck(id));
		assertEquals(Collections.emptyList(), models.doCheck(excelId));
		assertEquals(Collections.emptyList(), models.doCheck(""));
		assertEquals(Collections.emptyList(), models.doCheck("no such id"));

		// Once synced, a model's connection may not change any more.
		INotifyService notify = ServerSupport.service(INotifyService.class, "iNotifyService");
		notify.notifyDataSync(excelId, true);
		// Polls up to 100 times, 100 ms apart, for the first sync to complete, then goes on either
		// way.
		for (int i = 0; i < 100 && notify.getDataFirstSyncStatus(excelId) != TaskStatus.COMPLETE; i++) Thread.sleep(100);
		assertTrue(models.doCheck(excelId).get(0).contains("不允许"));
		DataSource synced = models.findDataSourceByID(excelId);
		synced.setCaption("renamed after sync");
		models.saveOrUpdateDataSource(synced);
		// A caption change still saves after sync.
		assertEquals("renamed after sync", models.findDataSourceByID(excelId).getCaption());
		((ExcelQuery) synced.getConnection().getQuery()).setTempFileName("other.xlsx");
		try {
			models.saveOrUpdateDataSource(synced);
			fail("a synced model's connection changed");
		} catch (CDMPException e) {
			assertTrue(e.getMessage().contains("不允许"));
		}
	}
}
