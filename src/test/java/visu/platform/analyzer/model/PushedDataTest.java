/*
 * Integration tests that save a data model whose connection is a TCP endpoint listening in server
 * mode, push rows to it over a socket and read the model's table back by plain JDBC against the
 * local MariaDB test database. socketModel wires the model and send, pushAndSync and collection
 * produce rows in the shared code-then-amount layout. Each test must save the model first, because
 * the table name and the sync calls need the id that saveOrUpdateDataSource returns. Cleanup
 * soft-deletes the model and drops its table in a finally block.
 */
package visu.platform.analyzer.model;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.techstar.framework.components.cdmp.core.Row;
import com.techstar.framework.components.cdmp.core.RowMeta;
import com.techstar.framework.components.cdmp.core.RowMetaAndData;
import com.techstar.framework.components.cdmp.core.Value;
import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.transport.endpoints.socket.tcp.TCPConnector;
import com.techstar.framework.components.cdmp.transport.endpoints.socket.tcp.TCPConnectorMeta;
import com.techstar.framework.components.cdmp.transport.endpoints.socket.tcp.TCPEndpointMeta;

import visu.platform.analyzer.ServerSupport;
import visu.platform.analyzer.model.query.socket.SocketEndpointQuery;
import visu.platform.analyzer.model.service.IModelService;
import visu.platform.analyzer.model.service.INotifyService;
import visu.platform.analyzer.model.service.IStoreService;
import visu.platform.analyzer.model.support.DSTableNameSupport;
import visu.platform.analyzer.model.support.MetaDataConvertUtils;

/** Rows pushed over a model's TCP endpoint or by a caller land in its table, and are updated and removed. */
public class PushedDataTest {
	/**
	 * The real table is derived from PUSHED and the model id by DSTableNameSupport, so PUSHED only
	 * names the entity inside the model.
	 */
	static final String URL = "jdbc:mariadb://127.0.0.1:3306/test", PUSHED = "j5_pushed";

	/**
	 * Reads each result row as a list of its column values in column order, starting at JDBC index
	 * 1; an empty result gives an empty list, and try-with-resources closes result set, statement
	 * and connection.
	 */
	static List<List<Object>> rows(String sql) throws Exception {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				List<Object> row = new ArrayList<Object>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.add(rs.getObject(i));
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * The column order code then amount is shared by the model, send and collection, so every pair
	 * of values must be given as code first, amount second.
	 */
	static List<ValueMeta> metas() {
		return Arrays.asList(new ValueMeta("code", ValueMeta.TYPE_STRING), new ValueMeta("amount", ValueMeta.TYPE_NUMBER));
	}

	/**
	 * Builds connector, endpoint, SocketEndpointQuery, one entity table and the logic columns, but
	 * saves nothing; the caller saves the model and sets the returned id.
	 */
	static DataSource socketModel(int port) {
		TCPConnectorMeta connector = new TCPConnectorMeta();
		connector.setHost("127.0.0.1"); connector.setPort(port); connector.setServerMode(true);
		TCPEndpointMeta endpoint = new TCPEndpointMeta();
		endpoint.setConnectorMeta(connector);
		SocketEndpointQuery query = new SocketEndpointQuery();
		query.setEndpointMeta(endpoint);
		List<MetaColumn> columns = MetaDataConvertUtils.convertValueMetas(metas(), PUSHED);
		DataQueryEntity entity = new DataQueryEntity();
		entity.setTable(PUSHED); entity.setColumns(columns);
		DataQueryRelation relation = new DataQueryRelation();
		relation.setEntities(new ArrayList<DataQueryEntity>(Arrays.asList(entity)));
		DataConnection connection = new DataConnection();
		connection.setQuery(query); connection.setRelation(relation);
		DataModel model = new DataModel();
		model.setLogicColumns(MetaDataConvertUtils.generateLogicColumns(columns));
		DataSource ds = new DataSource();
		ds.setCaption("j5 socket"); ds.setConnection(connection); ds.setModel(model);
		return ds;
	}

	/**
	 * codeAmount is a flat list of pairs, so ("a", 1.5, "b", 2.0) gives two rows sharing one
	 * RowMeta; an odd count throws at codeAmount[i + 1].
	 */
	static void send(int port, Object... codeAmount) throws Exception {
		RowMeta meta = new RowMeta();
		meta.setValueMetaList(new ArrayList<ValueMeta>(metas()));
		List<RowMetaAndData> list = new ArrayList<RowMetaAndData>();
		for (int i = 0; i < codeAmount.length; i += 2) {
			Row row = new Row();
			row.setValueList(new ArrayList<Value>(Arrays.asList(new Value(codeAmount[i]), new Value(codeAmount[i + 1]))));
			list.add(new RowMetaAndData(meta, row));
		}
		// The whole list goes as one message on a fresh client socket that is closed right after.
		try (Socket socket = new Socket("127.0.0.1", port)) {
			TCPConnector.send(socket, list);
		}
	}

	/** Sends each code and amount to the model's port as its own message, syncs until all are in its table, returns that table. */
	static String pushAndSync(IModelService models, DataSource ds, int port, Object... codeAmount) throws Exception {
		INotifyService notify = ServerSupport.service(INotifyService.class, "iNotifyService");
		String table = DSTableNameSupport.getTableName(ds.getId(), PUSHED);
		// Each pair is passed to send alone, so every row arrives on its own connection as its own
		// message.
		for (int i = 0; i < codeAmount.length; i += 2) send(port, codeAmount[i], codeAmount[i + 1]);
		// Polls up to 50 times at 200 ms, about 10 s, until the table holds one row per pair, e.g.
		// 4 values need 2 rows; it does not fail on timeout, the caller's assertion does.
		for (int i = 0; i < 50 && rows("select * from " + table).size() < codeAmount.length / 2; i++) {
			Thread.sleep(200);
			notify.notifyDataSync(ds.getId(), true);
		}
		return table;
	}

	/**
	 * Binding port 0 lets the system pick an unused port; the socket is closed so the model's
	 * endpoint can bind that port.
	 */
	static int freePort() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	/**
	 * Saving with the delete flag set is the soft delete; the derived table is then dropped
	 * directly.
	 */
	static void delete(IModelService models, DataSource ds) throws Exception {
		ds.setDeleteFlag(true);
		models.saveOrUpdateDataSource(ds);
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement s = c.createStatement()) {
			s.execute("drop table if exists " + DSTableNameSupport.getTableName(ds.getId(), PUSHED));
		}
	}

	/**
	 * Builds rows for the store service addressed to table, one RowValue per pair holding code
	 * then amount.
	 */
	static RowValueCollection collection(String table, Object... codeAmount) {
		RowValueCollection c = new RowValueCollection();
		c.setColumns(MetaDataConvertUtils.convertValueMetas(metas(), table));
		for (int i = 0; i < codeAmount.length; i += 2) {
			RowValue r = new RowValue();
			r.addData(codeAmount[i]); r.addData(codeAmount[i + 1]);
			c.getValues().add(r);
		}
		return c;
	}

	@Test
	public void pushedRowsLandAndAreUpdatedAndRemoved() throws Exception {
		IModelService models = ServerSupport.service(IModelService.class, "iModelService");
		IStoreService store = ServerSupport.service(IStoreService.class, "iStoreService");
		int port = freePort();
		DataSource ds = socketModel(port);
		// The returned id is set back on ds so table names and later saves refer to the saved
		// model.
		ds.setId(models.saveOrUpdateDataSource(ds));
		try {
			String table = pushAndSync(models, ds, port, "a", 1.5, "b", 2.0);
			// Ordering by code keeps the comparison independent of the order in which rows
			// arrived.
			assertEquals(Arrays.asList(Arrays.asList("a", 1.5), Arrays.asList("b", 2.0)), rows("select * from " + table + " order by code"));
			store.storeData(Arrays.asList(collection(table, "c", 3.0, "d", 4.0)));
			store.updateData(Arrays.asList(collection(table, "a", 9.0, "c", 7.0)));
			// The expected rows show the update matched a and c by code: a goes from 1.5 to 9.0, c
			// from 3.0 to 7.0, while b and d keep their values.
			assertEquals(Arrays.asList(Arrays.asList("a", 9.0), Arrays.asList("b", 2.0), Arrays.asList("c", 7.0), Arrays.asList("d", 4.0)),
					rows("select * from " + table + " order by code"));
			// removeData empties the table but leaves it in place, since the next select still
			// runs.
			store.removeData(table);
			assertEquals(0, rows("select * from " + table).size());
		} finally {
			// Runs even when an assertion fails, so the model and its table never outlive the
			// test.
			delete(models, ds);
		}
	}

	@Test
	public void endpointAndStoreRules() throws Exception {
		IModelService models = ServerSupport.service(IModelService.class, "iModelService");
		IStoreService store = ServerSupport.service(IStoreService.class, "iStoreService");
		int port = freePort();
		DataSource ds = socketModel(port);
		ds.setId(models.saveOrUpdateDataSource(ds));
		try {
			// a model saved again keeps its endpoint listening on the port of its meta
			ds.setCaption("j5 socket renamed");
			// Later pushes on the same port must still arrive after this second save.
			models.saveOrUpdateDataSource(ds);
			// a message that is not a list of rows is passed over
			try (Socket socket = new Socket("127.0.0.1", port)) {
				// The next sync ending with only row x shows this plain string added nothing.
				TCPConnector.send(socket, "not rows");
			}
			String table = pushAndSync(models, ds, port, "x", 1.0);
			assertEquals(Arrays.asList(Arrays.asList("x", 1.0)), rows("select * from " + table));
			// an update whose key matches no row changes nothing
			store.updateData(Arrays.asList(collection(table, "nokey", 5.0)));
			assertEquals(Arrays.asList(Arrays.asList("x", 1.0)), rows("select * from " + table));
			// rows for a table that does not exist come back as an error, stored or updated
			try {
				// fail() throws an AssertionError, not a RuntimeException, so it escapes the catch
				// and a missing error still fails the test.
				store.storeData(Arrays.asList(collection("j5_no_such_table", "y", 1.0)));
				fail();
			} catch (RuntimeException expected) {
			}
			try {
				store.updateData(Arrays.asList(collection("j5_no_such_table", "y", 1.0)));
				fail();
			} catch (RuntimeException expected) {
			}
		} finally {
			// Once deleted the model must release its port, which the bind right after checks.
			delete(models, ds);
		}
		// a deleted model frees its port
		new ServerSocket(port, 0, java.net.InetAddress.getByName("127.0.0.1")).close();
	}
}
