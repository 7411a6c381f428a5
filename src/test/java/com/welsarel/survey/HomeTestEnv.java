package com.welsarel.survey;

import static org.junit.Assert.*;

import org.lorberen.lang.Data;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.TrxContext;
import org.lorberen.rdb.TrxResult;
import org.lorberen.slim.Beans;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.welsarel.efc.GlobalConfig;

/** Helpers of the survey, satisfy, mgr and wfm tests. */
public class HomeTestEnv {

	/** Data of key, value pairs (a value may be a String[]). */
	public static Data d(Object... kv) {
		Data d = new Data();
		for( int i = 0; i < kv.length; i += 2 ) d.put((String)kv[i], kv[i + 1]);
		return d;
	}

	/** The Home of that name in beans.cfg, as the pages take it. */
	public static Object home(String name) {
		return Beans.getInstance().getHome(name);
	}

	public static void ok(TrxResult r) {
		assertNull(r.getException());
	}

	/** rs on its first row. */
	public static RecordSet first(RecordSet rs) {
		assertTrue(rs.next());
		return rs;
	}

	public static RecordSet query(String sql, String... vals) {
		return new DbMgr("egene").query(sql, vals).getRecordSet();
	}

	/** Sets a row of efc_config and reloads GlobalConfig. */
	public static void config(String id, String value) throws Exception {
		TrxContext trx = new TrxContext("egene");
		JPreparedStatement ps = new JPreparedStatement(trx.getConnection(), "update efc_config set cfg_value = ? where cfg_id = ?");
		ps.setString(1, value);
		ps.setString(2, id);
		ps.executeUpdate();
		trx.close();
		GlobalConfig.getInstance().reset();
	}

	/** A started local SMTP server that the "mail" setting names. */
	public static GreenMail mail() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		mail.start();
		config("mail", "{\"smtp\":{\"server\":\"127.0.0.1\",\"port\":" + mail.getSmtp().getPort() + "},\"from\":\"egene@localhost\"}");
		return mail;
	}
}
