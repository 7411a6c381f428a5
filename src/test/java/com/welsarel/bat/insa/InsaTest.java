/*
 * Checks the two HR batch steps on the egene database. InsaCollect copies the e-HR tables into the
 * local dehr_ tables. InsaSync then turns those copies into departments, employees, users and user
 * roles. Results are compared as pipe-joined rows from BatchEnv.rows.
 */
package com.welsarel.bat.insa;

import static com.welsarel.ecc.BatchEnv.rows;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.welsarel.ecc.BatchEnv;

public class InsaTest {

	/** The local copies are replaced by the e-HR tables, which have the new employee BP03. */
	@Test
	public void collectCopiesTheHrTables() throws Exception {
		InsaCollect.main(new String[] { BatchEnv.conf() });
		assertEquals("BP01|20240101000000\nBP02|20240101000000\nBP03|20240502090000",
				rows("select person_id, to_char(mod_date, 'yyyymmddhh24miss') from dehr_hrm_employee order by person_id"));
		// Row counts of four copied tables in one select: 3 organisations, 2 relations, 3 persons
		// and 1 view row.
		assertEquals("3|2|3|1", rows("select (select count(*) from dehr_om_organization), (select count(*) from dehr_om_org_relation),"
				+ " (select count(*) from dehr_hrm_person), (select count(*) from dehr_hrm_emp_v_dhchrap) from dual"));
	}

	/** Teams as a tree, employees (BP02 works at the affiliate BORG1), users and roles. */
	@Test
	public void syncBuildsDepartmentsEmployeesAndUsers() throws Exception {
		InsaSync.main(new String[] { BatchEnv.conf() });
		// BH11 hangs under BH10, whose null parent makes it the root of the department tree.
		assertEquals("BH10|null|Y38B01|67000000\nBH11|BH10|Y38B01|67000000",
				rows("select dpt_id, dpt_pid, dpt_typ_cd, dpt_org_id from ecf_dept where dpt_id like 'BH%' order by dpt_id"));
		assertEquals("BP01|67000000|BH10|1|010-1111-2222|9\nBP02|BORG1|BD11|0|010-3333-4444|9",
				rows("select emp_id, emp_org_id, emp_dpt_id, emp_gender, emp_hphone, emp_shorttext1 from ecf_employee where emp_id in ('BP01', 'BP02') order by emp_id"));
		// Both synced users get the type admin and point back to their employee ids.
		assertEquals("bu01|BP01|admin\nbu02|BP02|admin", rows("select usr_id, usr_emp_id, usr_type from ecf_user where usr_id in ('bu01', 'bu02') order by usr_id"));
		assertEquals("bu01|R003\nbu02|R003", rows("select uro_usr_id, uro_rol_id from ecf_user_role where uro_usr_id in ('bu01', 'bu02') order by uro_usr_id"));
	}
}
