/*
 * Runs XfrmCollect once and reads back the copied user group and its two members, ordered by
 * user_id so the expected text does not depend on row order.
 */
package com.welsarel.bat.xfrm;

import static com.welsarel.ecc.BatchEnv.rows;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.welsarel.ecc.BatchEnv;

public class XfrmCollectTest {

	@Test
	public void copiesThePermissionTables() throws Exception {
		XfrmCollect.main(new String[] { BatchEnv.conf() });
		assertEquals("G01|Operators|20240101120000", rows("select usergroup_id, usergroup_nm, to_char(mod_date, 'yyyymmddhh24miss') from xfrm02m"));
		assertEquals("G01|BP01\nG01|BP02", rows("select usergroup_id, user_id from xfrm03t order by user_id"));
	}
}
