/*
 * Tests the DAO beans of the running server against the local MariaDB test database, covering
 * round trips, soft deletes and hand-written queries. Every row a test creates carries SFX, a
 * suffix unique to the run, as its id, caption, type, name or group id. That way runs don't meet
 * each other's data, and cleanUp can delete everything by that value after all tests.
 */
package visu.platform.analyzer.model.dao;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;

import visu.platform.analyzer.ServerSupport;
import visu.platform.analyzer.model.CommonDimension;
import visu.platform.analyzer.model.CommonDimensionGroup;
import visu.platform.analyzer.model.CommonGroup;
import visu.platform.analyzer.model.CommonGroupMeta;
import visu.platform.analyzer.model.ConnResourceMetaInfo;
import visu.platform.analyzer.model.CustomDimension;
import visu.platform.analyzer.model.CustomeTable;
import visu.platform.analyzer.model.CustomeTable.Column;
import visu.platform.analyzer.model.CustomeTable.StoreType;
import visu.platform.analyzer.model.DataSource;

/** The DAOs of the start's context on MariaDB, and the hand-written queries the service tests don't reach. */
public class RepositoryDaoTest {
	/**
	 * Long.toString(n, 36) writes the nano time in base 36, e.g. 36 becomes "10", giving SFX
	 * "t210" and TABLE "X_t210".
	 */
	private static final String SFX = "t2" + Long.toString(System.nanoTime(), 36), TABLE = "X_" + SFX;

	@AfterClass
	public static void cleanUp() throws Exception {
		// Statements run in order and the first that throws stops the rest, so a failure here can
		// leave later tables uncleaned.
		sql("drop table if exists " + TABLE, "delete from BI_DATA_SOURCE where caption = '" + SFX + "'",
				"delete from BI_RESOURCE_METAINFO where type = '" + SFX + "'", "delete from BI_CUSTOM_DIMENSION where cdname = '" + SFX + "'",
				"delete from BI_DIMENSION_GROUP where groupId = '" + SFX + "'", "delete from BI_COMMON_DIMENSION where dimensionId = '" + SFX + "'",
				"delete from BI_GROUP_META where metaId = '" + SFX + "'");
	}

	/**
	 * Uses one statement for all queries; the first exception stops the loop and propagates.
	 */
	private static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", ""); Statement s = c.createStatement()) {
			for (String q : statements) s.execute(q);
		}
	}

	@Test
	public void dataSourceRoundTripWithSoftDeleteAndSyncFlag() throws Exception {
		IDataSourceDao dao = ServerSupport.bean(IDataSourceDao.class);
		DataSource ds = new DataSource();
		ds.setId(SFX);
		ds.setCaption(SFX);
		dao.saveOrUpdate(ds);
		assertEquals(SFX, dao.get(SFX).getCaption());
		// A fresh data source starts with the first-sync flag false; updateSyncFlag sets it true.
		assertFalse(dao.get(SFX).isFirstSync());
		assertTrue(dao.getAll().stream().anyMatch(d -> SFX.equals(d.getId())));
		dao.updateSyncFlag(SFX);
		assertTrue(dao.get(SFX).isFirstSync());
		dao.deleteById(SFX);
		// deleteById only flags the row, so get still finds it while getAll, checked next, leaves
		// it out.
		assertTrue("a soft delete keeps the row", dao.get(SFX).isDeleteFlag());
		assertFalse(dao.getAll().stream().anyMatch(d -> SFX.equals(d.getId())));
	}

	/** Resources by type skip used and deleted ones; the name lookup; a custom dimension's soft delete. */
	@Test
	public void resourceAndCustomDimensionQueries() throws Exception {
		IResourceMetaInfoDao resources = ServerSupport.bean(IResourceMetaInfoDao.class);
		// Two resources of type SFX, one marked used; the type query returns only the free one.
		String free = resource(resources, "free", false), used = resource(resources, "used", true);
		assertEquals(Arrays.asList(free), resources.getConnResourceByType(SFX).stream().map(ConnResourceMetaInfo::getId).toList());
		assertEquals("used", resources.getResourceName(used));
		// An id with no row gives null rather than an exception.
		assertNull(resources.getResourceName("t2none"));
		resources.deleteById(free);
		assertTrue(resources.getConnResourceByType(SFX).isEmpty());
		// The name lookup still finds a deleted resource although the type query no longer lists
		// it.
		assertEquals("free", resources.getResourceName(free));

		ICustomDimensionDao dims = ServerSupport.bean(ICustomDimensionDao.class);
		CustomDimension cd = new CustomDimension();
		cd.setCdname(SFX);
		dims.saveOrUpdate(cd);
		// cd had no id before saving, so this relies on saveOrUpdate assigning one to the object.
		dims.deleteById(cd.getId());
		assertTrue(dims.get(cd.getId()).isDeleteFlag());
	}

	/** Saving a group's links replaces the old ones and they load in sort order; custom group metas list apart. */
	@Test
	public void groupLinksAndDimensionMetaQueries() throws Exception {
		ICommonGroupMetaDao groups = ServerSupport.bean(ICommonGroupMetaDao.class);
		// Inserted by SQL so the later link can point at a common dimension with id SFX.
		sql("insert into BI_COMMON_DIMENSION (DIMENSIONID, DATAVALUE) values ('" + SFX + "', 'north')");
		CommonDimension value = new CommonDimension();
		value.setDimensionId(SFX);
		CommonGroup group = new CommonGroup();
		group.setGroupId(SFX);
		// Links are given as b with sort 2 before a with sort 1; loading returns a, b, so order
		// follows sort, not insertion.
		group.setDimensionGroups(Arrays.asList(link("b", 2, null), link("a", 1, null)));
		groups.saveDimensionGroups(group);
		assertEquals(Arrays.asList("a", "b"), groups.loadDimensionGroups(SFX).stream().map(CommonDimensionGroup::getDataValue).toList());
		group.setDimensionGroups(Arrays.asList(link("north", 1, value)));
		// The second save leaves one link instead of three, and that link carries the joined
		// dimension's value north.
		groups.saveDimensionGroups(group);
		List<CommonDimensionGroup> links = groups.loadDimensionGroups(SFX);
		assertEquals("north", links.get(0).getCommonDimension().getDataValue());
		assertEquals(1, links.size());
		groups.deleteDimensionGroup(SFX);
		assertTrue(groups.loadDimensionGroups(SFX).isEmpty());

		CommonGroupMeta meta = new CommonGroupMeta();
		meta.setMetaId(SFX);
		meta.setCustom(true);
		groups.saveOrUpdate(meta);
		assertTrue(groups.loadAllCommonGroupMeta().stream().anyMatch(m -> SFX.equals(m.getMetaId())));
		// Unlike the soft deletes above, delete removes the meta, so get returns null.
		groups.delete(groups.get(SFX));
		assertNull(groups.get(SFX));
	}

	/** An X_ table: rows are inserted without id, read by column and store type, updated by id and deleted. */
	@Test
	public void customeTableStatements() throws Exception {
		ICustomeTableDao dao = ServerSupport.bean(ICustomeTableDao.class);
		assertTrue(dao.createCustomeTable(TABLE));
		CustomeTable group = row("g1", "north", StoreType.DIMENSION_GROUP), alias = row("g1", "N", StoreType.DATA_ALIAS);
		// Both rows share column1 g1 but differ in store type, so queries must filter by type as
		// well.
		dao.saveOrUpdateCustomeTable(TABLE, Arrays.asList(group, alias));
		List<CustomeTable> read = dao.queryById(TABLE, StoreType.DIMENSION_GROUP, Column.COLUMN1, "g1");
		// The read row's id equals group's id, so saving without an id sets the generated id back
		// on the object.
		assertEquals(Arrays.asList(group.getId() + " north"), read.stream().map(t -> t.getId() + " " + t.getColumn2()).toList());
		read.get(0).setColumn2("south");
		// A row that has an id is updated, not inserted again, as the single south row shows.
		dao.saveOrUpdateCustomeTable(TABLE, read);
		assertEquals("south", dao.queryById(TABLE, StoreType.DIMENSION_GROUP, Column.ID, group.getId()).get(0).getColumn2());
		// Deleting by ID removes only the group row; the alias row with the same column1 stays, as
		// checked next.
		dao.deleteByIds(TABLE, Arrays.asList(group.getId()), Column.ID);
		assertTrue(dao.queryById(TABLE, StoreType.DIMENSION_GROUP, Column.COLUMN1, "g1").isEmpty());
		assertEquals("N", dao.queryById(TABLE, StoreType.DATA_ALIAS, Column.COLUMN1, "g1").get(0).getColumn2());
		// Deleting by COLUMN1 removes every remaining row whose column1 is g1.
		dao.deleteById(TABLE, "g1", Column.COLUMN1);
		assertTrue(dao.queryById(TABLE, StoreType.DATA_ALIAS, Column.COLUMN1, "g1").isEmpty());
	}

	private static String resource(IResourceMetaInfoDao dao, String name, boolean used) {
		ConnResourceMetaInfo info = new ConnResourceMetaInfo();
		info.setName(name);
		info.setType(SFX);
		info.setUsedFlag(used);
		dao.saveOrUpdate(info);
		// Returns the id that saveOrUpdate assigned to the new resource.
		return info.getId();
	}

	private static CommonDimensionGroup link(String v, long sort, CommonDimension d) {
		CommonDimensionGroup g = new CommonDimensionGroup();
		g.setGroupId(SFX);
		g.setDataValue(v);
		g.setSort(sort);
		g.setCommonDimension(d);
		return g;
	}

	private static CustomeTable row(String group, String value, StoreType type) {
		CustomeTable t = new CustomeTable();
		t.setColumn1(group);
		t.setColumn2(value);
		// The store type is kept as its name string, which queryById matches against.
		t.setStoreType(type.getName());
		return t;
	}
}
