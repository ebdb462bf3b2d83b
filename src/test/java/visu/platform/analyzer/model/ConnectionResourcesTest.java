/*
 * Works against live MariaDB and PostgreSQL test databases on localhost and the services obtained
 * from ServerSupport. Setup creates one table in each database. The first test saves two database
 * connections and two Excel workbooks as connection resources, lists them, reads back their tables
 * or sheets and tests connections. The second saves a model over one connection to check that a
 * deleted connection stays listed for it. Cleanup relies on the static model id and file list that
 * the tests fill: it deletes the model, every row named with the j1 prefix and the stored upload
 * files.
 */
package visu.platform.analyzer.model;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.techstar.framework.components.cdmp.resource.module.ResourceMeta;
import com.techstar.framework.components.cdmp.resource.module.ResourceType;

import visu.platform.analyzer.ServerSupport;
import visu.platform.analyzer.model.query.SQLQuery;
import visu.platform.analyzer.model.query.excel.ExcelSheet;
import visu.platform.analyzer.model.service.IConnMetaInfoService;
import visu.platform.analyzer.model.service.IHelperService;
import visu.platform.analyzer.model.service.IModelService;
import visu.platform.base.entity.DatabaseMetaInfo;

/** Connection resources (MariaDB, PostgreSQL, Excel) saved, listed, read back and tested. */
public class ConnectionResourcesTest {
	/**
	 * TABLE is created in both databases and must show up among the sub-entities of each
	 * connection.
	 */
	private static final String MARIA = "jdbc:mariadb://127.0.0.1:3306/test", PG = "jdbc:postgresql://127.0.0.1:5432/test",
			TABLE = "j1_conn_items";
	private static final String TMP = System.getProperty("java.io.tmpdir");
	/**
	 * Resource ids of the uploaded workbooks, gathered during the test so cleanup can delete their
	 * stored and cached copies.
	 */
	private static final List<String> files = new ArrayList<String>();
	/**
	 * Stays none when the model test saved nothing, so cleanup looks up an id no model was saved
	 * under.
	 */
	private static String model = "none";

	@BeforeClass
	public static void createTables() throws Exception {
		// Dropping first lets a rerun start from an empty table even after an earlier cleanup
		// failed.
		sql(MARIA, "root", "drop table if exists " + TABLE, "create table " + TABLE + " (id int, name varchar(20))");
		sql(PG, "postgres", "drop table if exists " + TABLE, "create table " + TABLE + " (id int, name varchar(20))");
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		// The model is marked deleted through the service; the rows the tests saved are then
		// removed directly by caption, name or id prefix.
		IModelService models = ServerSupport.service(IModelService.class, "iModelService");
		DataSource saved = models.findDataSourceByID(model);
		if (saved != null) {
			saved.setDeleteFlag(true);
			models.saveOrUpdateDataSource(saved);
		}
		sql(MARIA, "root", "drop table if exists " + TABLE, "delete from BI_RESOURCE_METAINFO where name like 'j1 %'",
				"delete from BI_DATA_SOURCE where caption like 'j1 %'", "delete from BI_SHORT_CHAR where longChars like '" + model + "%'");
		sql(PG, "postgres", "drop table if exists " + TABLE);
		// Each upload may sit under visu-resources and under FileCache in the temp directory;
		// deleteQuietly ignores files that are missing.
		for (String id : files) {
			FileUtils.deleteQuietly(new File(TMP, "visu-resources/" + id));
			FileUtils.deleteQuietly(new File(TMP, "FileCache/" + id));
		}
	}

	private static void sql(String url, String user, String... statements) throws Exception {
		// Connects with an empty password and runs the statements in order; the connection and
		// statement close even when one statement throws.
		try (Connection c = DriverManager.getConnection(url, user, ""); Statement s = c.createStatement()) {
			for (String statement : statements) s.execute(statement);
		}
	}

	/**
	 * A Native connection to the test database on localhost, named with the j1 prefix so cleanup
	 * can match it.
	 */
	private static DatabaseMetaInfo db(String type, String port, String user, String password) {
		DatabaseMetaInfo db = new DatabaseMetaInfo();
		db.setName("j1 " + type); db.setDbType(type); db.setConnectType("Native"); db.setHostName("127.0.0.1");
		db.setPort(port); db.setDbName("test"); db.setUserName(user); db.setPassword(password);
		return db;
	}

	/** An uploaded workbook with the sheets orders and items. */
	private static ResourceMeta excel(String fileName, Workbook book) throws Exception {
		// Each sheet gets a header row and one data row with id 1, and orders is created before
		// items.
		for (String name : new String[] { "orders", "items" }) {
			Row head = book.createSheet(name).createRow(0);
			head.createCell(0).setCellValue("id"); head.createCell(1).setCellValue("name");
			book.getSheet(name).createRow(1).createCell(0).setCellValue(1);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The workbook is written to bytes and closed, and the bytes become the content of a local
		// file resource.
		book.write(out);
		book.close();
		ResourceMeta file = new ResourceMeta();
		file.setResourceName(fileName); file.setResourceType(ResourceType.LOCAL_FILE); file.setResourceContent(out.toByteArray());
		return file;
	}

	/**
	 * Returns the id the service assigns to the new resource.
	 */
	private static String save(IConnMetaInfoService conns, String name, Object content) {
		ConnResourceMetaInfo info = new ConnResourceMetaInfo();
		info.setName(name);
		info.setResource(content);
		return conns.saveOrUpdateResourceMeta(info);
	}

	private static List<String> names(List<ConnResourceMetaInfo> infos) {
		List<String> names = new ArrayList<String>();
		// Each entry reads name/type, where type is the resource class name, for example j1
		// maria/DatabaseMetaInfo.
		for (ConnResourceMetaInfo info : infos) names.add(info.getName() + "/" + info.getType());
		return names;
	}

	@Test
	public void savesListsReadsBackAndTestsConnections() throws Exception {
		IConnMetaInfoService conns = ServerSupport.service(IConnMetaInfoService.class, "iConnMetaInfoService");
		IHelperService helper = ServerSupport.service(IHelperService.class, "iHelperService");
		String maria = save(conns, "j1 maria", db("MariaDB", "3306", "root", ""));
		String pg = save(conns, "j1 pg", db("PostgreSQL", "5432", "postgres", ""));
		String xlsx = save(conns, "j1 xlsx", excel("j1.xlsx", new XSSFWorkbook()));
		String xls = save(conns, "j1 xls", excel("j1.xls", new HSSFWorkbook()));
		// containsAll is used because other resources saved in the shared database may be listed
		// too.
		assertTrue(names(conns.getAllResouceInfo("")).containsAll(List.of("j1 maria/DatabaseMetaInfo", "j1 pg/DatabaseMetaInfo",
				"j1 xlsx/ResourceMeta", "j1 xls/ResourceMeta")));

		ConnResourceMetaInfo back = conns.getConnResourceMetaInfoById(maria);
		assertEquals("MariaDB", ((DatabaseMetaInfo) back.getResource()).getDbType());
		// The MariaDB connection sees the whole test schema, including BI_RESOURCE_METAINFO, while
		// PostgreSQL holds only TABLE, so its list is compared exactly.
		assertTrue(back.getSubEntities().contains(TABLE) && back.getSubEntities().contains("BI_RESOURCE_METAINFO"));
		assertEquals(List.of(TABLE), conns.getConnResourceMetaInfoById(pg).getSubEntities());
		for (String id : new String[] { xlsx, xls }) {
			ConnResourceMetaInfo excel = conns.getConnResourceMetaInfoById(id);
			// The stored file id is recorded for cleanup before the sheets are checked, so a
			// failing assertion still leaves it to be deleted.
			files.add(((ResourceMeta) excel.getResource()).getResourceId());
			List<Object> sheets = excel.getSubEntities();
			// Sheets come back in workbook order as ExcelSheet objects, for both xlsx and xls.
			assertEquals(2, sheets.size());
			assertEquals("orders", ((ExcelSheet) sheets.get(0)).getSheetName());
			assertEquals("items", ((ExcelSheet) sheets.get(1)).getSheetName());
		}

		assertTrue(helper.testConnectDatabase(db("MariaDB", "3306", "root", "")));
		assertTrue(helper.testConnectDatabase(db("PostgreSQL", "5432", "postgres", "")));
		// A wrong password makes the connection test return false instead of throwing.
		assertFalse(helper.testConnectDatabase(db("MariaDB", "3306", "root", "wrong")));
	}

	/** An unsaved resource lists its tables; a deleted one leaves the list, except for a model that uses it;
	 * a connection without a host tests false. */
	@Test
	public void deletedResourcesStayListedForTheirModelsAndHostlessConnectionsFail() throws Exception {
		IConnMetaInfoService conns = ServerSupport.service(IConnMetaInfoService.class, "iConnMetaInfoService");
		// A resource that was never saved still lists its tables, read straight from its
		// connection settings.
		ConnResourceMetaInfo unsaved = new ConnResourceMetaInfo();
		unsaved.setResource(db("PostgreSQL", "5432", "postgres", ""));
		assertEquals(List.of(TABLE), conns.getSubEntityByResourceMeta(unsaved));

		String id = save(conns, "j1 gone", db("MariaDB", "3306", "root", ""));
		SQLQuery query = new SQLQuery();
		query.setQueryName("items");
		query.setDbMetaId(id);
		query.setCustomSQL("select id, name from " + TABLE);
		DataQueryEntity entity = new DataQueryEntity();
		entity.setName("items");
		entity.setTable(TABLE);
		entity.setColumns(ServerSupport.service(IHelperService.class, "iHelperService").getMetaColumns(Collections.<DataQuery>singletonList(query), query.getQueryName(), TABLE));
		DataQueryRelation relation = new DataQueryRelation();
		relation.setEntities(Collections.singletonList(entity));
		DataConnection connection = new DataConnection();
		connection.setQuery(query);
		connection.setRelation(relation);
		DataSource ds = new DataSource();
		ds.setCaption("j1 model");
		ds.setConnection(connection);
		// The model id goes into the static field at once, so cleanup deletes the model even if
		// later assertions fail.
		String dsId = model = ServerSupport.service(IModelService.class, "iModelService").saveOrUpdateDataSource(ds);

		ConnResourceMetaInfo gone = conns.getConnResourceMetaInfoById(id);
		gone.setDeleteFlag(true);
		// Saving with the delete flag keeps the same id.
		assertEquals(id, conns.saveOrUpdateResourceMeta(gone));
		// With an empty model id the deleted connection is left out; with the model id it is
		// listed, because that model's query uses it.
		assertFalse(names(conns.getAllResouceInfo("")).contains("j1 gone/DatabaseMetaInfo"));
		assertTrue(names(conns.getAllResouceInfo(dsId)).contains("j1 gone/DatabaseMetaInfo"));

		DatabaseMetaInfo noHost = db("MariaDB", "3306", "root", "");
		// An empty host name alone makes the connection test return false.
		noHost.setHostName("");
		assertFalse(ServerSupport.service(IHelperService.class, "iHelperService").testConnectDatabase(noHost));
	}
}
