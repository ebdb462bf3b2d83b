/*
 * Runs MDX through iAnalyzerService on two saved models' cubes and compares the rendered rows, or
 * checks that bad queries come back as exceptions carrying a given message. The first model comes
 * from WorkCellAnalysisTest and the second, a geo table with one city name under two regions, from
 * CubeNavigationTest's helpers, which also delete both.
 */
package visu.platform.analyzer.page;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import visu.platform.analyzer.ServerSupport;
import visu.platform.analyzer.page.service.IAnalyzerService;

/** MDX text is parsed by the project's grammar and runs on the model's cube; faults come back as errors. */
public class MdxQueriesTest {
	static final String TABLE = "j10_mdx_sales", GEO = "j10_mdx_geo";
	/**
	 * cube holds "CUBE" followed by the first model's id, the name MDX selects from; geo holds the
	 * second model's id.
	 */
	static String cube, geo;

	@BeforeClass
	public static void setUp() throws Exception {
		cube = "CUBE" + WorkCellAnalysisTest.model("j10", TABLE);
		CubeNavigationTest.sql("drop table if exists " + GEO, "create table " + GEO + " (region varchar(20), city varchar(20), amount double)",
				"insert into " + GEO + " values ('north','newtown',1),('west','newtown',2)");
		// newtown appears under north and under west, so the cube must keep two separate members.
		CubeNavigationTest.sync(geo = CubeNavigationTest.saveModel("j10geo", GEO));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Stripping the CUBE prefix gives back the model id that deleteModel needs.
		CubeNavigationTest.deleteModel(cube.substring("CUBE".length()), TABLE);
		CubeNavigationTest.deleteModel(geo, GEO);
	}

	static String run(String mdx) throws Exception {
		// Rows are rendered by WorkCellAnalysisTest.rows, so expected strings follow its
		// member:value; format.
		return WorkCellAnalysisTest.rows(ServerSupport.service(IAnalyzerService.class, "iAnalyzerService").doAnalyzerByMdx(mdx).getResult());
	}

	@Test
	public void runsMdxOnAModelsCube() throws Exception {
		assertEquals("east:16.0,16.0;north:3.0,2.0;south:12.0,8.0;",
				run("select {[Measures].[amount], [Measures].[Max(amount)]} on columns, {[region].[region].members} on rows from " + cube));
		// a city of the same name under two regions is each region's own
		assertEquals("newtown:1.0;newtown:2.0;",
				run("select {[Measures].[amount]} on 0, {[geo].[north].[newtown], [geo].[west].[newtown]} on 1 from CUBE" + geo));
	}

	/** Calculated members, cross joins and filters evaluate; a syntax error and an unknown name are errors. */
	@Test
	public void calculatedMembersFiltersAndErrors() throws Exception {
		assertEquals("north/e1:null;north/n1:2.0;north/n2:4.0;north/s1:null;", run("with member [Measures].[x] as '[Measures].[amount] * 2'"
				+ " select {[Measures].[x]} on 0, CrossJoin({[region].[north]}, {[city].[city].members}) on 1 from " + cube));
		assertEquals("east:16.0;south:12.0;",
				run("select {[Measures].[amount]} on 0, Filter({[region].[region].members}, [Measures].[amount] > 5) on 1 from " + cube));
		// Each pair is a bad query and a fragment its error message must contain.
		for (String[] bad : new String[][] {{"selec {[Measures].[amount]} on 0 from " + cube, "missing SELECT"},
				{"select {[Measures].[nothere]} on 0 from " + cube, "'[Measures].[nothere]' not found"}}) {
			try {
				run(bad[0]);
				fail(bad[0]);
			} catch (RuntimeException e) {
				// The full message is shown when the fragment is missing.
				assertTrue(e.getMessage(), e.getMessage().contains(bad[1]));
			}
		}
	}
}
