/*
 * Saves data markets as connection resources through one service and reads them back through the
 * plugin service. The tests cover listing market names, naming output tables and recording them on
 * a market, and resolving the warehouse connection. Saved ids collect in a static list, and
 * cleanup uses it to delete the matching rows directly from the MariaDB test database.
 */
package visu.platform.analyzer.model;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;

import visu.platform.analyzer.ServerSupport;
import visu.platform.analyzer.model.service.ICDMPPluginService;
import visu.platform.analyzer.model.service.IConnMetaInfoService;
import visu.platform.base.entity.DatabaseMetaInfo;

/** Data markets stored as connection resources are listed, renamed and their output tables named. */
public class DataMarketsTest {
	private static final String URL = "jdbc:mariadb://127.0.0.1:3306/test";
	/**
	 * Every resource id saved by either test, kept for cleanup.
	 */
	private static final List<String> ids = new ArrayList<String>();

	@AfterClass
	public static void cleanUp() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement s = c.createStatement()) {
			for (String id : ids) {
				// Rows whose longChars start with the id are removed before the resource row
				// itself.
				s.execute("delete from BI_SHORT_CHAR where longChars like '" + id + "%'");
				s.execute("delete from BI_RESOURCE_METAINFO where id = '" + id + "'");
			}
		}
	}

	/**
	 * Records the returned id before returning it, so cleanup sees the id even if the test then
	 * fails.
	 */
	private static String save(IConnMetaInfoService conns, String name, Object resource) {
		ConnResourceMetaInfo info = new ConnResourceMetaInfo();
		info.setName(name);
		info.setResource(resource);
		String id = conns.saveOrUpdateResourceMeta(info);
		ids.add(id);
		return id;
	}

	private static String market(IConnMetaInfoService conns, String name) {
		DataMarket market = new DataMarket();
		market.setName(name);
		return save(conns, name, market);
	}

	/**
	 * Maps id to name for each listed market; the callers use get, so a market that is not listed
	 * reads as null.
	 */
	private static Map<String, String> markets(ICDMPPluginService cdmp) {
		Map<String, String> names = new HashMap<String, String>();
		for (DataMarket m : cdmp.getAllMarketName()) names.put(m.getId(), m.getName());
		return names;
	}

	@Test
	public void listsRenamesAndNamesOutputTablesOfMarkets() throws Exception {
		IConnMetaInfoService conns = ServerSupport.service(IConnMetaInfoService.class, "iConnMetaInfoService");
		ICDMPPluginService cdmp = ServerSupport.service(ICDMPPluginService.class, "cdmpPluginService");
		String first = market(conns, "j7 first"), second = market(conns, "j7 second");
		assertEquals("j7 first", markets(cdmp).get(first));
		assertEquals("j7 second", markets(cdmp).get(second));

		// Output names start with M_, stay the same for the same market and name, and differ
		// between markets.
		String sales = cdmp.getOutputTableName(first, "sales");
		assertTrue(sales, sales.startsWith("M_"));
		assertEquals(sales, cdmp.getOutputTableName(first, "sales"));
		assertNotEquals(sales, cdmp.getOutputTableName(second, "sales"));
		String costs = cdmp.getOutputTableName(first, "costs");
		// Recording sales twice keeps one entry, in first-seen order, so the list ends as sales
		// then costs.
		cdmp.updateDataMarket(first, sales);
		cdmp.updateDataMarket(first, costs);
		cdmp.updateDataMarket(first, sales);
		ConnResourceMetaInfo info = conns.getConnResourceMetaInfoById(first);
		assertEquals(List.of(sales, costs), info.getSubEntities());

		((DataMarket) info.getResource()).setName("j7 renamed");
		conns.saveOrUpdateResourceMeta(info);
		assertEquals("j7 renamed", markets(cdmp).get(first));
		assertEquals(List.of(sales, costs), conns.getConnResourceMetaInfoById(first).getSubEntities());

		// The warehouse connection id is the same on each call, and its DI_DATABASE_META row is
		// named biDataSource.
		String warehouse = cdmp.getDBMetaInfo();
		assertEquals(warehouse, cdmp.getDBMetaInfo());
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select name from DI_DATABASE_META where DATABASEID = '" + warehouse + "'")) {
			assertTrue(rs.next());
			assertEquals("biDataSource", rs.getString(1));
		}
	}

	/** An output name passed back in stays as it is; deleted markets and other resources are not listed. */
	@Test
	public void outputNamesStayAndOnlyLiveMarketsAreListed() throws Exception {
		IConnMetaInfoService conns = ServerSupport.service(IConnMetaInfoService.class, "iConnMetaInfoService");
		ICDMPPluginService cdmp = ServerSupport.service(ICDMPPluginService.class, "cdmpPluginService");
		String market = market(conns, "j7 dropped");
		String out = cdmp.getOutputTableName(market, "orders");
		// A name the service already returned is passed back unchanged instead of being renamed
		// again.
		assertEquals(out, cdmp.getOutputTableName(market, out));

		DatabaseMetaInfo db = new DatabaseMetaInfo();
		db.setName("j7 db"); db.setDbType("MariaDB"); db.setConnectType("Native"); db.setHostName("127.0.0.1");
		// A plain database resource saved beside the markets, to check that the market list leaves
		// it out.
		String dbId = save(conns, "j7 db", db);
		ConnResourceMetaInfo dropped = conns.getConnResourceMetaInfoById(market);
		dropped.setDeleteFlag(true);
		conns.saveOrUpdateResourceMeta(dropped);
		Map<String, String> names = markets(cdmp);
		assertFalse(names.containsKey(market));
		assertFalse(names.containsKey(dbId));
	}
}
