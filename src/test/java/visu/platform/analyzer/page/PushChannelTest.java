/*
 * Opens a socket to the server's push port, registers a screen of two cells and reads their
 * responses there. It then changes one cell's filter and triggers a sync that makes the server
 * push unasked. Commands go as ScreenDataWrapper messages tagged with REQ, and responses come back
 * as length-framed Hessian bodies. The observers the sync machinery keeps for the model are read
 * by reflection and must be gone once the socket closes.
 */
package visu.platform.analyzer.page;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.techstar.framework.hessian.utils.HessianOperUtils;

import visu.platform.analyzer.ServerSupport;
import visu.platform.analyzer.model.service.INotifyService;
import visu.platform.analyzer.model.support.DataSourceSyncUtils;
import visu.platform.analyzer.page.meta.VSScreen;
import visu.platform.analyzer.page.meta.VSWorkCell;
import visu.platform.analyzer.page.meta.filter.DimensionFilter;
import visu.platform.analyzer.page.response.VSResponse;
import visu.platform.analyzer.page.revelation.command.ChangeFilter;
import visu.platform.analyzer.page.revelation.command.ICommand;
import visu.platform.analyzer.page.revelation.command.RegisterVSScreen;
import visu.platform.analyzer.page.revelation.tcpTransport.ScreenDataWrapper;
import visu.platform.revelation.transmission.provider.DataMessageHelper;

/**
 * A screen connected to the start's push channel registers, sends commands and reads its
 * cells' responses there; after a sync its cell is pushed again unasked; its observers go with it.
 */
public class PushChannelTest {
	/**
	 * REQ is unique per run and also names the file under contextStore that tearDown deletes.
	 */
	static final String TABLE = "j15_push_sales", REQ = "j15-" + System.nanoTime();
	static String ds;

	@BeforeClass
	public static void setUp() throws Exception {
		ds = WorkCellAnalysisTest.model("j15", TABLE);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		CubeNavigationTest.deleteModel(ds, TABLE);
		new File("contextStore", REQ).delete();
		// File.delete on a directory succeeds only when it is empty, so other contents keep
		// contextStore.
		new File("contextStore").delete();
	}

	static void send(Socket socket, ICommand command) throws Exception {
		ScreenDataWrapper wrapper = new ScreenDataWrapper();
		wrapper.setRuntimeId(REQ); wrapper.setObjData(command);
		// The 2 passed here is the same value read expects as each response's leading int.
		DataMessageHelper.sendMessage(socket.getOutputStream(), wrapper, 2);
	}

	/** The next count responses on the channel, by cell runtime id. */
	static String read(DataInputStream in, int count) throws Exception {
		// TreeMap sorts by cell runtime id, so the string doesn't depend on the order cells answer
		// in.
		Map<String, String> byCell = new TreeMap<String, String>();
		for (int i = 0; i < count; i++) {
			assertEquals(2, in.readInt());
			// Each frame is the int 2, a body length and that many Hessian bytes; readFully blocks
			// until all arrive or the socket times out.
			byte[] body = new byte[in.readInt()];
			in.readFully(body);
			VSResponse response = (VSResponse) HessianOperUtils.getObject(body);
			assertEquals(REQ, response.getScreenId());
			byCell.put(response.getCellRuntimeId(), WorkCellAnalysisTest.rows(response.getResult()));
		}
		return byCell.toString();
	}

	@SuppressWarnings("unchecked")
	static Set<?> pushObservers() throws Exception {
		// Both fields are private, so reflection opens them; the map is static, hence get(null),
		// and is keyed by model id.
		Field observables = DataSourceSyncUtils.class.getDeclaredField("dataSourceObservables");
		Field push = DataSourceSyncUtils.DSObservable.class.getDeclaredField("myObservers");
		observables.setAccessible(true); push.setAccessible(true);
		return (Set<?>) push.get(((Map<String, Object>) observables.get(null)).get(ds));
	}

	@Test
	public void screenOnThePushChannel() throws Exception {
		try (Socket socket = new Socket("127.0.0.1", ServerSupport.server().getPushPort())) {
			// Any read waits at most 120 s before throwing, so a missing push fails rather than
			// hangs.
			socket.setSoTimeout(120000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			VSWorkCell a = WorkCellAnalysisTest.cell(ds, "A", "[region]");
			DimensionFilter regions = new DimensionFilter("[region]", "[region].[north]");
			regions.addPredicate("[region].[south]");
			a.addFilter(regions);
			VSScreen screen = new VSScreen();
			screen.setScreenId("S-" + REQ);
			screen.setWorkCells(Arrays.asList(a, WorkCellAnalysisTest.cell(ds, "B", "[city]")));
			RegisterVSScreen register = new RegisterVSScreen();
			register.setVsScreen(screen);
			send(socket, register);
			// The region filter applies to cell A only; cell B still lists e1 with 16.0.
			assertEquals("{rt-A=north:3.0;south:12.0;, rt-B=e1:16.0;n1:1.0;n2:2.0;s1:12.0;}", read(in, 2));

			ChangeFilter change = new ChangeFilter();
			change.setFilter(new DimensionFilter("[region]", "[region].[north]")); change.setCellRuntimeId("rt-A");
			send(socket, change);
			// Only the cell whose filter changed answers.
			assertEquals("{rt-A=north:3.0;}", read(in, 1));

			// a sync appends the rows that the query returns now
			WorkCellAnalysisTest.sql("delete from " + TABLE, "insert into " + TABLE + " values ('north','n1',10,'a')");
			ServerSupport.service(INotifyService.class, "iNotifyService").notifyDataSync(ds, true);
			// 13.0 is the old 3.0 for north plus the new 10.
			assertEquals("{rt-A=north:13.0;}", read(in, 1));
			// Two observers while connected, one for each of the screen's cells.
			assertEquals(2, pushObservers().size());
		}
		// Removal after the socket closes is not immediate, so this polls up to 100 times at 50
		// ms.
		for (int i = 0; i < 100 && !pushObservers().isEmpty(); i++) Thread.sleep(50);
		assertTrue(pushObservers().isEmpty());
	}
}
