/*
 * Registers a screen of two work cells over a model built by WorkCellAnalysisTest.model, then
 * sends page commands through the analyzer service and compares the responses. The responses are
 * keyed by cell runtime id. Each test uses its own request id, and later commands in a test act on
 * the page context that the earlier commands with that id left behind. The static requests list
 * collects every request id, so tearDown can delete the contextStore file each one leaves.
 */
package visu.platform.analyzer.page;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import visu.platform.analyzer.ServerSupport;
import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.page.meta.FilterIntelScopeEnum;
import visu.platform.analyzer.page.meta.VSOperation;
import visu.platform.analyzer.page.meta.VSScreen;
import visu.platform.analyzer.page.meta.VSWorkCell;
import visu.platform.analyzer.page.meta.VSWorkCellDto;
import visu.platform.analyzer.page.meta.cal.ParameterCalculator;
import visu.platform.analyzer.page.meta.filter.DimensionFilter;
import visu.platform.analyzer.page.meta.filter.MeasureFilter;
import visu.platform.analyzer.page.meta.filter.MeasureOpEnum;
import visu.platform.analyzer.page.meta.filter.SelectItemFilter;
import visu.platform.analyzer.page.meta.filter.SelectionMember;
import visu.platform.analyzer.page.meta.operation.VSDataFilterOperation;
import visu.platform.analyzer.page.meta.runningplugin.GrandConfig;
import visu.platform.analyzer.page.response.VSResponse;
import visu.platform.analyzer.page.revelation.command.*;
import visu.platform.analyzer.page.service.IAnalyzerService;

/**
 * Screen commands update a screen's page context and answer the responses of the work
 * cells they touch. Cell A shows Sum(amount) by region, B by city, on one model; A filters B.
 */
public class ScreenCommandsTest {
	/**
	 * Drop-and-create in WorkCellAnalysisTest.model works on this name, so it must differ from the
	 * table used by other test classes.
	 */
	static final String TABLE = "j12_screen_sales";
	/**
	 * Data source id returned by model in setUp, shared by every cell and operation built here.
	 */
	static String ds;
	/**
	 * Static and shared by both tests; tearDown deletes one contextStore file per entry.
	 */
	static List<String> requests = new ArrayList<String>();

	@BeforeClass
	public static void setUp() throws Exception {
		// model polls the sync status at most 600 times, 100 ms apart, so setUp can take up to
		// about 60 s.
		ds = WorkCellAnalysisTest.model("j12", TABLE);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		CubeNavigationTest.deleteModel(ds, TABLE);
		// File.delete returns false on a non-empty directory, so the files named by request id
		// must go before the directory itself.
		for (String req : requests) new File("contextStore", req).delete();
		new File("contextStore").delete();
	}

	/** Responses by cell runtime id; cells run in parallel, so their order is free. */
	static String run(String req, ICommand command) throws Exception {
		// The TreeMap sorts by runtime id, so "rt-A" always prints before "rt-B" whatever order
		// the responses arrive in. A command with no responses prints "{}", which the
		// quiet-command asserts rely on. Two responses for one cell would keep only the last.
		Map<String, String> byCell = new TreeMap<String, String>();
		for (VSResponse r : ServerSupport.service(IAnalyzerService.class, "iAnalyzerService").executeAnalyzerCmd(command, req))
			byCell.put(r.getCellRuntimeId(), WorkCellAnalysisTest.rows(r.getResult()));
		return byCell.toString();
	}

	/** Registers a screen of cells A (with a region filter shared over the screen) and B, A filtering B. */
	static String register(String req, VSWorkCell b) throws Exception {
		// Recorded before running, so tearDown still removes the context file if registration
		// fails.
		requests.add(req);
		VSWorkCell a = WorkCellAnalysisTest.cell(ds, "A", "[region]");
		// North, south and east are all three regions in the data, so A starts by showing every
		// region.
		DimensionFilter regions = new DimensionFilter("[region]", "[region].[north]");
		regions.addPredicate("[region].[south]");
		regions.addPredicate("[region].[east]");
		// The assert in the first test depends on this scope to carry a change of this filter on
		// to B.
		regions.setFilterScope(FilterIntelScopeEnum.OneInScreen);
		a.addFilter(regions);
		VSScreen screen = new VSScreen();
		// Unique per request, since the request id carries a nanoTime.
		screen.setScreenId("S-" + req);
		screen.setWorkCells(new ArrayList<VSWorkCell>(Arrays.asList(a, b)));
		// The uuid "op1" is what RemoveVSOperations names later in commandsReachTheCellsTheyTouch.
		screen.setOperations(new ArrayList<VSOperation>(Arrays.asList(aFilters("op1", "B"))));
		// With 0, B's measure filter Sum(amount) > minAmount passes every city, because each city
		// sum is at least 1.
		screen.putParameter("minAmount", 0, DataTypeEnum.Number);
		RegisterVSScreen register = new RegisterVSScreen();
		register.setVsScreen(screen);
		return run(req, register);
	}

	/** An operation by which a selection on A filters the target cell. */
	static VSDataFilterOperation aFilters(String uuid, String target) {
		VSDataFilterOperation op = new VSDataFilterOperation();
		op.setUuid(uuid); op.setSourceCell(dto("A"));
		op.setTargetCells(new ArrayList<VSWorkCellDto>(Arrays.asList(dto(target))));
		return op;
	}

	static VSWorkCellDto dto(String cellId) {
		VSWorkCellDto dto = new VSWorkCellDto();
		dto.setCellID(cellId); dto.setDataSourceId(ds);
		return dto;
	}

	/**
	 * Builds fresh objects on every call, so callers may change the result without touching other
	 * selections.
	 */
	static SelectItemFilter south() {
		SelectionMember member = new SelectionMember();
		member.setFormula("[region]"); member.setMember("[region].[south]");
		SelectItemFilter item = new SelectItemFilter();
		item.getSelectionMember().add(member);
		return item;
	}

	@Test
	public void registersAScreenAndChangesAFilter() throws Exception {
		// nanoTime keeps request ids, screen ids and context files apart across runs and tests.
		String req = "j12-job-" + System.nanoTime();
		// A sums by region (east 16, north 1+2, south 4+8). B shows one row per city, and the two
		// s1 rows add to 12.
		assertEquals("{rt-A=east:16.0;north:3.0;south:12.0;, rt-B=e1:16.0;n1:1.0;n2:2.0;s1:12.0;}",
				register(req, WorkCellAnalysisTest.cell(ds, "B", "[city]")));
		ChangeFilter change = new ChangeFilter();
		DimensionFilter north = new DimensionFilter("[region]", "[region].[north]");
		north.setFilterScope(FilterIntelScopeEnum.OneInScreen);
		// Replaces A's three-region filter with north alone, so both cells shrink to the north
		// rows.
		change.setFilter(north); change.setCellRuntimeId("rt-A");
		// the filter shared over the screen reaches B on the same model
		assertEquals("{rt-A=north:3.0;, rt-B=n1:1.0;n2:2.0;}", run(req, change));
	}

	/** Parameters, member selections, compound groups, cell changes, plugins and operations each reach the cells they touch. */
	@Test
	public void commandsReachTheCellsTheyTouch() throws Exception {
		String req = "j12-rules-" + System.nanoTime();
		VSWorkCell b = WorkCellAnalysisTest.cell(ds, "B", "[city]");
		MeasureFilter overMin = new MeasureFilter();
		ParameterCalculator minAmount = new ParameterCalculator();
		minAmount.setParamName("minAmount");
		overMin.setId("overMin"); overMin.setFormula("[amount]"); overMin.setAggreation(AggreationEnum.Sum);
		overMin.setOperEnum(MeasureOpEnum.GREATER_THAN); overMin.setD1(minAmount);
		// Bound to the screen parameter minAmount, so ChangeParameter below changes what B
		// returns.
		b.addFilter(overMin);
		register(req, b);

		ChangeParameter parameter = new ChangeParameter();
		// With 1.5, n1 (1.0) fails Sum > 1.5, and n2 (2.0), s1 and e1 stay. Only B reads the
		// parameter, so only rt-B answers.
		parameter.setInnerCmdType(ChangeParameter.InnerCmdType.Modify); parameter.setParamName("minAmount"); parameter.setValue(1.5);
		assertEquals("{rt-B=e1:16.0;n2:2.0;s1:12.0;}", run(req, parameter));

		SelectMembers select = new SelectMembers();
		select.setSelectItem(south()); select.setCellRuntimeId("rt-A");
		// Only B answers: A's selection of south reaches it through op1, leaving s1.
		assertEquals("{rt-B=s1:12.0;}", run(req, select));
		SelectMembers selectAll = new SelectMembers();
		selectAll.setSelected(true); selectAll.setFormulas(Arrays.asList("[region]")); selectAll.setCellRuntimeId("rt-A");
		// Clears the selection on [region], but n1 stays out because minAmount is still 1.5.
		assertEquals("{rt-B=e1:16.0;n2:2.0;s1:12.0;}", run(req, selectAll));

		// a compound group: members south or east, and Sum(amount) under 14
		SelectItemFilter southOrEast = south();
		// Takes the member from a fresh south(), so changing index 1 to east leaves index 0 as
		// south.
		southOrEast.getSelectionMember().add(south().getSelectionMember().get(0));
		southOrEast.getSelectionMember().get(1).setMember("[region].[east]");
		RangePredicate under14 = new RangePredicate();
		// With LESS_THAN, the bound 14 is the limit the sum must stay under: south (12) passes and
		// east (16) does not, so B keeps s1.
		under14.setFormula("[amount]"); under14.setAggreation(AggreationEnum.Sum); under14.setOpEnum(RangePredicate.RangeOpEnum.LESS_THAN); under14.setLowerBound(14);
		CompoundGroup group = new CompoundGroup();
		group.setSelectItem(southOrEast); group.setRangePredicate(under14);
		CompoundGroupsSelect compound = new CompoundGroupsSelect();
		compound.setGroups(Arrays.asList(group)); compound.setCellRuntimeId("rt-A");
		assertEquals("{rt-B=s1:12.0;}", run(req, compound));
		RemoveVSOperations remove = new RemoveVSOperations();
		remove.setUuids(Arrays.asList("op1"));
		// removing A's filter operation clears the selections it made on B
		assertEquals("{rt-B=e1:16.0;n2:2.0;s1:12.0;}", run(req, remove));

		VSWorkCell maxA = WorkCellAnalysisTest.cell(ds, "A", "[region]");
		// Max per region: north max(1,2)=2, south max(4,8)=8, east 16. Only A answers.
		maxA.getColumnMeasures().set(0, WorkCellAnalysisTest.measure("m1", "[amount]", AggreationEnum.Max));
		ChangeWorkCell changeCell = new ChangeWorkCell();
		changeCell.setWorkCell(maxA);
		assertEquals("{rt-A=east:16.0;north:2.0;south:8.0;}", run(req, changeCell));
		AppendWorkCell append = new AppendWorkCell();
		append.setWorkCell(WorkCellAnalysisTest.cell(ds, "C", "[region]"));
		// C has no filters and no operation points at it yet, so it shows all regions with their
		// sums.
		assertEquals("{rt-C=east:16.0;north:3.0;south:12.0;}", run(req, append));
		ChangeRunningPlugin plugin = new ChangeRunningPlugin();
		GrandConfig total = new GrandConfig();
		total.setShowRowGrandTotal(true); total.setRowGrandRule(GrandEnum.Sum); total.setColumnGrandRule(GrandEnum.Sum); total.setSubTotalGrandRule(GrandEnum.Sum);
		plugin.setPlugin(total); plugin.setCellRuntimeId("rt-C");
		// The grand-total row follows south and adds 16+3+12=31. endsWith leaves C's leading rows
		// unchecked.
		assertTrue(run(req, plugin).endsWith("south:12.0;合计(合计):31.0;}"));

		// a selection on A filters C, which has no filters; one on an unknown cell runs no cell
		AppendVSOperations appendOps = new AppendVSOperations();
		appendOps.setAddedOperations(new ArrayList<VSOperation>(Arrays.asList(aFilters("op2", "C"))));
		// Adding op2 runs no cell, so the answer is "{}".
		assertEquals("{}", run(req, appendOps));
		// The same south selection on A now reaches C through op2: south 12, and a grand total of
		// 12. B is absent because op1 was removed.
		assertEquals("{rt-C=south:12.0;合计(合计):12.0;}", run(req, select));
		select.setCellRuntimeId("rt-X");
		// An unknown runtime id runs no cell.
		assertEquals("{}", run(req, select));

		// commands that run no cell answer no responses
		ChangeVSOperations changeOps = new ChangeVSOperations();
		changeOps.setChangedOperations(new ArrayList<VSOperation>());
		for (ICommand quiet : new ICommand[] {changeOps, new ChangeVSScreen(), new UnRegisterVSScreen()})
			assertEquals(quiet.getCommandType().name(), "{}", run(req, quiet));
	}
}
