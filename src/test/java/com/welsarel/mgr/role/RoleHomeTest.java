/*
 * Grants menus to role RMGR through RoleHome and reads them back as lists in which is_use is 1 for
 * granted and 0 for not. Each insertMenu or insertSubMenu call carries the full set for its level.
 * Granting M2 alone therefore withdraws M1 while M1's sub-menu grant M11 stays.
 */
package com.welsarel.mgr.role;

import static com.welsarel.survey.HomeTestEnv.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.rdb.RecordSet;
import org.lorberen.slim.config.TestEnv;

/**
 * Level-1 menus and the sub-menus of one menu granted to role RMGR; saving one level
 * replaces only that level's grants.
 */
public class RoleHomeTest {

	@BeforeClass
	public static void env() throws Exception {
		TestEnv.init();
	}

	/**
	 * Moves rs to the row of menu men and returns its is_use flag.
	 */
	static String use(RecordSet rs, String men) {
		rs.find(men, "men_id");
		return rs.get("is_use");
	}

	@Test
	public void grantsMenusAndSubMenus() {
		RoleHome h = (RoleHome)home("mgr.role");
		ok(h.insertMenu(d("role_id", "RMGR", "menu_id", new String[] { "M1" })));
		ok(h.insertSubMenu(d("role_id", "RMGR", "menu_pid", "M1", "menu_id", new String[] { "M11" })));
		RecordSet top = h.getMenuList(d("role_id", "RMGR")).getRecordSet();
		assertEquals("1", use(top, "M1"));
		assertEquals("0", use(top, "M2"));
		RecordSet sub = h.getSubMenuList(d("role_id", "RMGR", "menu_pid", "M1")).getRecordSet();
		assertEquals("1", use(sub, "M11"));
		assertEquals("0", use(sub, "M12"));
		// lev is read on the row the last find left, M12; the sub-menus of M1 are at level 1.
		assertEquals("1", sub.get("lev"));

		ok(h.insertMenu(d("role_id", "RMGR", "menu_id", new String[] { "M2" })));
		top = h.getMenuList(d("role_id", "RMGR")).getRecordSet();
		assertEquals("0", use(top, "M1"));
		assertEquals("1", use(top, "M2"));
		assertEquals("1", use(h.getSubMenuList(d("role_id", "RMGR", "menu_pid", "M1")).getRecordSet(), "M11"));
		// A failed save keeps both levels' grants as they were.
		String tooLong = "M12345678901234567890123456789012345678901234567890";
		// Both saves are expected to end in an exception; the checks after them find M2 and M11
		// still granted.
		assertTrue(h.insertMenu(d("role_id", "RMGR", "menu_id", new String[] { "M1", tooLong })).getException() != null);
		assertTrue(h.insertSubMenu(d("role_id", "RMGR", "menu_pid", "M1", "menu_id", new String[] { tooLong })).getException() != null);
		assertEquals("1", use(h.getMenuList(d("role_id", "RMGR")).getRecordSet(), "M2"));
		assertEquals("1", use(h.getSubMenuList(d("role_id", "RMGR", "menu_pid", "M1")).getRecordSet(), "M11"));
		RecordSet r = h.getRoleList(d("role_id", "RMGR")).getRecordSet();
		assertTrue(r.next());
		// The role itself is listed as used, with rol_used Y.
		assertEquals("Y", r.get("rol_used"));
	}
}
