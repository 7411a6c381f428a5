/*
 * Copies HR source data into the application's department, employee, user and user-role tables,
 * then patches derived company and department values, all in one transaction on the target
 * connection. collect opens the connections, builds an InsaDAO, turns off auto-commit, runs the
 * SQL strings built by the get* methods through dao.execute in a fixed order, and commits, or
 * rolls back on any exception. Employee rows carry a stage flag in emp_shorttext1: '1' when
 * inserted, '2' when their AD user id was just filled in, and '9' once users and roles exist for
 * them. The user and role inserts select by that flag, so each batch is set to '9' before the next
 * batch is processed.
 */
package com.welsarel.bat.insa;

import com.welsarel.bat.Collector;
import com.welsarel.ecc.CalcException;

import java.util.Calendar;
import java.util.HashMap;

import org.lorberen.log.Log;
import org.lorberen.log.StdoutLogWrapper;
import org.lorberen.util.FileUtil;
import org.lorberen.util.StopWatch;

/**
 * Insa Collection
 */
public class InsaSync extends Collector {
	String ehr_name = "ehr";
	InsaDAO dao;
	
	public InsaSync(String id) {
		super(id);
	}
	
	/**
	 * collect with the given properties
	 */
	public void collect(HashMap prop) {
		// Replaces the inherited prop field with the given map, then runs the same collection as
		// collect().
		this.prop = prop;
		collect(); 
	}
	
	/**
	 * collect 
	 */
	public void collect() {
		// Starts a fresh log buffer so this run's messages are not appended to a previous run's.
		log = new StringBuffer();
		info("----------------------------------------------------------------------------------");
		info(getName()+"["+this.id+"] collecting... ");
		info("----------------------------------------------------------------------------------");
		
		int count = 0;
		StopWatch sw = new StopWatch();
		
		try {
			// open must come before begin, because begin switches off auto-commit on the
			// connection that open creates.
			open();
			
			begin();
			
			String sql = "";
			int cnt = 0;
			// Dept Collect  

			info("Insa Synchronizing...");
			info("----------------------------------------------------------------------------------");
			info("> Dept[ecf_dept] updated. : ("+ cnt +"cnt)");

			// Inserts only departments whose id is not already in ecf_dept; existing departments
			// are not changed here.
			sql = getInsertDept();
			cnt = dao.execute(sql);
			info("> Dept[ecf_dept] added. : ("+ cnt +"cnt)");
			info("> Dept[ecf_dept] unused. : ("+ cnt +"cnt)");
			
			long sec = sw.getElapsed() /1000;
			
			info("----------------------------------------------------------------------------------");
			info("Dept Collected.[Elapsed="+ sec +"sec.]");
			info("----------------------------------------------------------------------------------");

			// Employee Collect  
			
			sql = getUpdateEmployee();
			// The update runs before the insert, so it refreshes rows that already existed; rows
			// inserted next are already built from current HR data.
			cnt = dao.execute(sql);
			info("> Employee[ecf_employee] updated. : ("+ cnt +"cnt)");
			
			// New employees get emp_shorttext1 = '1', which marks them for the user and role steps
			// below.
			sql = getInsertEmployee();
			cnt = dao.execute(sql);
			info("> Employee[ecf_employee] added. : ("+ cnt +"cnt)");
			info("> Employee[ecf_employee] unused. : ("+ cnt +"cnt)");
			sec = sw.getElapsed() /1000;
			
			info("----------------------------------------------------------------------------------");
			info("Employee Collected.[Elapsed="+ sec +"sec.]");
			info("----------------------------------------------------------------------------------");
		

			// 1. Insert User / Role
			
			info("> User[ecf_user] updated. : ("+ cnt +"cnt)");

			// Creates users only for stage-'1' employees that have an AD user id.
			sql = getInsertUser("1");
			cnt = dao.execute(sql);
			
			String key = getKey();

			sql = getInsertRole(key, "1");
			// Role ids are 'A' plus key + rownum, so this batch uses key+1 through key+n and
			// roleEnd is the last id used; for example, key 1000 with 3 rows gives A1001 to A1003
			// and roleEnd 1003.
			long roleEnd = Long.parseLong(key) + dao.execute(sql);

			key = getKey();
			sql = getInsertCustomerRole(key, "1");
			long custEnd = Long.parseLong(key) + dao.execute(sql);
			
			// Must follow both role inserts, because they select stage-'1' rows; setting '9' keeps
			// these employees out of the stage-'2' steps.
			sql = getUpdateEmpStat("1");
			dao.execute(sql);
			
			info("> User[ecf_user] added. : ("+ cnt +"cnt)");
			info("> User[ecf_user] unused. : ("+ cnt +"cnt)");
			
			// 2. Update missing user 
			sql = getUpdateMissingUser("2");
			// Employees still lacking an AD user id get it from dehr_hrm_person and are flagged
			// '2'.
			cnt = dao.execute(sql);
			
			info("> Missing User[ecf_employee] updated. : ("+ cnt +"cnt)");
			
			// 3. insert User 
			sql = getInsertUser("2");
			cnt = dao.execute(sql);
			info("> User[ecf_user] added. : ("+ cnt +"cnt)");
			
			// 4. 사원의 역할을 부여 
			// 4.1 business role  : global role  
			key = String.valueOf(Math.max(Long.parseLong(getKey()), roleEnd));
			// Taking the larger of the current time and roleEnd makes this batch start after the
			// last id of the first batch; with roleEnd 1003 and a clock value of 1002, ids start
			// at A1004 instead of repeating A1003.
			sql = getInsertRole(key, "2");
			cnt = dao.execute(sql);
			
			// 4.2 Customer role  : global role  
			key = String.valueOf(Math.max(Long.parseLong(getKey()), custEnd));
			sql = getInsertCustomerRole(key, "2");
			cnt = dao.execute(sql);
			
			// 5. ecf_employee 사원의 미래기능 값을 "9" : 완료값으로 업데이트 
			sql = getUpdateEmpStat("2");
			// Closes stage '2' the same way stage '1' was closed after its role inserts.
			cnt = dao.execute(sql);
			
			// 5. 지주회사 관계사 사원들은 전배된 사원으로 실제 사번과 조직이 다를 수 있음 
			// : work_com_org_id 값이 있으면 emp_org_id , emp_dpt_id 값을 관계사 값으로 업데이트 
			sql = getUpdateJijuEmp();
			// Runs after the general employee update, so the working company and department from
			// the view replace the values that update copied from HR.
			cnt = dao.execute(sql);
			info("> Jiju Employee  [emp_org_id, emp_dpt_id] updated. : ("+ cnt +"cnt)");
			
			// 6. 요청자 회사값이 비어 있는 srm 의 요청자 회사, 부서값 업데이트
			sql = getUpdateSrm();
			// Runs last so the requester values come from the employee rows after the
			// working-company adjustment above.
			cnt = dao.execute(sql);
			info("> Srm [srm_req_org_id,srm_req_dpt_id] updated. : ("+ cnt +"cnt)");
			
			sec = sw.getElapsed() /1000;
			
			info("----------------------------------------------------------------------------------");
			info("Insa Collected.["+ count +"][Elapsed="+ sec +"sec.]");
			info("----------------------------------------------------------------------------------");
			
			// Nothing is written permanently until this commit; any earlier failure reaches the
			// catch and rolls back every step.
			commit();
		} catch (Exception e) {
			rollback();
			err(getName() + " collect error.", e);  
		} finally {
			// The finally block logs and closes the connection whether the run committed or rolled
			// back.
			long sec = sw.getElapsed() /1000;
			
			info("----------------------------------------------------------------------------------");
			info(getName()+"["+this.id+"] collected. ["+ count +"][Elapsed="+ sec +"sec.]");
			info("----------------------------------------------------------------------------------");
			
			end();
		}
	}
	
	/**
	 * 연결을 열고 DAO 생성 
	 */
	protected void open() throws Exception {
		// Creates the DAO only after openConnection, handing it the source and target connections.
		openConnection();
		
		dao = new InsaDAO(src_con, con);
	}
	
	/**
	 * collect 트랜잭션 시작   
	 */
	protected void begin() throws Exception{
		try {
			// A failure here is printed and rethrown as CalcException, which collect catches and
			// turns into a rollback.
			con.setAutoCommit(false);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CalcException("Connection.setAutoCommit(false) : " + e);
		}
	}
	
	/**
	 * collect 트랜잭션 끝
	 */
	protected void end() {
		closeConnection();
	}

	/**
	 * Walks the current rows of dehr_om_org_relation from the companies of non-retired employees,
	 * following org_id to com_org_id links, and numbers each level. A department whose parent is
	 * its own company gets a null dpt_pid, so it becomes a top level department. The type code
	 * comes from ecf_code category 'Y38' through an outer join, so an unmatched type leaves it
	 * null.
	 */
	String getInsertDept() {
		String sql = new StringBuffer()
		.append("\n insert into ecf_dept(dpt_id, dpt_name, dpt_label, dpt_descr, dpt_typ_cd, dpt_pid, dpt_level, dpt_used, dpt_org_id) ")
		.append("\n select distinct t.* from ( ")
		.append("\n     select t1.org_id dpt_id ")
		.append("\n     , org_nm dpt_name ")
		.append("\n     , t2.org_short_nm ")
		.append("\n     , t2.org_full_nm ")
		.append("\n     , t3.cod_id org_type ")
		.append("\n     ,decode(t1.up_org_id, t1.com_org_id, null, up_org_id) dpt_pid ")
		.append("\n     ,lvl ")
		.append("\n     , '1' used ")
		.append("\n     , t1.com_org_id ")
		.append("\n     from ( ")
		.append("\n     select level lvl, t.*  ")
		.append("\n     from ( select * from dehr_om_org_relation t ")
		.append("\n     where end_ymd >= to_char(sysdate,'yyyymmdd') ) t ")
		.append("\n     start with com_org_id in  ")
		.append("\n     ( ")
		.append("\n     select t1.com_org_id from dehr_hrm_employee t1 ")
		.append("\n     where t1.retire_ymd is null  ")
		.append("\n     ) and org_id != com_org_id ")
		.append("\n     connect by prior org_id = com_org_id ")
		.append("\n     ) t1, ")
		.append("\n     dehr_om_organization t2 ")
		.append("\n     ,(select cod_id , cod_name from ecf_code where cod_cty_id = 'Y38') t3 ")
		.append("\n     where t1.org_id = t2.org_id  ")
		.append("\n     and t1.end_ymd >= to_char(sysdate,'yyyymmdd') ")
		.append("\n     and t2.end_ymd >= to_char(sysdate,'yyyymmdd') ")
		.append("\n     and t2.org_type = t3.cod_name(+) ")
		.append("\n ) t  ")
		.append("\n where dpt_id not in (select dpt_id from ecf_dept) ")
		.toString();
		
		return sql;
	}

	/**
	 * 사원 INSERT
	 */
	String getInsertEmployee() {
		// Phone numbers are joined with dashes and kept only when the result is at least 11
		// characters; for example, 02, 123 and 4567 give "02-123-4567" (11 characters), while
		// missing parts give "--", which is replaced by an empty string. Gender text maps to '1',
		// '0' or empty. person_id || '' turns the key into text to match ecf_employee.emp_id.
		String sql = new StringBuffer()
		
		.append("\n insert into ecf_employee (emp_id, emp_name, emp_label, emp_dpt_id, emp_email, emp_phone, emp_phone2, emp_hphone, emp_addr, emp_gender ")
		.append("\n  ,emp_org_id, emp_ad_user_id, emp_no, emp_title, emp_shorttext1) ")
		.append("\n select distinct t.* from (  ")
		.append("\n select t.person_id || '' emp_id -- key ")
		.append("\n ,emp_nm ")
		.append("\n ,emp_nm emp_label ")
		.append("\n ,org_id emp_dpt_id ")
		.append("\n ,email ")
		.append("\n ,case when length(comtel_no1_1||'-'||comtel_no1_2||'-'||comtel_no1_3) <11 then '' else comtel_no1_1||'-'||comtel_no1_2||'-'||t2.comtel_no1_3 end emp_phone ")
		.append("\n ,case when length(comtel_no1_1||'-'||comtel_no1_2||'-'||comtel_no1_3) <11 then '' else comtel_no1_1||'-'||comtel_no1_2||'-'||t2.comtel_no1_3 end emp_phone2 ")
		.append("\n ,case when length(hp_no1||'-'||hp_no2||'-'||hp_no3) <11 then '' else hp_no1||'-'||hp_no2||'-'||hp_no3 end emp_hphone ")
		.append("\n ,cur_addr1 ")
		.append("\n ,decode(gender_type, '\uB0A8', '1', '\uB0A8 ', '1', '\uC5EC','0','\uB140', '0','') gender_type ")
		.append("\n ,com_org_id ")
		.append("\n ,ad_user_id ")
		.append("\n ,emp_id emp_no -- 사원번호 ")
		.append("\n ,pos_type ")
		.append("\n , '1' ")
		.append("\n from dehr_hrm_employee t ")
		.append("\n ,dehr_hrm_person t2 ")
		.append("\n where t.retire_ymd is null ")
		.append("\n and t.person_id = t2.person_id ")
		.append("\n ) t ")
		.append("\n where t.emp_id not in ( select emp_id from ecf_employee ) ")
		.toString();
		
		return sql;
	}
	
	/**
	 * 사용자 INSERT
	 */
	String getInsertUser(String type) {
		// The AD user id serves as both usr_id and usr_passwd; employees already present in
		// ecf_user are skipped. type is placed into the SQL text as written; collect passes only
		// "1" and "2".
		String sql = new StringBuffer()
		.append("\n insert into ecf_user (usr_id, usr_passwd, usr_label, usr_used, usr_type, usr_emp_id) ")
		.append("\n select emp_ad_user_id, emp_ad_user_id, emp_name, '1', 'admin', emp_id ")
		.append("\n from ecf_employee where emp_shorttext1 = '"+ type +"' ")
		.append("\n  and emp_ad_user_id is not null and emp_ad_user_id not in (select usr_id from ecf_user) ")
		.toString();
		
		return sql;
	}
	
	/**
	 * ad_user_id 가 없는 사원들 정보를 보완 UPDATE
	 */
	String getUpdateMissingUser(String type) {
		// Targets employees with a null AD user id whose HR person record has one and who also
		// have a dehr_hrm_employee row; it fills the id and sets the stage flag to type.
		String sql = new StringBuffer()
		.append("\n update ecf_employee t ")
		.append("\n set t.emp_ad_user_id = ( select distinct b1.ad_user_id from dehr_hrm_person b1 where b1.person_id = t.emp_id ), ")
		.append("\n     t.emp_shorttext1 = '"+ type +"' ")
		.append("\n where emp_id in (         ")
		.append("\n       select distinct t.person_id || '' ")
		.append("\n       from dehr_hrm_person t, dehr_hrm_employee t1 ")
		.append("\n       where t.person_id in ( ")
		.append("\n       select emp_id ")
		.append("\n       from ecf_employee a1 ")
		.append("\n       where a1.emp_ad_user_id is null ) ")
		.append("\n        and t.ad_user_id is not null ")
		.append("\n        and t.person_id = t1.person_id ")
		.append("\n  ) ")
		.toString();
		
		return sql;
	}
	
	/**
	 * 사용자-역할 INSERT (회사 67000000 소속 사원)
	 */
	String getInsertRole(String key, String type) {
		// Inserts without a column list, so ecf_user_role must take its three values in the order
		// id, user id, role. This covers employees of company '67000000' and gives them role
		// 'R003'.
		String sql = new StringBuffer()
		.append("\n insert into ecf_user_role ")
		.append("\n select 'A' || ("+ key +" + rownum), emp_ad_user_id, 'R003' ")
		.append("\n from ecf_employee ")
		.append("\n where emp_org_id = '67000000' ")
		.append("\n and emp_shorttext1 = '"+ type +"'  and emp_ad_user_id is not null ")
		.toString();
		
		return sql;
	}

	/**
	 * 사용자-역할 INSERT (회사 67000000 외 소속 사원)
	 */
	String getInsertCustomerRole(String key, String type) {
		// Same scheme as getInsertRole, but with the 'C' prefix, role 'R002' and employees outside
		// company '67000000'.
		String sql = new StringBuffer()
		.append("\n insert into ecf_user_role ")
		.append("\n select 'C' || ("+ key +" + rownum), emp_ad_user_id, 'R002' ")
		.append("\n from ecf_employee ")
		.append("\n where emp_org_id != '67000000' ")
		.append("\n and emp_shorttext1 = '"+ type +"' and emp_ad_user_id is not null ")
		.toString();
		
		return sql;
	}
	
	/**
	 * 사원들 정보를 보완 UPDATE
	 */
	String getUpdateEmployee() {
		// Refreshes descriptive columns for non-retired employees from HR; emp_ad_user_id and
		// emp_shorttext1 are left unchanged.
		String sql = new StringBuffer()             
		.append("\n update ecf_employee a1 ")
		.append("\n   set ( emp_name, emp_label, emp_dpt_id, emp_email, emp_phone, emp_phone2, emp_hphone, emp_addr, emp_gender ")
		.append("\n         ,emp_org_id,  emp_no, emp_title)   = ( ")
		.append("\n    select  ")
		.append("\n    emp_nm ")
		.append("\n    ,emp_nm emp_label ")
		.append("\n    ,org_id emp_dpt_id ")
		.append("\n    ,email ")
		.append("\n    ,case when length(comtel_no1_1||'-'||comtel_no1_2||'-'||comtel_no1_3) <11 then '' else comtel_no1_1||'-'||comtel_no1_2||'-'||t2.comtel_no1_3 end emp_phone ")
		.append("\n    ,case when length(comtel_no1_1||'-'||comtel_no1_2||'-'||comtel_no1_3) <11 then '' else comtel_no1_1||'-'||comtel_no1_2||'-'||t2.comtel_no1_3 end emp_phone2 ")
		.append("\n    ,case when length(hp_no1||'-'||hp_no2||'-'||hp_no3) <11 then '' else hp_no1||'-'||hp_no2||'-'||hp_no3 end emp_hphone ")
		.append("\n    ,cur_addr1 ")
		.append("\n    ,decode(gender_type, '\uB0A8', '1', '\uB0A8 ', '1', '\uC5EC','0','\uB140', '0','') gender_type ")
		.append("\n    ,com_org_id ")
		.append("\n     ,emp_id emp_no -- 사원번호 ")
		.append("\n    ,pos_type ")
		.append("\n    from dehr_hrm_employee t ")
		.append("\n    ,dehr_hrm_person t2 ")
		.append("\n    where  t.person_id = t2.person_id ")
		.append("\n      and t.person_id = a1.emp_id ")
		.append("\n    ) ")
		.append("\n where emp_id in ( select person_id ||'' from dehr_hrm_employee where  retire_ymd is  null) ")
		.toString();
		return sql;
	}
	
	/**
	 * 사원들 정보를 보완 UPDATE ( 지주회사 관계사 경우 : 회사, 부서는 관계사 기준 )
	 */
	String getUpdateJijuEmp() {
		// Only employees whose dehr_hrm_emp_v_dhchrap row has a work_com_org_id are changed; their
		// company and department become work_com_org_id and work_org_id.
		String sql = new StringBuffer()     
		.append("\n update ecf_employee t ")
		.append("\n set (t.emp_org_id, t.emp_dpt_id) = (select work_com_org_id, work_org_id from dehr_hrm_emp_v_dhchrap a1 where a1.person_id||'' = t.emp_id) ")
		.append("\n where t.emp_id in ( select person_id || '' from dehr_hrm_emp_v_dhchrap where work_com_org_id is not null) ")
		.toString();
		return sql;
	}
	
	/**
	 * SRM 요청자 회사, 부서값 업데이트  
	 */
	String getUpdateSrm() {
		// Only requests with a null requester company are filled; a requester with no ecf_employee
		// row leaves both values null.
		String sql = new StringBuffer()             
		.append("\n update eso_srm t ")
		.append("\n set  ( t.srm_req_org_id, t.srm_req_dpt_id ) = (select emp_org_id, emp_dpt_id from ecf_employee a1 where a1.emp_id = t.srm_req_emp_id ) ")
		.append("\n where t.srm_req_org_id is null ")
		.toString();
		return sql;
	}
	
	/**
	 * Moves every employee at stage type to the final stage '9'.
	 */
	String getUpdateEmpStat(String type) {
		String sql = new StringBuffer()             
		.append("\n update ecf_employee  ")
		.append("\n set emp_shorttext1 = '9' ")
		.append("\n where emp_shorttext1 = '"+ type +"' ")
		.toString();
		return sql;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// current time in milliseconds, used as the base of generated role keys
	protected String getKey() {
		// The base is the clock in milliseconds, which collect parses with Long.parseLong before
		// adding row counts.
		return Calendar.getInstance().getTime().getTime() +"";
	}
	
	public static void main(String[] args) {
		// Expects exactly one argument, the properties file that collect receives.
		if (args.length != 1) {
			System.out.println("Usage : java com.welsarel.bat.insa.InsaSync Conf-file");
			System.exit(1);
		}
		
		Log.cfg = new StdoutLogWrapper("cfg");
		Log.sql = new StdoutLogWrapper("sql");
		Log.bat = new StdoutLogWrapper("bat");
		
		String conf_file = args[0];
		
		try {
			InsaSync bat = new InsaSync("InsaSync");
			
			HashMap prop = FileUtil.loadProperties(conf_file);
			
			bat.collect(prop);
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}
}
