package rmt.ems;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.lorberen.rdb.DBSource;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.slim.config.TestEnv;

import com.welsarel.efc.ICE;
import com.welsarel.efc.User;

/**
 * The open change requests of the logged-in user (made behind the licence check, as at
 * login) come from the EMS source of the settings: closed changes and closed tasks are left out.
 */
public class EmsManagerTest {

	static TreeSet ids(List l) {
		TreeSet s = new TreeSet();
		for( Object o : l ) s.add(((EmsRecord)o).getId());
		return s;
	}

	@Test
	public void openChangesOfTheUser() throws Exception {
		boolean was = TestEnv.setLicensed(true);
		try {
			GlobalResource.getInstance().put("ems.db.url", "jdbc:orastub:mem:ems;DB_CLOSE_DELAY=-1;init=" + TestEnv.WEBAPP + "/WEB-INF/sql-ems");
			User user = ICE.getInstance().users().getUser("rmtuser");
			EmsManager m = new EmsManager();
			List l = m.getList(user.id);
			assertEquals("[CRQ000000000101, CRQ000000000103]", ids(l).toString());
			assertEquals("[CRQ000000000101]", ids(m.getList("rmtlead")).toString());
			// An open change whose only task is closed is still listed for its manager.
			Connection c = new DBSource().getConnection("ems");
			c.createStatement().execute("insert into aradmin.chg_infrastructure_change values ('CRQ000000000104', 1, 1, 'DNS move', 'Kim Minsu', 'rmtlead', 'Lee Jiwon', 'rmtuser')");
			c.createStatement().execute("insert into aradmin.tms_task values ('TAS000000000205', 'CRQ000000000104', 6000, 'Lee Jiwon', 'rmtuser')");
			c.close();
			assertEquals("[CRQ000000000101, CRQ000000000104]", ids(m.getList("rmtlead")).toString());
		} finally {
			TestEnv.setLicensed(was);
		}
	}
}
