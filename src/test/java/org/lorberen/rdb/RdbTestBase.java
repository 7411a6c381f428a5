/*
 * Registers an H2 source named "rdbtest" in GlobalResource and rebuilds table t on each open, so
 * the tests that extend it start from the same five rows. open returns a live connection, which
 * the caller must close.
 */
package org.lorberen.rdb;

import java.sql.Connection;
import java.sql.Statement;

import org.lorberen.slim.config.GlobalResource;

/** Registers an H2 in-memory source named "rdbtest" and gives it a small table t(id, name, flag, amt). */
class RdbTestBase {

	static final String DB = "rdbtest";

	static Connection open() throws Exception {
		GlobalResource gr = GlobalResource.getInstance();
		// Settings keyed by the source name, which DBSource.getConnection(DB) then uses.
		gr.put(DB + ".db.driver", "org.h2.Driver");
		// Oracle mode accepts Oracle-style SQL; DB_CLOSE_DELAY=-1 keeps the in-memory database
		// after this connection closes, so DbMgr can open its own connections to it.
		gr.put(DB + ".db.url", "jdbc:h2:mem:" + DB + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
		gr.put(DB + ".db.user", "sa");
		gr.put(DB + ".db.passwd", "");
		// Turns off record set and statement logging for these tests.
		RecordSet.setLoggerWrapper(null);
		JPreparedStatement.setLogDisabled();
		Connection con = new DBSource().getConnection(DB);
		Statement st = con.createStatement();
		// Drop and recreate so each open starts fresh: flag is 1 for ids 1, 3 and 5 and 0 for 2
		// and 4; row 2 has a null name and amt.
		st.execute("drop table if exists t");
		st.execute("create table t (id varchar(10) primary key, name varchar(20), flag char(1), amt number(10,2))");
		st.execute("insert into t values ('1', 'one', '1', 1.5), ('2', null, '0', null), ('3', 'three', '1', 3),"
				+ " ('4', 'four', '0', 4), ('5', 'five', '1', 5)");
		st.close();
		return con;
	}
}
