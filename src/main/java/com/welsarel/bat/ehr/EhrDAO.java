/*
 * Copies request-status rows from a source table into the local table dehr_req_status, then turns
 * each local row into an eso_srm record and writes an outcome back onto the local row. collect
 * feeds rows from getSources into insertLocal. sync walks the rows from getLocalSources and, per
 * row, deletes (deleteSrm), saves (saveSrm), or only records a message, always finishing with
 * updateLocal. Prepared statements are created lazily on con and cached in pstmts and dpstmts, and
 * sync closes them when it ends. sync must load r_rs through getRoles before saveSrm can call
 * findRoles, and new eso_srm keys come from getKey on the separate key_con.
 */
package com.welsarel.bat.ehr;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.lang.Data;
import org.lorberen.lang.Time;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.TrxMgr;
import org.lorberen.util.StringUtil;
import org.lorberen.util.UniqueKey;

public class EhrDAO {


	/**
	 * src_con is read only by getSources, key_con only by getKey, and con by every other query and
	 * by all cached statements; the two-argument constructor leaves src_con null.
	 */
	Connection src_con;
	Connection con;
	Connection key_con;

	String ENT_ID =  "101";
	String OENT_ID = "102";

	/**
	 * Outcome codes that sync writes into req_appl_type through updateLocal; insertLocal writes
	 * "0" for rows not yet processed, and the missing-service branch writes the literal "999", the
	 * same value as T_NA.
	 */
	public static String T_INSERT = "1";
	public static String T_UPDATE = "2";
	public static String T_DELETE = "9";
	public static String T_NA     = "999";

	/**
	 * Role rows loaded by sync; findRoles moves its cursor and leaves it on the matching row, so
	 * saveSrm reads the assignee columns straight from it.
	 */
	RecordSet r_rs = null;

	/**
	 * False after the three-connection constructor and true after the two-connection one.
	 */
	public boolean localMode;

	protected EhrDAO(Connection src_con,Connection con, Connection key_con) throws Exception {
		this.src_con = src_con;
		this.con = con;
		this.key_con = key_con;
		initSqls();
		initSqlsSrmDeletes();
		this.localMode = false;
	}
	/**
	 * Same setup as the constructor above, but without a source connection, so src_con stays null
	 * for getSources.
	 */
	protected EhrDAO(Connection con, Connection key_con) throws Exception {
		this.con = con;
		this.key_con = key_con;
		initSqls();
		initSqlsSrmDeletes();
		this.localMode = true;
	}

	/**
	 * Reads rows whose req_id is strictly greater than the argument, in ascending order, from the
	 * source connection; passing the last id already copied therefore skips that row.
	 */
	public Result getSources(String req_id) {
		Result result = null;
		String sql  = new StringBuffer()
			.append("\nselect t.* ")
			.append("\n from dbsp_req_status t ")
			.append(" where req_id > ? order by req_id").toString();

		String[] vals = new String[1];
		vals[0] = req_id;
		DbMgr db = new DbMgr();

		result = db.queryWrapper(src_con,sql,vals);
		return result;
	}
	/**
	 * Returns local rows of one req_appl_type, outer-joined to the active service mapping by
	 * service name and to the active task mapping by service id and status name. An unmatched join
	 * leaves svc_id or sta_name empty, and sync reads that as a missing service or status. srm_id
	 * is the largest existing eso_srm id for the same apply_id and service.
	 */
	public Result getLocalSources(String appl_type) {
		Result result = null;
		String sql  = new StringBuffer()
			.append("\n select  t1.*, t2.bst_ehr_sta sta_name, bst_act_id act_id, bst_tas_id tas_id, bst_clo_cd clo_cd, bst_sta_cd sta_cd, t2.tas_type, t2.tas_name ")
			.append("\n from ( ")
			.append("\n       select (select emp_org_id from ecf_employee where req_req_person_id = emp_id) req_org_id ")
			.append("\n               , (select emp_dpt_id from ecf_employee where req_req_person_id = emp_id) req_dpt_id ")
			.append("\n               , req_req_person_id req_emp_id ")
			.append("\n               , (select emp_org_id from ecf_employee where req_reg_person_id = emp_id) reg_org_id ")
			.append("\n               , (select emp_dpt_id from ecf_employee where req_reg_person_id = emp_id) reg_dpt_id ")
			.append("\n               , req_reg_person_id reg_emp_id ")
			.append("\n               , (select emp_org_id from ecf_employee where req_act_person_id = emp_id) act_org_id ")
			.append("\n               , (select emp_dpt_id from ecf_employee where req_act_person_id = emp_id) act_dpt_id ")
			.append("\n               , req_act_person_id act_emp_id, ")
			.append("\n                  t.*,  ")
			.append("\n                  t1.bse_svc_id svc_id, t1.bse_svc_name svc_name, t1.bse_target cat_cd ")
			.append("\n                , (select max(srm_id) from eso_srm a1 where a1.srm_ehr_id = t.apply_id and a1.srm_svc_id = t1.bse_svc_id  ) srm_id ")
			.append("\n       from dehr_req_status t, ")
			.append("\n              (select * from  ecf_bizsvc_ehr where bse_used = 1)  t1 ")
			.append("\n       where t.req_svc_name = t1.bse_ehr_req_name (+) ")
			.append("\n          and t.req_appl_type = ?  ")
			.append("\n       order by req_id ")
			.append("\n       ) t1, ")
			.append("\n        (select b1.*, b2.tas_type, b2.tas_name  ")
			.append("\n         from  ecf_bizsvc_task_ehr b1, ")
			.append("\n                  ewf_task b2 ")
			.append("\n         where bst_used = 1 ")
			.append("\n            and b1.bst_tas_id = b2.tas_id) t2 ")
			.append("\n where t1.svc_id =  t2.bst_svc_id(+) ")
			.append("\n     and t1.req_sta_name = t2.bst_ehr_sta(+) ")
			.append("\n order by t1.req_id").toString();

		String[] vals = new String[1];
		vals[0] = appl_type;
		DbMgr db = new DbMgr();
		result = db.queryWrapper(con,sql,vals);
		return result;
	}

	/**
	 * Inserts every row through insertLocal; the count is the number of rows read, not the sum of
	 * rows written.
	 */
	protected int collect(RecordSet rs) throws Exception {
		int count = 0;
		int seen = 0;
		while( rs.next() ) {
			String req_id  = rs.get("req_id");
			insertLocal(rs);

			count++;
			seen++;
		}

		return count;
	}
	protected int sync (RecordSet rs) throws Exception {
		int count = 0;
		int seen = 0;
		try {
			// Loaded once per call, because findRoles rescans this same record set for every row.
			r_rs = getRoles();
			while( rs.next() ) {

				String req_id = rs.get("req_id");
				String ehr_id = rs.get("apply_id");
				String svc_name = rs.get("req_svc_name");
				String sta_name = rs.get("req_sta_name");
				String appl_type = "";
				String srm_id    = rs.get("srm_id");
				String appl_dttm = Time.cur_dttm();
				String appl_msg  = "";
				String svc_id = rs.get("svc_id");

				// valid is checked on the joined columns svc_id and sta_name, not on the raw
				// request columns, so these flags show whether the outer joins in getLocalSources
				// matched.
				boolean bSvc = rs.valid("svc_id");
				boolean bSta = rs.valid("sta_name");
				boolean bSrm = rs.valid("srm_id");


				// Branch order matters: a missing service is reported first, then the delete
				// status, which is handled even without a task mapping, then a missing status;
				// only rows with both mappings reach saveSrm.
				if( ! bSvc ) {
					appl_type = "999";
					appl_msg = new StringBuilder()
						.append("Service not found. [")
						.append(svc_name)
						.append("]")
						.toString();

					int cnt = updateLocal(rs,
								 srm_id,
								 appl_type,
								 appl_dttm,
								 appl_msg,
								 "",
								 req_id);

				} else if( sta_name.equals("삭제") ) {
					// The status name is compared to a fixed literal, so a deleted request removes
					// its eso_srm row and child rows before the local row is marked T_DELETE.
					appl_type = T_DELETE;
					appl_msg = new StringBuilder()
						.append("Deletes.[")
						.append(sta_name)
						.append("][")
						.append(svc_id)
						.append(":")
						.append(ehr_id)
						.append("]")
						.toString();

					// Only the later updateLocal result is kept in cnt.
					int cnt = deleteSrm(svc_id, ehr_id);
					cnt = updateLocal(rs,
								 srm_id,
								 appl_type,
								 appl_dttm,
								 appl_msg,
								 "",
								 req_id);

				} else if( ! bSta ) {
					// The service mapped but the status did not, so no task id, close code or
					// status code is available to build an eso_srm row.
					appl_type = T_NA;
					appl_msg = new StringBuilder()
						.append("Service & Status not found.[")
						.append(svc_name)
						.append(":")
						.append(sta_name)
						.append("]")
						.toString();

					int cnt = updateLocal(rs,
								 srm_id,
								 appl_type,
								 appl_dttm,
								 appl_msg,
								 "",
								 req_id);

				} else {

					String tas_id = rs.get("tas_id");
					String clo_cd = rs.get("clo_cd");
					String sta_cd = rs.get("sta_cd");
					String cat_cd = rs.get("cat_cd");
					// saveSrm returns "<srm_id>.update" or "<srm_id>.insert"
					String nsrm_id = saveSrm(rs);
					// The record id and the mode are split on the dot; for example "S123.update"
					// gives srm_id "S123" and T_UPDATE, and any other suffix is treated as
					// T_INSERT.
					String arr[] = StringUtil.getArray(nsrm_id, '.');
					srm_id = arr[0];

					if( arr[1].equals("update") ) {
						appl_type = T_UPDATE;
					} else {
						appl_type = T_INSERT;
					}
					appl_msg = new StringBuilder()
						.append("Success.[")
						.append(srm_id)
						.append("->")
						.append(tas_id)
						.append(":")
						.append(clo_cd)
						.append(":")
						.append(sta_cd)
						.append(":")
						.append(cat_cd)
						.append("]")
						.toString();

					// Only this branch passes cat_cd; the others pass "", which Oracle binds as
					// NULL, so nvl in LOC_U keeps the stored category.
					int cnt = updateLocal(rs,
								 srm_id,
								 appl_type,
								 appl_dttm,
								 appl_msg,
								 cat_cd,
								 req_id);
					// Counts only saved rows; after every 100 saves it prints a newline and the
					// count in hundreds, e.g. "[2]" at 200, and then a dot for each save.
					count++;
					if( count % 100 == 0 ) {
						System.out.print(new StringBuilder().append("\n[").append(count/100).append("]").toString());
					}

					System.out.print('.');
				}

				seen++;
			}

		} catch(Throwable e) {
			throw e;
		} finally {
			// Closes every cached statement, both SRM/local and delete, and ignores errors from
			// close so that one failure does not stop the rest.
			for(int i = 0; pstmts != null && i < pstmts.length; i++) {
				try {
					if( pstmts[i] != null ) pstmts[i].close();
				} catch(Exception e) {}
			}
			for(int i = 0; dpstmts != null && i < dpstmts.length; i++) {
				try {
					if( dpstmts[i] != null ) dpstmts[i].close();
				} catch(Exception e) {}
			}
		}
		return count;
	}

	/**
	 * nshaper is compared with the actor's org id, med_cd is written as srm_med_cd on insert, and
	 * recv_tas_id is compared with the task id to decide whether a receive time is stamped.
	 */
	String nshaper = "67000000";
	String med_cd  = "Z03050";
	String recv_tas_id = "TAS00206";


	/**
	 * Tries to update an existing eso_srm row first and inserts a new one only when there is no id
	 * or the update touched no rows; it returns the id with a ".update" or ".insert" suffix for
	 * sync to split.
	 */
	protected String saveSrm(RecordSet rs) throws Exception {
		int count = 0;
		JPreparedStatement upstmt = getStatement(SRM_U,con);

		String tas_id = rs.get("tas_id");
		String clo_cd = rs.get("clo_cd");
		String sta_cd = rs.get("sta_cd");

		String svc_id = rs.get("svc_id");
		String cat_cd = rs.get("cat_cd");

		String act_emp_id = rs.get("act_emp_id");
		String act_dpt_id = rs.get("act_dpt_id");
		String act_org_id = rs.get("act_org_id");

		String req_emp_id = rs.get("req_emp_id");
		String req_dpt_id = rs.get("req_dpt_id");
		String req_org_id = rs.get("req_org_id");

		String reg_emp_id = rs.get("reg_emp_id");
		String reg_dpt_id = rs.get("reg_dpt_id");
		String reg_org_id = rs.get("reg_org_id");

		String ehr_id     = rs.get("apply_id");
		String act_dttm   = rs.get("req_act_dttm");
		String req_title  = rs.get("req_title");
		String ehr_svc_name = rs.get("req_svc_name");
		String ehr_sys_cd = rs.get("req_sys_cd");
		String srm_id 	  = rs.get("req_srm_id");
		String req_id 	  = rs.get("req_id");

		// With no id stored on the local row, the id is looked up by service and apply id; an
		// empty result sends the row straight to insert.
		if( srm_id.equals("") ) {
			srm_id = getSrmID(svc_id, ehr_id);
		}

		boolean bSrm = false;
		bSrm = ! srm_id.equals("");

		boolean bRecv = false;
		bRecv = tas_id.equals(recv_tas_id);

		String content = new StringBuffer()
			.append(rs.get("req_id")).append(":")
			.append(rs.get("req_sys_cd")).append(":")
			.append(rs.get("req_svc_name")).append(":")
			.append(rs.get("apply_id")).append(":")
			.append(rs.get("req_sta_name")).append(":")
			.append(rs.get("req_req_person_id")).append(":")
			.append(rs.get("req_reg_person_id")).append(":")
			.append(rs.get("req_title")).append(":")
			.append(rs.get("req_act_person_id")).append(":")
			.append(rs.get("req_act_dttm"))
			.toString();

		boolean bNshaper = false;
		bNshaper = act_org_id.equals(nshaper);

		boolean bClosed = false;
		String tas_type = rs.get("tas_type");
		// A task type of "9" marks the request as closed, which controls the act and close
		// timestamps, the close code and the role-based assignee.
		bClosed = tas_type.equals("9");

		int idx = 1;

		sqls[SRM_U] = "update eso_srm \n"
			+ "set srm_svc_id = nvl(?,srm_svc_id),  srm_tas_id = nvl(?,srm_tas_id), srm_sta_cd = nvl(?, srm_sta_cd), srm_clo_cd = nvl(?, srm_clo_cd) \n"
			+ "    , srm_cat_cd = nvl(?,srm_cat_cd)\n"
			+ "    , srm_ehr_svc_name = nvl(?,srm_ehr_svc_name), srm_ehr_sys_cd = nvl(?,srm_ehr_sys_cd)\n"
			+ "    , srm_recv_dttm = nvl(?, srm_recv_dttm)  , srm_act_dttm = nvl(?, srm_act_dttm), srm_clo_dttm = nvl(?, srm_clo_dttm) \n"
			+ "    , srm_ass_org_id = nvl(?,srm_ass_org_id) \n"
			+ "    , srm_ass_dpt_id = nvl(?,srm_ass_dpt_id)\n"
			+ "    , srm_ass_emp_id = nvl(?,srm_ass_emp_id) \n"
			+ "    , srm_req_content = srm_req_content || '\n============================================\n' || ?\n"
			+ "    , srm_act_content = srm_act_content || '\n============================================\n' || ?\n"
			+ "where  srm_id = ?  ";

		// Binds the 16 placeholders in SRM_U order; an empty string binds as NULL in Oracle, so
		// nvl keeps the column, and a row that is neither received nor closed leaves all three
		// timestamps unchanged.
		if( bSrm ) {
			upstmt.setString(idx++, svc_id);
			upstmt.setString(idx++, tas_id);
			upstmt.setString(idx++, sta_cd);
			upstmt.setString(idx++, clo_cd);
			upstmt.setString(idx++, cat_cd);

			upstmt.setString(idx++, ehr_svc_name);
			upstmt.setString(idx++, ehr_sys_cd);

			if( bRecv ) {
				upstmt.setString(idx++, act_dttm);
			} else upstmt.setString(idx++, "");

			// On close, act_dttm fills both srm_act_dttm and srm_clo_dttm.
			if( bClosed ) {
				upstmt.setString(idx++, act_dttm);
			} else upstmt.setString(idx++, "");

			if( bClosed ) {
				upstmt.setString(idx++, act_dttm);
			} else upstmt.setString(idx++, "");

			// Assignee choice: the actor when the actor's org equals nshaper, otherwise the role
			// found for the service and requester org when closed, otherwise the stored assignee
			// is kept.
			if( bNshaper ) {
				upstmt.setString(idx++, act_org_id);
				upstmt.setString(idx++, act_dpt_id);
				upstmt.setString(idx++, act_emp_id);

			}  else if( bClosed ) {
				// On success r_rs is left on the matching role row, which the next three reads
				// depend on.
				boolean b = this.findRoles(svc_id, req_org_id);
				if( b ) {
					upstmt.setString(idx++, r_rs.get("emp_org_id"));
					upstmt.setString(idx++, r_rs.get("emp_dpt_id"));
					upstmt.setString(idx++, r_rs.get("emp_id"));
				} else {
					upstmt.setString(idx++, "");
					upstmt.setString(idx++, "");
					upstmt.setString(idx++, "");
				}
			}
			else {
				upstmt.setString(idx++, "");
				upstmt.setString(idx++, "");
				upstmt.setString(idx++, "");
			}

			// The same content string is appended after a separator line to both the request and
			// action content columns.
			upstmt.setString(idx++, content);
			upstmt.setString(idx++, content);
			upstmt.setString(idx++, srm_id);

			// Zero updated rows, for example a stale id, falls through to the insert below with a
			// new key.
			count = upstmt.executeUpdate();
			if( count > 0 ) {
				return new StringBuilder()
					.append(srm_id)
					.append(".update")
					.toString();
			}
		}

		JPreparedStatement ipstmt = getStatement(SRM_I, con);

		String ent_id = "101";

		// The new id is drawn from sequence "101" on key_con, and getKey falls back to a generated
		// key if the sequence read fails.
		srm_id = getKey(ent_id);

		idx = 1;
		// Binds the 28 SRM_I placeholders in column order; a change to the column list in initSqls
		// must be matched here.
		ipstmt.setString(idx++, srm_id);
		ipstmt.setString(idx++, svc_id);

		ipstmt.setString(idx++, req_org_id);
		ipstmt.setString(idx++, req_dpt_id);
		ipstmt.setString(idx++, req_emp_id);

		ipstmt.setString(idx++, reg_org_id);
		ipstmt.setString(idx++, reg_dpt_id);
		ipstmt.setString(idx++, reg_emp_id);
		// The registering employee fills both srm_reg_emp_id and srm_agc_emp_id.
		ipstmt.setString(idx++, reg_emp_id);

		if( bNshaper ) {
			ipstmt.setString(idx++, act_org_id);
			ipstmt.setString(idx++, act_dpt_id);
			ipstmt.setString(idx++, act_emp_id);
		} else if( bClosed ) {
			boolean b = this.findRoles(svc_id, req_org_id);
			if( b ) {
				ipstmt.setString(idx++, r_rs.get("emp_org_id"));
				ipstmt.setString(idx++, r_rs.get("emp_dpt_id"));
				ipstmt.setString(idx++, r_rs.get("emp_id"));
			} else {
				ipstmt.setString(idx++, "");
				ipstmt.setString(idx++, "");
				ipstmt.setString(idx++, "");
			}
		} else {
			ipstmt.setString(idx++, "");
			ipstmt.setString(idx++, "");
			ipstmt.setString(idx++, "");
		}

		// The actor's timestamp is used as both the registration time and the request time.
		ipstmt.setString(idx++, act_dttm);
		ipstmt.setString(idx++, act_dttm);

		if( bRecv ) {
			ipstmt.setString(idx++, act_dttm);
		} else ipstmt.setString(idx++, "");

		if( bClosed ) {
			ipstmt.setString(idx++, act_dttm);
		} else ipstmt.setString(idx++, "");

		if( bClosed ) {
			ipstmt.setString(idx++, act_dttm);
		} else ipstmt.setString(idx++, "");

		ipstmt.setString(idx++, cat_cd);
		ipstmt.setString(idx++, med_cd);
		ipstmt.setString(idx++, req_title);

		ipstmt.setString(idx++, tas_id);
		ipstmt.setString(idx++, sta_cd);

		// A close code is stored only for closed tasks; otherwise NULL is stored.
		if( bClosed ) {
			ipstmt.setString(idx++, clo_cd);
		} else ipstmt.setString(idx++, "");

		ipstmt.setString(idx++, ehr_id);
		ipstmt.setString(idx++, ehr_svc_name);
		ipstmt.setString(idx++, ehr_sys_cd);
		ipstmt.setString(idx++, content);
		ipstmt.setString(idx++, content);
		count = ipstmt.executeUpdate();

		return new StringBuilder()
			.append(srm_id)
			.append(".insert")
			.toString();
	}

	protected int deleteEhrSource(String req_id) throws Exception {
		int count = 0;
		return count;
	}
	/**
	 * Returns 0 without deleting when either key is empty. The four child tables are cleared
	 * before eso_srm, because their subqueries find the ids in eso_srm. The returned count comes
	 * only from the last statement, the eso_srm delete.
	 */
	protected int deleteSrm(String svc_id, String ehr_id) throws Exception {
		if( svc_id.equals("") || ehr_id.equals("") ) return 0;

		int count = 0;
		JPreparedStatement[] pstmts = getDeleteStatements();
		for(int i = 0; i < pstmts.length;i++) {
			pstmts[i].setString(1,svc_id);
			pstmts[i].setString(2,ehr_id);
			count = pstmts[i].executeUpdate();
		}
		return count;
	}

	/**
	 * Returns the srm_id of the first matching row, or "" when the query reports an error.
	 */
	public String getSrmID(String svc_id, String ehr_id) {
		Result result = null;
		String sql  = new StringBuffer()
			.append("\nselect srm_id ")
			.append("\n from eso_srm where srm_svc_id = ? and srm_ehr_id = ?").toString();

		String[] vals = new String[2];
		vals[0] = svc_id;
		vals[1] = ehr_id;
		DbMgr db = new DbMgr();
		db.setLogging(false);

		result = db.query(con,sql,vals);
		if( ! result.isError ) {
			RecordSet rs = result.getRecordSet();
			rs.next();
			return rs.get(1);
		}
		return "";
	}

	/**
	 * Copies the row column by column into the LOC_I placeholders by position, then binds "0" as
	 * req_appl_type; the source row must hold exactly the ten columns in insert order, so that the
	 * type lands in the eleventh placeholder.
	 */
	protected int insertLocal(RecordSet rs) throws Exception {
		String appl_type = "0";
		int count = 0;

		JPreparedStatement ipstmt = getStatement(LOC_I, con);
		int idx = 1;
		for(int i = 0; i < rs.getColumnCount(); i++) {
			ipstmt.setString(idx, rs.get(idx));
			idx++;
		}
		ipstmt.setString(idx++, appl_type);

		count = ipstmt.executeUpdate();
		return count;
	}

	/**
	 * req_appl_msg is always overwritten, while the other four columns go through nvl, so an empty
	 * argument keeps the stored value.
	 */
	protected int updateLocal(RecordSet rs,
					  String srm_id,
					  String appl_type,
					  String appl_dttm,
					  String appl_msg,
					  String cat_cd,
					  String req_id)
		throws Exception {

		int count = 0;

		JPreparedStatement upstmt = getStatement(LOC_U,con);
		int idx  = 1;
		upstmt.setString(idx++,srm_id);
		upstmt.setString(idx++,appl_type);
		upstmt.setString(idx++,appl_dttm);
		upstmt.setString(idx++,appl_msg);
		upstmt.setString(idx++,cat_cd);

		upstmt.setString(idx++,req_id);

		count = upstmt.executeUpdate();

		return count;
	}


	/**
	 * SQL texts and their lazily prepared statements share one index, given by the constants
	 * below.
	 */
	String[] sqls = new String[6];
	JPreparedStatement[] pstmts = new JPreparedStatement[sqls.length];

	int SRM_U = 0;
	int SRM_I = 1;
	int SRM_IC = 2;
	int EHR_D = 3;
	int LOC_U = 4;
	int LOC_I = 5;

	void initSqls() {

		sqls[SRM_U] = "update eso_srm \n"
			+ "set srm_svc_id = nvl(?,srm_svc_id),  srm_tas_id = nvl(?,srm_tas_id), srm_sta_cd = nvl(?, srm_sta_cd), srm_clo_cd = nvl(?, srm_clo_cd) \n"
			+ "    , srm_cat_cd = nvl(?,srm_cat_cd)\n"
			+ "    , srm_ehr_svc_name = nvl(?,srm_ehr_svc_name), srm_ehr_sys_cd = nvl(?,srm_ehr_sys_cd)\n"
			+ "    , srm_recv_dttm = nvl(?, srm_recv_dttm)  , srm_act_dttm = nvl(?, srm_act_dttm), srm_clo_dttm = nvl(?, srm_clo_dttm) \n"
			+ "    , srm_ass_org_id = nvl(?,srm_ass_org_id) \n"
			+ "    , srm_ass_dpt_id = nvl(?,srm_ass_dpt_id)\n"
			+ "    , srm_ass_emp_id = nvl(?,srm_ass_emp_id) \n"
			+ "    , srm_req_content = srm_req_content || '\n============================================\n' || ?\n"
			+ "    , srm_act_content = srm_act_content || '\n============================================\n' || ?\n"
			+ "where  srm_id = ?  ";

		sqls[SRM_I] = "insert into eso_srm \n"
			+ "( srm_id,  srm_svc_id\n"
			+ ", srm_req_org_id, srm_req_dpt_id, srm_req_emp_id, srm_reg_org_id , srm_reg_dpt_id, srm_reg_emp_id, srm_agc_emp_id \n"
			+ ", srm_ass_org_id , srm_ass_dpt_id, srm_ass_emp_id \n"
			+ ", srm_reg_dttm, srm_req_dttm, srm_recv_dttm, srm_act_dttm,  srm_clo_dttm   "
			+ ", srm_cat_cd, srm_med_cd, srm_req_title\n"
			+ ", srm_tas_id, srm_sta_cd, srm_clo_cd, srm_ehr_id\n"
			+ ", srm_ehr_svc_name, srm_ehr_sys_cd, srm_req_content, srm_act_content )\t\n"
			+ "values(?,? \n"
			+ ", ?, ?, ?\n"
			+ ", ?, ?, ?, ? \n"
			+ ", ?, ?, ? \n"
			+ ",?,?,?,?,?,   "
			+ "?,?,  ? "
			+ ",?,?,?,?,   "
			+ "?,?,?,? )";

		sqls[EHR_D] = "delete from dbsp_req_status where req_id = ?";


		// req_appl_msg is set without nvl, unlike the other columns.
		sqls[LOC_U] =
			  "update dehr_req_status \n"
			+" set  req_srm_id = nvl(?,req_srm_id), req_appl_type =nvl(?,req_appl_type),\n"
			+ "req_appl_dttm = nvl(?,req_appl_dttm), req_appl_msg = ?, req_appl_cat_cd = nvl(?,req_appl_cat_cd) \n"
			+" where req_id = ?";

		sqls[LOC_I] =
			  "insert into dehr_req_status \n"
			+" ( req_id, req_sys_cd, req_svc_name, apply_id, req_sta_name, \n"
			+" req_req_person_id, req_reg_person_id, req_title, req_act_person_id, req_act_dttm, req_appl_type) \n"
			+" values ( ?,?,?,?,?,   ?,?,?,?,?,   ?  )";

	}

	/**
	 * Delete texts run in array order, child tables first and eso_srm last, each bound with
	 * service id then apply id.
	 */
	String[] dsqls;
	JPreparedStatement[] dpstmts;
	void initSqlsSrmDeletes() {
		int idx = 0;
		dsqls = new String[5];
		dsqls[idx++] = "delete from eso_srm_message where msg_src_id  in (select srm_id from eso_srm a1 where a1.srm_svc_id = ? and a1.srm_ehr_id = ?)  ";
		dsqls[idx++] = "delete from eso_srm_notice where ntc_src_id  in (select srm_id from eso_srm a1 where a1.srm_svc_id = ? and a1.srm_ehr_id = ?) ";
		dsqls[idx++] = "delete from eso_srm_history where his_src_id  in (select srm_id from eso_srm a1 where a1.srm_svc_id = ? and a1.srm_ehr_id = ?) ";
		dsqls[idx++] = "delete from eso_srm_custom where src_srm_id  in (select srm_id from eso_srm a1 where a1.srm_svc_id = ? and a1.srm_ehr_id = ?) ";
		dsqls[idx++] = "delete from eso_srm a1 where a1.srm_svc_id = ? and a1.srm_ehr_id = ? ";
	}

	/**
	 * Caches one statement per index; the connection argument is used only when the statement is
	 * first created.
	 */
	JPreparedStatement getStatement(int idx, Connection con) throws Exception {
		if( pstmts[idx] != null ) return pstmts[idx];
		pstmts[idx] =  new JPreparedStatement(con, sqls[idx],true);
		pstmts[idx].setLogging(false);
		return pstmts[idx];
	}
	/**
	 * Prepares all delete statements together on con the first time they are needed and reuses
	 * them afterwards.
	 */
	JPreparedStatement[] getDeleteStatements() throws Exception {
		if( dpstmts != null ) return dpstmts;
		dpstmts= new JPreparedStatement[dsqls.length];
		for(int i = 0; i < dpstmts.length; i++) {
			dpstmts[i] = new JPreparedStatement(con, dsqls[i],true);
			dpstmts[i].setLogging(false);
		}
		return dpstmts;
	}


	/**
	 * Reads the sequence row for seq_id, adds one to seq_no, builds the key as optional prefix,
	 * zero-filled number and optional suffix, and writes the new seq_no back; for example a stored
	 * seq_no of 41 yields number 42 and stores 42. The write result is not checked before the key
	 * is returned. A missing row, a query error or any exception falls through to UniqueKey.
	 */
	public String getKey(String seq_id) {
		int count = 0;

		try {

			Connection con = key_con;

			String sql="\n select * "
				+"\n from efc_sequence t  "
				+"\n where t.seq_id = ?";
			String vals[] = new String[1];
			vals[0] = seq_id;
			DbMgr db = new DbMgr();
			db.setLogging(false);
			Result result  = db.query(con,sql,vals);
			if( ! result.isError ) {
				RecordSet rs = result.getRecordSet();
				if( rs.next() ) {
					StringBuffer buf = new StringBuffer();
					long seqno  = rs.getLong("seq_no");
					String prefix = rs.get("seq_prefix");
					String suffix = rs.get("seq_suffix");
					int length = rs.getInt("seq_length");
					boolean hasPrefix = rs.valid("seq_prefix");
					boolean hasSuffix = rs.valid("seq_suffix");

					seqno++;
					if( hasPrefix ) buf.append(prefix);
					buf.append(StringUtil.fillZero(seqno,length));
					if( hasSuffix ) buf.append(suffix);

					String key = buf.toString();
					TrxMgr mgr = new TrxMgr();
					mgr.setLogging(false);
					String table = "efc_sequence";
					String colstr = "seq_no";
					String keystr = "seq_id";
					String valstr = "seq_no";
					Data d = new Data();
					d.put("seq_no",String.valueOf(seqno));
					d.put("seq_id",seq_id);
					count = mgr.update(con,table, colstr, valstr,keystr, d);
					return key;
				}
			}

		} catch(SQLException e) {
		} catch(Exception e) {

		}
		// fall back to a generated key when the sequence lookup fails
		UniqueKey	ukey = UniqueKey.getInstance();
		String key = ukey.getKey();
		return key;
	}

	// First looks for a role matching the exact org, then for a '*' org, within the service's rows
	protected boolean findRoles(String svc_id, String org_id) {
		// Relies on getRoles sorting by service then org: scanning skips rows until the service's
		// block starts and stops once it ends. The first pass looks for the exact org. Within an
		// org, rows sort by bsr_type_cd, with 'Y09020' before 'Y09010' and other codes last, so
		// the earliest match wins.
		r_rs.reset();
		boolean first = true;
		int row = 0;
		while( r_rs.next() ) {
			String svc = r_rs.get("bsr_svc_id");
			String org = r_rs.get("bsr_org_id");

			if( first ) {
				if( ! svc.equals(svc_id) ) {
					;
				} else first = false;
			} else if( ! svc.equals(svc_id) ) break;

			if( svc.equals(svc_id) && org_id.equals(org) ) {
				return true;
			}

			row++;
		}
		// Second pass over the same block for a wildcard org '*'; leaving the block here ends the
		// search with false.
		r_rs.reset();
		first = true;
		row = 0;
		while( r_rs.next() ) {
			String svc = r_rs.get("bsr_svc_id");
			String org = r_rs.get("bsr_org_id");

			if( first ) {
				if( ! svc.equals(svc_id) ) {
					;
				} else first = false;
			} else if( ! svc.equals(svc_id) ) return false;

			if( svc.equals(svc_id) && org.equals("*") ) {
				return true;
			}

			row++;
		}

		return false;
	}


	/**
	 * Loads active roles for employees in org "67000000", the same value as nshaper, sorted as
	 * findRoles expects; an error yields an empty record set, so every role lookup then fails.
	 */
	protected RecordSet getRoles() {
		Result result = null;
		String sql  = new StringBuffer()
			.append("\n select  t.bsr_svc_id, t.bsr_org_id, bsr_org1_id, t1.emp_id, t1.emp_dpt_id, t1.emp_org_id ")
			.append("\n  from ecf_bizsvc_role t, ecf_employee t1 ")
			.append("\n where t.bsr_emp_id = t1.emp_id ")
			.append("\n   and t.bsr_used = '1'  ")
			.append("\n   -- and t.bsr_org1_id  = '*' ")
			.append("\n   and t1.emp_org_id = '67000000' ")
			.append("\n order by  t.bsr_svc_id, t.bsr_org_id, decode(bsr_type_cd,'Y09010', '20', 'Y09020', '10', '30') ")
			.toString();
		DbMgr db = new DbMgr();
		result = db.query(con,sql);
		if( result.isError ) return new RecordSet();
		return result.getRecordSet();
	}
	/**
	 * Returns the largest local req_id, or "" on a query error.
	 */
	protected String getMaxReqID() {
		Result result = null;
		String sql  = new StringBuffer()
			.append("\n select max(req_id)  req_id from dehr_req_status t ")
			.toString();
		DbMgr db = new DbMgr();
		result = db.query(con,sql);
		if( result.isError ) return "";
		RecordSet rs = result.getRecordSet();
		rs.next();
		return rs.get("req_id");
	}

}
