package visu.platform.support;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.core.env.Environment;

import com.techstar.framework.components.cdmp.resource.database.Database;
import com.techstar.framework.components.cdmp.resource.database.DatabaseException;
import com.techstar.framework.components.cdmp.resource.database.DatabaseMeta;
import com.techstar.framework.core.service.ServiceLocator;

/**
 * The warehouse database and table listings. The table methods connect the given Database for the call
 * when it is not connected yet.
 */
public class DataBaseUtils {

	private static final String BI_DATA_SOURCE = "biDataSource";

	private static final Pattern MYSQL_URL = Pattern.compile("jdbc:(?:mariadb|mysql)://([^:/?]+)(?::(\\d+))?/([^?;]*).*");

	/**
	 * A new, unconnected Database for the named source. "biDataSource" is the warehouse: a MySQL-type
	 * database on the repository schema, taken from the settings db.url, db.user and db.password.
	 */
	public static Database getAvailableDatabase(String name) {
		if (!BI_DATA_SOURCE.equals(name)) {
			throw new IllegalArgumentException("Unknown database: " + name);
		}
		Environment env = (Environment) ServiceLocator.getInstance().getService("environment");
		String url = env.getRequiredProperty("db.url");
		Matcher m = MYSQL_URL.matcher(url);
		if (!m.matches()) {
			throw new IllegalStateException("db.url is no MariaDB/MySQL address: " + url);
		}
		return new Database(new DatabaseMeta(name, "MySQL", "Native", m.group(1), m.group(3),
				m.group(2) == null ? "3306" : m.group(2), env.getProperty("db.user"), env.getProperty("db.password", "")));
	}

	/** Names of the tables and views of the database's own schema that match the LIKE pattern. */
	public static List<String> getAllTable(Database database, String likePattern) {
		// This is remembered so only a connection opened here is closed again, and a caller's open
		// connection stays open.
		boolean connected = database.getConnection() != null;
		try {
			if (!connected) {
				database.connect();
			}
			Connection conn = database.getConnection();
			List<String> names = new ArrayList<String>();
			// The connection's catalog and schema limit the listing to its own database. In the
			// pattern, % and _ are LIKE wildcards.
			try (ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), conn.getSchema(), likePattern,
					new String[] { "TABLE", "VIEW" })) {
				while (rs.next()) {
					names.add(rs.getString("TABLE_NAME"));
				}
			}
			return names;
		} catch (DatabaseException | SQLException e) {
			throw new IllegalStateException("Cannot list the tables of " + database.getMeta().getDatabaseMetaInterface().getName(), e);
		} finally {
			if (!connected) {
				try {
					database.disconnect();
				} catch (DatabaseException e) {
					// the listing is done
				}
			}
		}
	}

	public static List<String> getAllTablesName(Database database) {
		return getAllTable(database, "%");
	}

	/** Whether the table exists, its name compared without regard to case. */
	public static boolean isDBExist(String table, Database database) {
		// Every table is listed and compared in Java, so a _ or % in the name is not read as a
		// wildcard.
		for (String name : getAllTable(database, "%")) {
			if (name.equalsIgnoreCase(table)) {
				return true;
			}
		}
		return false;
	}
}
