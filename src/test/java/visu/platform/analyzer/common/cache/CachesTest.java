package visu.platform.analyzer.common.cache;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import visu.platform.analyzer.ServerSupport;
import visu.platform.analyzer.common.cache.helper.CubeCMHelper;
import visu.platform.analyzer.common.cache.helper.MdxCache;
import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.service.IModelService;
import visu.platform.analyzer.page.CubeNavigationTest;
import visu.platform.analyzer.page.response.VSAxisMember;
import visu.platform.analyzer.page.service.IAnalyzerService;

/** A changed model or changed data evicts the model's cube, members and MDX results. */
public class CachesTest {
	static final String TABLE = "j14_cache_sales";
	String ds;

	@After
	public void dropModel() throws Exception {
		CubeNavigationTest.deleteModel(ds, TABLE);
	}

	@Test
	public void changedModelEvictsItsCubeMembersAndMdxResults() throws Exception {
		CubeNavigationTest.sql("drop table if exists " + TABLE, "create table " + TABLE + " (region varchar(20), city varchar(20), amount double)",
				"insert into " + TABLE + " values ('north','n1',1),('south','s1',4)");
		ds = CubeNavigationTest.saveModel("j14", TABLE);
		IAnalyzerService analyzer = ServerSupport.service(IAnalyzerService.class, "iAnalyzerService");
		assertEquals("j14 sales", analyzer.getDataCube(ds).getCaption());
		MdxCache cubes = CubeCMHelper.getCubeCache(), members = CubeCMHelper.getMemberCache(), mdx = CubeCMHelper.getMDXCache();
		// Held to check by identity that the save builds a new cube.
		Object cube = cubes.get(ds);
		// The third argument ties the entry to the cube key ds, so evicting that cube drops it.
		mdx.put("j14 query", "j14 result", ds);

		// the model saved again by a caller (before its first sync, after which its connection is fixed): a new cube, MDX results go
		IModelService models = ServerSupport.service(IModelService.class, "iModelService");
		DataSource source = models.findDataSourceByID(ds);
		source.setCaption("j14 renamed");
		models.saveOrUpdateDataSource(source);
		assertNotSame(cube, cubes.get(ds));
		assertNull(mdx.get("j14 query"));
		assertEquals("j14 renamed", analyzer.getDataCube(ds).getCaption());

		// rows synced into the warehouse: the cube goes, the next read sees the rows
		CubeNavigationTest.sync(ds);
		assertNull(cubes.get(ds));
		assertEquals(Arrays.asList("north", "south"), captions(analyzer.getLevelMembers(ds, "[geo].[region]", false)));

		// new rows synced again: the cached members go too
		List<Object> memberKeys = new ArrayList<Object>(members.getRelationMap().get(ds));
		assertNotNull(members.get(memberKeys.get(0)));
		CubeNavigationTest.sql("insert into " + TABLE + " values ('east','e1',8)");
		CubeNavigationTest.sync(ds);
		// Polls at most 100 × 100 ms, about 10 s, before the asserts.
		for (int i = 0; i < 100 && cubes.get(ds) != null; i++) Thread.sleep(100); // a repeated sync runs in the background
		assertNull(cubes.get(ds));
		for (Object key : memberKeys) assertNull(members.get(key));
		assertEquals(Arrays.asList("east", "north", "south"), captions(analyzer.getLevelMembers(ds, "[geo].[region]", false)));

		// the model deleted: its cube goes
		CubeNavigationTest.deleteModel(ds, TABLE);
		assertNull(cubes.get(ds));
		// Already deleted; @After then gets null.
		ds = null;
	}

	/** Evicting or replacing a cube evicts only the member, column and MDX entries recorded for it; clearing clears all. */
	@Test
	public void cubeListenerEvictsRelatedEntries() throws Exception {
		// Only boots the server; the caches are then used directly in this JVM.
		ServerSupport.server();
		MdxCache cubes = CubeCMHelper.getCubeCache();
		List<MdxCache> related = Arrays.asList(CubeCMHelper.getMemberCache(), CubeCMHelper.getColumnCache(), CubeCMHelper.getMDXCache());
		for (MdxCache cache : related) {
			cache.put("j14 a", "a", "j14 cube a");
			cache.put("j14 b", "b", "j14 cube b");
		}
		// A put under a cube key evicts what was recorded for it, as a replacement would; b stays.
		cubes.put("j14 cube a", "cube a");
		for (MdxCache cache : related) {
			assertNull(cache.get("j14 a"));
			assertEquals("b", cache.get("j14 b"));
			// Put back, so the next eviction can show that a is kept.
			cache.put("j14 a", "a", "j14 cube a");
		}
		cubes.evict("j14 cube b");
		for (MdxCache cache : related) {
			assertEquals("a", cache.get("j14 a"));
			assertNull(cache.get("j14 b"));
		}
		cubes.evict("j14 cube a");
		// Evicting a cube that is already gone must not fail.
		cubes.evict("j14 cube a");
		for (MdxCache cache : related) {
			assertNull(cache.get("j14 a"));
			cache.put("j14 c", "c", "j14 cube c");
		}
		// Clearing drops the entries of every cube, even c, which never was in the cube cache.
		cubes.clear();
		for (MdxCache cache : related) assertNull(cache.get("j14 c"));
	}

	static List<String> captions(List<VSAxisMember> members) {
		List<String> captions = new ArrayList<String>();
		for (VSAxisMember m : members) captions.add(m.getCaption());
		return captions;
	}
}
