package com.welsarel.ecc;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.lorberen.slim.config.TestEnv;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.lorberen.util.FileUtil;

/**
 * Test set-up of the batch programs: a conf file whose egene source is TestEnv's database and
 * whose ehr source is a second in-memory stand-in made by WEB-INF/sql-ehr; plain SQL helpers.
 */
public class BatchEnv {

	public static final String EHR_URL = "jdbc:orastub:mem:ehr;DB_CLOSE_DELAY=-1;init=" + TestEnv.WEBAPP + "/WEB-INF/sql-ehr";
	static String conf;

	public static synchronized String conf() throws Exception {
		if( conf == null ) {
			TestEnv.init();
			Class.forName("ora2h2.Driver");
			File f = File.createTempFile("batch", ".conf");
			f.deleteOnExit();
			FileWriter w = new FileWriter(f);
			w.write("egene.db.driver=ora2h2.Driver\negene.db.url=" + TestEnv.URL + "\negene.db.user=egene\negene.db.passwd=egene\n"
					+ "ehr.db.driver=ora2h2.Driver\nehr.db.url=" + EHR_URL + "\nehr.db.user=ehr\nehr.db.passwd=ehr\n");
			w.close();
			conf = f.getPath();
		}
		return conf;
	}

	public static HashMap prop() throws Exception {
		return FileUtil.loadProperties(conf());
	}

	/** The rows of a query on the egene database, each as its values joined by "|". */
	public static String rows(String sql) throws Exception {
		conf();
		Connection con = DriverManager.getConnection(TestEnv.URL, "egene", "egene");
		try {
			ResultSet rs = con.createStatement().executeQuery(sql);
			StringBuilder sb = new StringBuilder();
			int n = rs.getMetaData().getColumnCount();
			while( rs.next() ) {
				for( int i = 1; i <= n; i++ ) sb.append(i > 1 ? "|" : "").append(rs.getString(i));
				sb.append("\n");
			}
			return sb.toString().trim();
		} finally {
			con.close();
		}
	}

	public static int exec(String sql) throws Exception {
		conf();
		Connection con = DriverManager.getConnection(TestEnv.URL, "egene", "egene");
		try {
			Statement st = con.createStatement();
			return st.executeUpdate(sql);
		} finally {
			con.close();
		}
	}

	static String mail;

	/** A GreenMail SMTP server on a free local port, set as efc_config mail (stop gives the old value back). */
	public static GreenMail smtp() throws Exception {
		ServerSocket ss = new ServerSocket(0);
		int port = ss.getLocalPort();
		ss.close();
		GreenMail gm = new GreenMail(new ServerSetup(port, "localhost", "smtp"));
		gm.start();
		mail = rows("select cfg_value from efc_config where cfg_id = 'mail'");
		exec("update efc_config set cfg_value = '{\"smtp\":{\"server\":\"localhost\",\"port\":" + port
				+ ",\"user\":\"\",\"ssl\":false},\"from\":\"egene@localhost\",\"test_mode\":false}' where cfg_id = 'mail'");
		return gm;
	}

	public static void stop(GreenMail gm) throws Exception {
		gm.stop();
		exec("update efc_config set cfg_value = '" + mail.replace("'", "''") + "' where cfg_id = 'mail'");
	}
}
