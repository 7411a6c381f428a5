/*
 * Builds Oracle SQL text for survey results: answer counts per question and option, a per-person
 * export, and the option list of one answer set. It also holds vc_group_docs statements shaped
 * like those in PvocQuery. Each method returns a fresh string and keeps no state. Ids are embedded
 * as literals with their quotes doubled, caller filters are appended as given, and inserts and
 * updates use ? placeholders.
 */
package com.welsarel.pvoc.query;

public class PvocResQuery {

	/**
	 * Joins each saved answer to its option and its question, giving one row per question name and
	 * option name with the number of non-null user_id values that chose it.
	 */
	public static String getSelectQuery(String subQuery, String m_id) {
		StringBuffer query = new StringBuffer();
	
		query.append("\n select ");
		query.append("\n C.c_name as code_nm, ");
		query.append("\n B.d_name as ans_nm, ");
		query.append("\n count(user_id) cnt ");
		query.append("\n from vc_result_detail A, vc_ans_detail B, vc_code_detail C ");
		query.append("\n where A.ans_deid = B.id ");
		query.append("\n and A.code_deid = C.id ");
		// An empty m_id counts answers across all masters; a null m_id throws NullPointerException
		// from equals.
		if(!m_id.equals("")) {
		query.append("\n and A.m_id = '"+ escapeLiteral(m_id)+"'");
		}
		query.append(subQuery);
		// Grouping is by name, not id, so two questions or two options that share a name are
		// counted together.
		query.append("\n group by C.c_name, B.d_name ");
		query.append("\n order by C.c_name, B.d_name ");
	
		return query.toString();
	}

	public static String getCountQuery(String subQuery) {
		StringBuffer query = new StringBuffer();
	
		query.append("\n select ");
		query.append("\n      count(*) cnt  ");
		query.append("\n from vc_group_docs ");
		query.append("\n where 1 = 1  ");
		query.append(subQuery);
	
		return query.toString();
	}
	
	
	public static String getDetailQuery() {
		StringBuffer query = new StringBuffer();
		
		query.append("\n select ");
		query.append("\n       id      ");
		query.append("\n      ,g_name     ");
		query.append("\n      ,g_type        ");
		query.append("\n      ,g_desc     ");
		query.append("\n      ,nvl(del,'N') del  ");
		query.append("\n from vc_group_docs\t");
		query.append("\n where id = ?");
		
	
		return query.toString();
	}
	
	/**
	 * Six binds in order: user_id, code_id, code_deid, ans_id, ans_deid, m_id. id comes from
	 * vc_res_seq, r_cdate from sysdate, and comments is not written.
	 */
	public static String getInsertQuery() {
		StringBuffer query = new StringBuffer();
		
		query.append("\n insert into vc_result_detail( ");
		query.append("\n      id\t  ");
		query.append("\n     ,user_id    ");
		query.append("\n     ,code_id       ");
		query.append("\n     ,code_deid    ");
		query.append("\n     ,ans_id       ");
		query.append("\n     ,ans_deid       ");
		query.append("\n     ,m_id       ");
		query.append("\n     ,r_cdate       ");
		query.append("\n )values( ");
		query.append("\n    vc_res_seq.nextval ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,sysdate ");		
		query.append("\n ) ");

		return query.toString();
	}
	
	public static String getUpdateQuery() {
		StringBuffer query = new StringBuffer();
		
		query.append("\n update vc_group_docs set  ");
		query.append("\n     g_name          = ? ");
		query.append("\n     ,g_type        = ? ");
		query.append("\n     ,g_desc       = ? ");
		query.append("\n     ,del      = ? ");
		query.append("\n     ,g_regid  = ? ");
		query.append("\n where id = ? ");
		
	
		return query.toString();
	}
	
	public static String getDeleteQuery() {
		StringBuffer query = new StringBuffer();
		
		query.append("\n delete from vc_group_docs  ");
		query.append("\n where id       = ? ");
	
		return query.toString();
	}
	
	public static String getExcelQuery(String subQuery, String pid) {
		StringBuffer query = new StringBuffer();
	
		query.append("\n select ");
		query.append("\n B.emp_id, ");
		query.append("\n B.emp_name, ");
		query.append("\n C.id, ");
		query.append("\n C.C_NAME, ");
		query.append("\n A.ans_deid, ");
		query.append("\n D.d_name, ");
		query.append("\n A.comments, ");
		query.append("\n D.scale ");
		query.append("\n from vc_result_detail A, ecf_employee B, vc_code_detail C, vc_ans_detail D ");
		// Inner joins keep only answers whose user, question and option rows all exist, giving one
		// row per saved answer for master pid.
		query.append("\n where A.user_id = B.emp_id ");
		query.append("\n and A.code_deid = C.id ");
		query.append("\n and A.ans_deid = D.id ");
		query.append("\n and A.m_id = '"+ escapeLiteral(pid)+"'");
		query.append(subQuery);
		// Sorting by emp_id keeps each person's answers together, then by comments descending,
		// then by question id ascending.
		query.append("\n order by emp_id, comments desc, C.id asc           ");
		
		return query.toString();
	}
	
	public static String getAnsQuery(String ans_id) {
		StringBuffer query = new StringBuffer();
	
		query.append("\n select  \t\t\t");
		query.append("\n     id      \t\t");
		query.append("\n    ,d_name     \t");
		query.append("\n from vc_ans_detail\t");
		query.append("\n     where 1 = 1 \t");
		// An empty ans_id lists the options of every answer set; a null ans_id throws
		// NullPointerException from equals.
		if(!ans_id.equals("")) {
		query.append("\n     and ans_id = '"+escapeLiteral(ans_id)+"'");
		}
		query.append("\n     order by to_number(id) desc           ");
		
		return query.toString();
	}

	/** Doubles single quotes so the value stays inside a quoted SQL literal. */
	private static String escapeLiteral(String value) {
		// Returns null for null input; otherwise each single quote is doubled, so it's becomes
		// it''s.
		return value == null ? null : value.replace("'", "''");
	}
}
