/*
 * Drives iDimensionService against MariaDB. It covers custom dimensions stored as tables of their
 * own, dimension metas with their values and group metas, the data sources tied to a group meta,
 * custom group metas kept in a model's table, and deleting each of these. Ids and table names made
 * here carry the run suffix SFX, so cleanUp can match leftovers with like patterns after a test
 * stopped midway. Helpers build metas in memory, and groups() renders a meta's groups as a sorted
 * string, so saved and loaded metas are compared as text.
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
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import visu.platform.analyzer.ServerSupport;
import visu.platform.analyzer.model.bean.GroupBean;
import visu.platform.analyzer.model.query.SQLQuery;
import visu.platform.analyzer.model.service.IConnMetaInfoService;
import visu.platform.analyzer.model.service.IDimensionService;
import visu.platform.analyzer.model.service.IHelperService;
import visu.platform.analyzer.model.service.IModelService;
import visu.platform.analyzer.model.support.DSTableNameSupport;
import visu.platform.analyzer.model.support.MetaDataConvertUtils;
import visu.platform.base.entity.DatabaseMetaInfo;

/** Custom dimensions, dimension metas and group metas through iDimensionService. */
public class DimensionsGroupsTest {
	private static final String URL = "jdbc:mariadb://127.0.0.1:3306/test", TABLE = "j6_dim_sales";
	/**
	 * The base-36 nanosecond clock keeps this run's ids apart from earlier runs; CD_TABLE is both
	 * the custom dimension's name and the name of its table.
	 */
	private static final String SFX = Long.toString(System.nanoTime(), 36), CD_TABLE = "j6cd" + SFX;

	@BeforeClass
	public static void createTable() throws Exception {
		sql("drop table if exists " + TABLE, "create table " + TABLE + " (region varchar(20), amount double)",
				"insert into " + TABLE + " values ('north', 1), ('south', 2), ('east', 3)");
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		// Also removes rows a failed test left before its own deletes: metaIds starting j6 and
		// ending with SFX, the custom dimension row, and models with this caption already flagged
		// deleted.
		sql("drop table if exists " + TABLE, "drop table if exists " + CD_TABLE,
				"delete from BI_CUSTOM_DIMENSION where cdname = '" + CD_TABLE + "'",
				"delete from BI_COMMON_DIMENSION where metaId like 'j6%" + SFX + "'",
				"delete from BI_DIMENSION_META where metaId like 'j6%" + SFX + "'",
				"delete from BI_GROUP_META where metaId like 'j6%" + SFX + "'",
				"delete from BI_DATA_SOURCE where caption = 'j6 sales' and deleteFlag = 1");
	}

	@Test
	public void savesLoadsRelatesAndDeletesDimensionsAndGroups() throws Exception {
		IDimensionService dims = ServerSupport.service(IDimensionService.class, "iDimensionService");
		// a custom dimension becomes a table of its rows; one with fewer types than fields is refused
		CustomDimension cd = new CustomDimension();
		cd.setCdname(CD_TABLE);
		cd.setFields(Arrays.asList("code", "label"));
		// One type per field, in the same order.
		cd.setTypes(Arrays.asList(DataTypeEnum.String, DataTypeEnum.Integer));
		List<RowValue> rows = new ArrayList<>();
		for (Object[] r : new Object[][] { { "a", 1 }, { "b", 2 } }) {
			RowValue v = new RowValue();
			// Each array gives one row's values in field order.
			v.addDatas(r);
			rows.add(v);
		}
		cd.setValues(rows);
		String cdId = dims.saveOrUpdateDimension(cd);
		// Saving writes the two rows into a table named CD_TABLE.
		assertEquals(2, count("select count(*) from " + CD_TABLE));
		CustomDimension bad = new CustomDimension();
		bad.setCdname("j6bad" + SFX);
		bad.setFields(Arrays.asList("x"));
		bad.setTypes(new ArrayList<DataTypeEnum>());
		// One field with no types is refused with a null id, not an exception.
		assertNull(dims.saveOrUpdateDimension(bad));
		CustomDimension found = dims.findDimensionById(cdId);
		found.initDictionary();
		assertEquals(Arrays.asList("code", "label"), found.getFields());
		assertEquals(2, found.getValues().size());
		// getAllDimensions lists the saved dimension by its returned id.
		assertTrue(dims.getAllDimensions().stream().anyMatch(d -> cdId.equals(d.getId())));

		// a dimension meta with three values and a group meta of two groups
		CommonDimensionMeta dm = dimensionMeta("j6dm" + SFX, "j6gm" + SFX);
		// A successful save of the list is expected to return null.
		assertNull(dims.saveOrUpdateDimensionMetas(Arrays.asList(dm)));
		CommonDimensionMeta loaded = dims.loadDimensionMeta(dm.getMetaId());
		assertEquals("area", loaded.getDimensionName());
		assertEquals(3, loaded.getCommonDimensions().size());
		// Loading brings back the three values and the one group meta with the dimension meta.
		assertEquals(1, loaded.getGroupMetas().size());
		// The meta appears in both listings; only the full listing is read for its groups.
		assertTrue(dims.loadOnlyDimensionMetas().stream().anyMatch(m -> dm.getMetaId().equals(m.getMetaId())));
		CommonDimensionMeta full = dims.loadDimensionMetas().stream().filter(m -> dm.getMetaId().equals(m.getMetaId())).findFirst().get();
		// groups() sorts names (cold, then warm) and orders values by sort, so south at 1 comes
		// before east at 2.
		assertEquals("{cold=[north], warm=[south, east]}", groups(full.getGroupMetas().iterator().next()));
		// With a null data source id, the group meta is looked up among the common metas.
		CommonGroupMeta gm = dims.loadGroupMeta("j6gm" + SFX, null);
		assertEquals(Arrays.asList("zone"), gm.getLevelNames());
		assertEquals("{cold=[north], warm=[south, east]}", groups(gm));
		assertEquals("area", gm.getDimensionMeta().getDimensionName());

		// a model whose region column groups by the group meta
		IModelService models = ServerSupport.service(IModelService.class, "iModelService");
		// The model's first column groups by this meta by default, which ties the model to both
		// metas.
		String dsId = saveModel(models, gm.getMetaId());
		assertEquals(Arrays.asList(dsId), dims.getAllRelationDataSourceByGroup(gm.getMetaId()));
		assertEquals(Arrays.asList(dsId), dims.getAllRelationDataSourceByDimension(dm.getMetaId()));
		// A dimension id that nothing uses gives null, not an empty list.
		assertNull(dims.getAllRelationDataSourceByDimension("j6none"));
		assertTrue(dims.canModifyDimensionDataType(dm.getMetaId()));

		// a custom group meta of the model, kept in the model's own table
		DataSource ds = models.findDataSourceByID(dsId);
		CommonGroupMeta cg = new CommonGroupMeta();
		cg.setMetaId("j6cg" + SFX);
		cg.setCustom(true);
		cg.setLevelNames(new ArrayList<>(Arrays.asList("pair")));
		// One group, n+s, over north and south; its links carry no CommonDimension.
		cg.getGroupBeans().add(bean("n+s", 1, link("north", 1, null), link("south", 2, null)));
		// The meta id goes into the first column's custom list before saving; the save returns the
		// model id.
		ds.getModel().getLogicColumns().get(0).getColumnGroup().getCustomeGroupMetaIds().add(cg.getMetaId());
		assertEquals(dsId, dims.saveOrUpdateCommonGroupMeta(Arrays.asList(cg), ds));
		String customTable = DSTableNameSupport.getCustomeTable(dsId);
		// Custom groups are kept as rows of the model's own table: one row per value, so two here.
		assertEquals(2, count("select count(*) from " + customTable));
		// Results follow the order of the ids given, with null for the unknown id.
		List<CommonGroupMeta> metas = dims.loadGroupMetas(Arrays.asList(cg.getMetaId(), "j6none"), dsId);
		assertEquals("{n+s=[north, south]}", groups(metas.get(0)));
		assertNull(metas.get(1));
		dims.deleteCommonGroupMeta(cg.getMetaId(), dsId);
		assertNull(dims.loadGroupMeta(cg.getMetaId(), dsId));
		// Deleting the custom meta also empties its rows in the model's table.
		assertEquals(0, count("select count(*) from " + customTable));

		// deleting the dimension meta drops its values and group meta
		dims.deleteDimensioneMeta(dm.getMetaId());
		// Deleting the dimension meta also removes its group meta and its values.
		assertNull(dims.loadDimensionMeta(dm.getMetaId()));
		assertNull(dims.loadGroupMeta(gm.getMetaId(), null));
		assertEquals(0, count("select count(*) from BI_COMMON_DIMENSION where metaId = '" + dm.getMetaId() + "'"));
		// The model is reloaded and saved as deleted, and the tables made for it are dropped.
		ds = models.findDataSourceByID(dsId);
		ds.setDeleteFlag(true);
		models.saveOrUpdateDataSource(ds);
		sql("drop table if exists " + customTable, "drop table if exists " + DSTableNameSupport.getTableName(dsId, TABLE));
	}

	/** Re-saving a loaded meta keeps its groups and their positions at every level; a dropped group meta and one deleted from a caller's copy leave no rows. */
	@Test
	public void resavedAndDeletedGroupMetasKeepOrDropTheirGroups() throws Exception {
		IDimensionService dims = ServerSupport.service(IDimensionService.class, "iDimensionService");
		// Adds to the default meta a second one with a single group, all, and a three-level meta,
		// deep.
		CommonDimensionMeta dm = dimensionMeta("j6rm" + SFX, "j6ra" + SFX);
		CommonGroupMeta second = new CommonGroupMeta();
		second.setMetaId("j6rb" + SFX);
		second.getGroupBeans().add(bean("all", 1));
		dm.getGroupMetas().add(second);
		CommonGroupMeta deep = new CommonGroupMeta();
		deep.setMetaId("j6rc" + SFX);
		// deep: northern at 25 holds polar (1) and temperate (2); polar holds arctic (1), and
		// temperate holds eastern (1) and western (2).
		deep.getGroupBeans().add(under(bean("northern", 25), under(bean("polar", 1), bean("arctic", 1)),
				under(bean("temperate", 2), bean("eastern", 1), bean("western", 2))));
		dm.getGroupMetas().add(deep);
		dims.saveOrUpdateDimensionMetas(Arrays.asList(dm));
		// The loaded copy is re-saved, not dm, so its groups come from storage; dropping second
		// from this copy is what removes that meta.
		CommonDimensionMeta loaded = dims.loadDimensionMetas().stream().filter(m -> dm.getMetaId().equals(m.getMetaId())).findFirst().get();
		loaded.getGroupMetas().removeIf(m -> m.getMetaId().equals(second.getMetaId()));
		dims.saveOrUpdateDimensionMetas(Arrays.asList(loaded));
		assertEquals("{cold=[north], warm=[south, east]}", groups(dims.loadGroupMeta("j6ra" + SFX, null)));
		assertNull(dims.loadGroupMeta(second.getMetaId(), null));
		// Positions read back per level: 25 on the top group, and each leaf's own position, with
		// leaves sorted so their order does not matter.
		assertEquals(25, dims.loadGroupMeta(deep.getMetaId(), null).getGroupBeans().get(0).getPosition());
		assertEquals("[arctic1, eastern1, western2]", dims.loadGroupMeta(deep.getMetaId(), null).getGroupBeans().get(0).getChildren()
				.stream().flatMap(b -> b.getChildren().stream()).map(b -> b.getGroupName() + b.getPosition()).sorted().toList().toString());
		// The dropped meta leaves no rows in BI_COMMON_GROUP.
		assertEquals(0, count("select count(*) from BI_COMMON_GROUP where metaId = '" + second.getMetaId() + "'"));

		CommonGroupMeta copy = dims.loadGroupMeta("j6ra" + SFX, null);
		CommonGroupMeta unknown = new CommonGroupMeta();
		unknown.setMetaId("j6none");
		// deleteGroupMetas takes meta objects: here a loaded copy plus one whose id matches
		// nothing, which passes without error.
		dims.deleteGroupMetas(Arrays.asList(copy, unknown));
		assertNull(dims.loadGroupMeta(copy.getMetaId(), null));
		assertEquals(0, count("select count(*) from BI_COMMON_GROUP where metaId = '" + copy.getMetaId() + "'"));
		// deep's groups hold no values, so once j6ra is deleted and second is dropped, no
		// membership rows should join to dm's values.
		assertEquals(0, count("select count(*) from BI_DIMENSION_GROUP g join BI_COMMON_DIMENSION d on g.dimensionId = d.dimensionId"
				+ " where d.metaId = '" + dm.getMetaId() + "'"));
		// Removes what remains of this test's metas.
		dims.deleteDimensioneMeta(dm.getMetaId());
	}

	/** Values north, south, east; one group meta: cold = [north], warm = [south, east]. */
	private static CommonDimensionMeta dimensionMeta(String metaId, String groupMetaId) {
		CommonDimensionMeta dm = new CommonDimensionMeta();
		dm.setMetaId(metaId);
		dm.setDimensionName("area");
		// Positions 1 to 3 fix the value order. The links point at these same objects, so groups
		// refer to the values saved with them.
		CommonDimension north = value("north", 1), south = value("south", 2), east = value("east", 3);
		dm.getCommonDimensions().addAll(Arrays.asList(north, south, east));
		CommonGroupMeta gm = new CommonGroupMeta();
		gm.setMetaId(groupMetaId);
		gm.setMetaName("zones");
		gm.setLevelNames(new ArrayList<>(Arrays.asList("zone")));
		// cold holds north at sort 1; warm holds south at 1 and east at 2.
		gm.getGroupBeans().add(bean("cold", 1, link("north", 1, north)));
		gm.getGroupBeans().add(bean("warm", 2, link("south", 1, south), link("east", 2, east)));
		dm.getGroupMetas().add(gm);
		return dm;
	}

	private static CommonDimension value(String v, int position) {
		CommonDimension d = new CommonDimension();
		d.setDataValue(v);
		d.setPosition(position);
		return d;
	}

	private static CommonDimensionGroup link(String v, long sort, CommonDimension d) {
		CommonDimensionGroup g = new CommonDimensionGroup();
		g.setDataValue(v);
		g.setSort(sort);
		// d may be null; custom groups pass plain values this way.
		g.setCommonDimension(d);
		return g;
	}

	private static GroupBean bean(String name, int position, CommonDimensionGroup... links) {
		GroupBean b = new GroupBean();
		b.setGroupName(name);
		b.setPosition(position);
		// position is the group's own place at its level.
		b.getDimensionGroups().addAll(Arrays.asList(links));
		return b;
	}

	private static GroupBean under(GroupBean parent, GroupBean... children) {
		// Links both directions, parent on each child and child in the parent's list, and returns
		// the parent so calls nest.
		for (GroupBean child : children) child.setParent(parent);
		parent.getChildren().addAll(Arrays.asList(children));
		return parent;
	}

	/** The meta's groups by name, each with its values in sort order. */
	private static String groups(CommonGroupMeta meta) {
		StringBuilder sb = new StringBuilder("{");
		// Names go through a TreeSet, so output is sorted and a repeated name appears once,
		// showing its first bean.
		for (String name : new TreeSet<>(meta.getGroupBeans().stream().map(GroupBean::getGroupName).toList())) {
			GroupBean b = meta.getGroupBeans().stream().filter(x -> x.getGroupName().equals(name)).findFirst().get();
			// Values are sorted by sort ascending, so links south (1) and east (2) print as
			// [south, east].
			List<String> values = b.getDimensionGroups().stream().sorted((x, y) -> Long.compare(x.getSort(), y.getSort()))
					.map(CommonDimensionGroup::getDataValue).toList();
			// A separator goes before every entry after the first, which shows as the builder
			// holding more than "{".
			sb.append(sb.length() > 1 ? ", " : "").append(name).append('=').append(values);
		}
		return sb.append('}').toString();
	}

	private static String saveModel(IModelService models, String groupMetaId) throws Exception {
		DatabaseMetaInfo db = new DatabaseMetaInfo();
		db.setName("j6"); db.setDbType("MARIADB"); db.setConnectType("Native"); db.setHostName("127.0.0.1");
		db.setPort("3306"); db.setDbName("test"); db.setUserName("root"); db.setPassword("");
		ConnResourceMetaInfo resource = new ConnResourceMetaInfo();
		resource.setName("j6 maria"); resource.setType("DB"); resource.setResource(db);
		SQLQuery query = new SQLQuery();
		query.setQueryName("j6");
		// Each call saves a new connection resource for the model.
		query.setDbMetaId(ServerSupport.service(IConnMetaInfoService.class, "iConnMetaInfoService").saveOrUpdateResourceMeta(resource));
		List<MetaColumn> columns = ServerSupport.service(IHelperService.class, "iHelperService")
				.getMetaColumns(Arrays.<DataQuery>asList(query), query.getQueryName(), TABLE);
		DataQueryEntity entity = new DataQueryEntity();
		entity.setName(query.getQueryName()); entity.setTable(TABLE); entity.setColumns(columns);
		DataQueryRelation relation = new DataQueryRelation();
		relation.setEntities(new ArrayList<>(Arrays.asList(entity)));
		relation.setClauses(new ArrayList<Clause>());
		DataConnection connection = new DataConnection();
		connection.setQuery(query);
		connection.setRelation(relation);
		DataModel model = new DataModel();
		model.setLogicColumns(MetaDataConvertUtils.generateLogicColumns(columns));
		ColumnGroup columnGroup = new ColumnGroup();
		columnGroup.setDefaultGroupMetaId(groupMetaId);
		// The first logic column gets groupMetaId as its default group; the relation lookups find
		// the model through this link.
		model.getLogicColumns().get(0).setColumnGroup(columnGroup);
		DataSource ds = new DataSource();
		ds.setCaption("j6 sales");
		ds.setConnection(connection);
		ds.setModel(model);
		return models.saveOrUpdateDataSource(ds);
	}

	private static int count(String query) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query)) {
			// Callers pass count queries, which return exactly one row.
			rs.next();
			return rs.getInt(1);
		}
	}

	private static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement s = c.createStatement()) {
			// Runs the statements in order on one connection; the first failure stops the rest.
			for (String q : statements) s.execute(q);
		}
	}
}
