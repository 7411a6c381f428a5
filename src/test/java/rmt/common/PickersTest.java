/*
 * Checks the lookup lists the managers give on the seed rows loaded by TestEnv.init. These are the
 * Z01 code tree by level and parent, a department and its teams, a team's members with a role
 * check, and the project list under two flag values. Each list is cut down by ids to one string,
 * so one comparison checks both order and membership.
 */
package rmt.common;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.lorberen.slim.config.TestEnv;

import rmt.common.code.CodeManager;
import rmt.common.code.CodeRecord;
import rmt.common.dept.DeptManager;
import rmt.common.dept.DeptRecord;
import rmt.common.pfm.PfmManager;
import rmt.common.user.UserManager;
import rmt.common.user.UserRecord;

/**
 * The lookups of the pages on the seed rows: activity codes and the plan code tree,
 * departments and teams, team members and RMT roles, projects.
 */
public class PickersTest {

	/**
	 * Joins the id of each code, department or user record with single spaces, in list order. An
	 * element of any other type adds only a space, and trim drops the trailing one, so an empty
	 * list gives an empty string.
	 */
	static String ids(List l) {
		StringBuilder b = new StringBuilder();
		for( Object o : l ) {
			if( o instanceof CodeRecord ) b.append(((CodeRecord)o).getCod_id());
			if( o instanceof DeptRecord ) b.append(((DeptRecord)o).getTeam_id());
			if( o instanceof UserRecord ) b.append(((UserRecord)o).getUser_id());
			b.append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void lookups() throws Exception {
		TestEnv.init();
		CodeManager c = new CodeManager();
		assertEquals("Z01PRJ Z01PRJ1 Z01OPS Z01OPS1 Z01ETC", ids(c.getCodeList("Z01")));
		List acts = c.getCodeListByCodLvl("Z01", 1);
		assertEquals("Z01PRJ Z01OPS Z01ETC", ids(acts));
		assertEquals("DEV", ((CodeRecord)acts.get(0)).getCod_ref());
		// The plan code list keeps Z01PRJ1 but leaves out Z01OPS1, which the full list above
		// includes.
		assertEquals("Z01PRJ Z01PRJ1 Z01OPS Z01ETC", ids(c.getRspCodeList("Z01")));
		assertEquals("Z01PRJ", c.getcodInfo("Z01PRJ1").getCod_pid());
		assertEquals("DEV", c.getChildCodInfo("Z01PRJ", "Z01").getCod_ref());
		assertEquals("Z01PRJ1", ids(c.getPCodeList("Z01PRJ")));
		assertTrue(c.hasChild("Z01PRJ"));
		assertFalse(c.hasChild("Z01OPS"));

		DeptManager d = new DeptManager();
		assertEquals("Development", ((DeptRecord)d.getDeptList("RMTD1").get(0)).getDept_name());
		assertEquals("RMTT2 RMTT1", ids(d.getTeamListByDeptId("RMTD1")));

		UserManager u = new UserManager();
		assertEquals("rmtlead rmtuser", ids(u.getUserListByTeamId("RMTT1")));
		assertTrue(u.isRMTRole("rmtlead", UserManager.RMT_APPR_LEADER_CODE));
		assertFalse(u.isRMTRole("rmtuser", UserManager.RMT_APPR_LEADER_CODE));

		assertEquals(1, new PfmManager().getPfmList("DEV", true).size());
		assertEquals(2, new PfmManager().getPfmList("DEV", false).size());
	}
}
