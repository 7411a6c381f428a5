/*
 * Builds Oracle SQL text for answering a survey. It fetches the question and option rows of one
 * master record, saves each answer, marks the response and the master record done, and counts the
 * answers a user has saved. Each method returns a fresh string from its own StringBuffer, so
 * nothing is shared between calls. The select and check methods embed m_id and user_id as quoted
 * literals after escapeLiteral. Inserts and updates use ? placeholders that the caller binds in
 * column order. The count, detail, update, delete and export methods work on vc_group_docs in the
 * same shape as PvocQuery.
 */
package com.welsarel.pvoc.query;

public class PvocQueQuery {

	/**
	 * Joins question detail A to its answer options B by ans_id, to category C and to master D by
	 * code id. A question with four options therefore yields four rows, each carrying the
	 * question's multi flag.
	 */
	public static String getSelectQuery(String subQuery, String m_id) {
		StringBuffer query = new StringBuffer();
	
		query.append("\n select * from ( ");
		query.append("\n select ");
		query.append("\n A.cate_deid as cate_id, C.C_NAME as cate_name,");
		query.append("\n A.id as que_id, A.c_name as que_name, ");
		query.append("\n A.ans_id as ans_id, B.id as ans_deid, ");
		query.append("\n B.D_NAME ans_name, ");
		query.append("\n A.multi ");
		query.append("\n from vc_code_detail A, ");
		query.append("\n vc_ans_detail B, vc_cate_detail C, vc_master_docs D ");
		// m_id goes into the text as a quoted literal with its quotes doubled, not as a bind
		// parameter; the same value is repeated in the second half.
		query.append("\n where D.id = '"+escapeLiteral(m_id)+"'");
		query.append("\n and A.ans_id = B.ans_id ");
		query.append("\n and A.Cate_Deid = C.id ");
		query.append("\n and D.Code_Id = A.CODE_ID ");
		// Masters with status close return nothing here, while other statuses, done included,
		// still return their questions.
		query.append("\n and D.status != 'close' ");
		// The first half keeps questions whose name lacks the marker text and the second half
		// keeps those that contain it; a null c_name matches neither half.
		query.append("\n and A.c_name not like '%주관식%' ");
		// que_id is this select's own alias; to_number orders it numerically, then by question
		// name, then numerically by option id.
		query.append("\n order by to_number(que_id), A.c_name, to_number(ans_deid)  asc ");
		// union all appends the second half without removing duplicate rows.
		query.append("\n ) union all  ");
		query.append("\n select * from ( ");
		query.append("\n select ");
		query.append("\n A.cate_deid as cate_id, C.C_NAME as cate_name,");
		query.append("\n A.id as que_id, A.c_name as que_name, ");
		query.append("\n A.ans_id as ans_id, B.id as ans_deid, ");
		query.append("\n B.D_NAME ans_name, ");
		query.append("\n A.multi ");
		query.append("\n from vc_code_detail A, ");
		query.append("\n vc_ans_detail B, vc_cate_detail C, vc_master_docs D ");
		query.append("\n where D.id = '"+escapeLiteral(m_id)+"'");
		query.append("\n and A.ans_id = B.ans_id ");
		query.append("\n and A.Cate_Deid = C.id ");
		query.append("\n and D.Code_Id = A.CODE_ID ");
		query.append("\n and D.status != 'close' ");
		query.append("\n and A.c_name like '%주관식%' ");
		query.append("\n order by to_number(que_id), A.c_name, to_number(ans_deid)  asc ");
		query.append("\n ) ");
	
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
		// A null del is reported as N here, while getExcelQuery in this class reports it as Y.
		query.append("\n      ,nvl(del,'N') del  ");
		query.append("\n from vc_group_docs\t");
		query.append("\n where id = ?");
		
	
		return query.toString();
	}
	
	/**
	 * Writes one answer row: id from vc_res_seq and r_cdate from sysdate, with seven binds for
	 * user_id, code_id, code_deid, ans_id, ans_deid, m_id and comments in that order.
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
		query.append("\n     ,comments       ");
		query.append("\n     ,r_cdate       ");
		query.append("\n )values( ");
		query.append("\n    vc_res_seq.nextval ");
		query.append("\n     ,? ");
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
	
	public static String getExcelQuery(String subQuery) {
		StringBuffer query = new StringBuffer();
	
		query.append("\n select  ");
		query.append("\n     id      ");
		query.append("\n    ,g_name     ");
		query.append("\n    ,g_type        ");
		query.append("\n    ,g_desc     ");
		query.append("\n    ,temp1        ");
		query.append("\n    ,nvl(del,'Y') del     ");
		query.append("\n from vc_group_docs           ");
		query.append("\n     where 1 = 1           ");
		query.append(subQuery);
		query.append("\n     order by to_number(id) desc           ");
		return query.toString();
	}
	

	/**
	 * Sets status to done on the response matched by both m_id and user_id, the same pair that
	 * getCheckCountQuery counts in vc_result_detail.
	 */
	public static String getInsertQuery2() {
		StringBuffer query = new StringBuffer();
		
		query.append("\n update vc_result_docs set  ");
		query.append("\n     status          = 'done' ");
		query.append("\n where m_id = ? ");
		query.append("\n and user_id = ? ");
		
	
		return query.toString();
	}
	
	/**
	 * Marks the master record itself done; getSelectQuery excludes only close, so a done master
	 * still returns its questions there.
	 */
	public static String getInsertQuery3() {
		StringBuffer query = new StringBuffer();
		
		query.append("\n update vc_master_docs set  ");
		query.append("\n     status          = 'done' ");
		query.append("\n where id = ? ");
		
	
		return query.toString();
	}
	
	/**
	 * Counts the answer rows this user has saved for master m_id; zero means none have been
	 * written yet.
	 */
	public static String getCheckCountQuery(String m_id, String user_id) {
		StringBuffer query = new StringBuffer();
	
		query.append("\n select ");
		query.append("\n      count(*) cnt  ");
		query.append("\n from vc_result_detail ");
		query.append("\n where m_id =  '"+escapeLiteral(m_id)+"'");
		query.append("\n and user_id =  '"+escapeLiteral(user_id)+"'");
		return query.toString();
	}
	
	/**
	 * Returns the same rows and ordering as getSelectQuery but with no status filter, so masters
	 * marked close are returned too.
	 */
	public static String getSelectQuery2(String subQuery, String m_id) {
		StringBuffer query = new StringBuffer();
	
		query.append("\n select * from ( ");
		query.append("\n select ");
		query.append("\n A.cate_deid as cate_id, C.C_NAME as cate_name,");
		query.append("\n A.id as que_id, A.c_name as que_name, ");
		query.append("\n A.ans_id as ans_id, B.id as ans_deid, ");
		query.append("\n B.D_NAME ans_name, ");
		query.append("\n A.multi ");
		query.append("\n from vc_code_detail A, ");
		query.append("\n vc_ans_detail B, vc_cate_detail C, vc_master_docs D ");
		query.append("\n where D.id = '"+escapeLiteral(m_id)+"'");
		query.append("\n and A.ans_id = B.ans_id ");
		query.append("\n and A.Cate_Deid = C.id ");
		query.append("\n and D.Code_Id = A.CODE_ID ");
		query.append("\n and A.c_name not like '%주관식%' ");
		query.append("\n order by to_number(que_id), A.c_name, to_number(ans_deid)  asc ");
		query.append("\n ) union all  ");
		query.append("\n select * from ( ");
		query.append("\n select ");
		query.append("\n A.cate_deid as cate_id, C.C_NAME as cate_name,");
		query.append("\n A.id as que_id, A.c_name as que_name, ");
		query.append("\n A.ans_id as ans_id, B.id as ans_deid, ");
		query.append("\n B.D_NAME ans_name, ");
		query.append("\n A.multi ");
		query.append("\n from vc_code_detail A, ");
		query.append("\n vc_ans_detail B, vc_cate_detail C, vc_master_docs D ");
		query.append("\n where D.id = '"+escapeLiteral(m_id)+"'");
		query.append("\n and A.ans_id = B.ans_id ");
		query.append("\n and A.Cate_Deid = C.id ");
		query.append("\n and D.Code_Id = A.CODE_ID ");
		query.append("\n and A.c_name like '%주관식%' ");
		query.append("\n order by to_number(que_id), A.c_name, to_number(ans_deid)  asc ");
		query.append("\n ) ");		
	
		return query.toString();
	}	

	/** Doubles single quotes so the value stays inside a quoted SQL literal. */
	private static String escapeLiteral(String value) {
		// Returns null for null input; any other value has each single quote doubled, so a'b
		// becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}
	
}
