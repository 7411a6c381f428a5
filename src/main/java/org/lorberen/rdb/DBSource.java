package org.lorberen.rdb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.lorberen.log.Log;
import org.lorberen.slim.config.GlobalResource;

/**
 * Opens connections to the named data sources of slim.cfg: for a name n, the keys n.db.driver,
 * n.db.url, n.db.user and n.db.passwd (DriverManager, no pool). The key db.name (default "egene")
 * names the main source. The caller closes the connection.
 */
public class DBSource {

	static boolean configLoaded = false;

	public DBSource() {
	}

	/** The SQL dialect of the catalog's statements: 1 = Oracle (3 would be DB2, 2 SQL Server). */
	public static int getDbType() {
		return 1;
	}

	public static String getDbTypeString() {
		return "ORACLE";
	}

	public Connection getConnection(String name) throws SQLException {
		GlobalResource gr = GlobalResource.getInstance();
		String url = gr.get(name + ".db.url");
		if( url == null ) {
			loadConfig(gr);
			url = gr.get(name + ".db.url");
		}
		if( url == null || url.trim().length() == 0 ) {
			throw new SQLException("Data source [" + name + "] not configured: no " + name + ".db.url");
		}
		String driver = gr.get(name + ".db.driver");
		if( driver != null && driver.trim().length() > 0 ) {
			try {
				Class.forName(driver.trim());
			} catch( ClassNotFoundException e ) {
				throw new SQLException("Data source [" + name + "] driver not found: " + driver, e);
			}
		}
		Properties p = new Properties();
		String user = gr.get(name + ".db.user");
		String passwd = gr.get(name + ".db.passwd");
		if( user != null ) {
			p.put("user", user);
		}
		if( passwd != null ) {
			p.put("password", passwd);
		}
		return DriverManager.getConnection(url.trim(), p);
	}

	/** Reads slim.cfg once when it has not been read yet and the base directory is known. */
	static synchronized void loadConfig(GlobalResource gr) {
		if( configLoaded || GlobalResource.getBaseDir() == null ) {
			return;
		}
		configLoaded = true;
		try {
			gr.init();
			gr.loadConfig();
		} catch( Exception e ) {
			Log.sql.err("DBSource: slim.cfg not loaded", e);
		}
	}
}
