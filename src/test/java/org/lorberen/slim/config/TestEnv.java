package org.lorberen.slim.config;

/**
 * Test set-up: the shipped web application folder and slim.cfg, with the main data source moved to
 * an in-memory database of the stand-in that the schema scripts create. licensed() sets the
 * licence flag, which only test code does.
 */
public class TestEnv {

	public static final String WEBAPP = "src/main/webapp";
	public static final String URL = "jdbc:orastub:mem:egene;DB_CLOSE_DELAY=-1;init=" + WEBAPP + "/WEB-INF/sql";

	public static synchronized GlobalResource init() throws Exception {
		GlobalResource gr = GlobalResource.getInstance();
		if( GlobalResource.getBaseDir() == null ) {
			GlobalResource.setBaseDir(WEBAPP);
		}
		gr.init();
		gr.loadConfig();
		gr.put("egene.db.url", URL);
		return gr;
	}

	/** Runs statements on the egene source, in one connection. */
	public static void exec(String... sql) throws Exception {
		java.sql.Connection c = new org.lorberen.rdb.DBSource().getConnection("egene");
		try {
			for( int i = 0; i < sql.length; i++ ) {
				c.createStatement().executeUpdate(sql[i]);
			}
		} finally {
			c.close();
		}
	}

	public static GlobalResource licensed() throws Exception {
		GlobalResource gr = init();
		gr.license = true;
		return gr;
	}

	/** Sets the licence flag to the given value and gives the value it had (unlicensed paths). */
	public static boolean setLicensed(boolean on) throws Exception {
		GlobalResource gr = init();
		boolean was = gr.license;
		gr.license = on;
		return was;
	}
}
