package org.lorberen.rdb;

import static org.junit.Assert.*;

import org.junit.Test;
import org.lorberen.slim.config.TestEnv;

/**
 * The egene source of slim.cfg gives a connection to the stand-in with the schema in place.
 */
public class DBSourceTest {

	@Test
	public void namedSourceReachesTheSchema() throws Exception {
		TestEnv.init();
		Result r = new DbMgr("egene").query("select count(*) cnt from efc_entity where ent_used = ?", new String[] { "1" });
		assertFalse(r.isError);
		assertTrue(r.getRecordSet().next());
		assertTrue(new DbMgr("nosuch").query("select 1 from dual").isError);
	}
}
