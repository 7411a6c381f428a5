/*
 * Builds Oracle SQL text for vc_code_detail rows, each tied to a parent code through code_id, as
 * plain strings that callers run themselves. The list, count and export queries take a
 * caller-built subQuery fragment that is spliced in verbatim after the fixed join conditions, so
 * it must begin with its own connector such as "and". The parent id goes in as a quoted literal
 * through escapeLiteral. The detail, insert, update and delete queries use positional ?
 * placeholders that the caller binds in the column order listed. No method keeps state, so they
 * can be called in any order.
 */
package com.welsarel.pvoc.query;

public class PvocCodeDeQuery {

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeLiteral(String value){
		// A null value passes through, and appending a null String writes the four letters null,
		// so a null id becomes the text literal 'null' rather than SQL NULL; a non-null value such
		// as O'Brien becomes O''Brien.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns one page of rows in three levels. The inner query filters the rows and sorts them by
	 * newest id. The middle level numbers them with rownum and keeps those up to end. The outer
	 * level drops those at or below start. With start=20 and end=30 this returns rows 21 through
	 * 30, so start is exclusive and end is inclusive.
	 */
	public static String getSelectQuery(int start, int end, String subQuery, String id){
		StringBuffer query = new StringBuffer();
		query.append("\n select  ");
		query.append("\n     id      ");
		query.append("\n    ,c_name     ");
		query.append("\n    ,cate_deid     ");
		query.append("\n    ,cate_nm     ");
		// In the list a missing del or second flag reads as 'Y', whereas getDetailQuery reads a
		// missing del as 'N'.
		query.append("\n    ,nvl(del,'Y') del     ");
		query.append("\n    ,to_char(c_cdate,'yyyy/mm/dd') c_cdate     ");
		query.append("\n    ,c_regid     ");
		query.append("\n    ,nvl(second,'Y') second     ");
		query.append("\n    ,emp_name     ");
		query.append("\n from( select a.*, rownum rnum from (    ");
		query.append("\n     select  ");
		query.append("\n           A.id      ");
		query.append("\n          ,A.c_name     ");
		query.append("\n          ,A.cate_deid     ");
		query.append("\n          ,C.c_name as cate_nm     ");
		query.append("\n          ,A.del        ");
		query.append("\n    	  ,A.c_cdate     ");
		query.append("\n    	  ,A.c_regid     ");
		query.append("\n    	  ,A.second     ");
		query.append("\n    	  ,B.EMP_NAME     ");
		query.append("\n     from vc_code_detail A, ecf_employee B, vc_cate_detail C         ");
		query.append("\n     where A.c_Regid = B.emp_id           ");
		query.append("\n     and A.cate_deid = C.id           ");
		// The parent id is escaped and quoted here, while subQuery on the next line is inserted as
		// given, so any condition in it must already start with and/or and may use the aliases A,
		// B and C.
		query.append("\n     and A.code_id = '").append(escapeLiteral(id)).append("'");
		query.append(subQuery);
		// to_number sorts the ids numerically, so in this descending order 10 comes before 9.
		// Oracle raises an error if an id is not numeric text.
		query.append("\n     order by to_number(id) desc           ");
		// Sorting has to finish inside the innermost query before rownum is assigned, because
		// Oracle numbers rows as they are fetched. The rnum > start test sits in the outer level
		// because a bare rownum > n condition never matches.
		query.append("\n ) a where rownum <= ").append(end).append(" ) t1 where rnum > ").append(start) ;

		return query.toString();
	}
	/**
	 * Counts rows for the parent code using the same employee join and subQuery as the list, so
	 * the total can drive paging; here subQuery may refer only to the aliases A and B. The result
	 * has a single column, cnt.
	 */
	public static String getCountQuery( String subQuery, String id){
		StringBuffer query = new StringBuffer();
		query.append("\n select ");
		query.append("\n      count(*) cnt  ");
		query.append("\n from vc_code_detail A, ecf_employee B");
		query.append("\n where code_id = '").append(escapeLiteral(id)).append("'");
		query.append("\n and A.c_Regid = B.emp_id           ");
		query.append(subQuery);
		return query.toString();
	}
	/**
	 * Fetches one row by the single bound id; a missing del reads as 'N'.
	 */
	public static String getDetailQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n select ");
		query.append("\n       id      ");
		query.append("\n      ,c_name, cate_deid, ans_id, second, multi, code_id ");
		query.append("\n      ,nvl(del,'N') del  ");
		query.append("\n from vc_code_detail	");
		query.append("\n where id = ?");
		return query.toString();
	}

	/**
	 * Takes eight bound values in the order cate_deid, c_name, ans_id, del, code_id, c_regid,
	 * second, multi. The id comes from vc_codede_seq and the creation date from sysdate, so
	 * neither is bound.
	 */
	public static String getInsertQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n insert into vc_code_detail( 	");
		query.append("\n      id	  						");
		query.append("\n     ,cate_deid    					");
		query.append("\n     ,c_name    					");
		query.append("\n     ,ans_id    					");
		query.append("\n     ,del       					");
		query.append("\n     ,code_id       				");
		query.append("\n     ,c_regid       				");
		query.append("\n     ,second       					");
		query.append("\n     ,multi       					");
		query.append("\n     ,c_cdate       				");
		query.append("\n )values( 						");
		query.append("\n    vc_codede_seq.nextval 		");
		query.append("\n     ,? 						");
		query.append("\n     ,? 						");
		query.append("\n     ,? 						");
		query.append("\n     ,? 						");
		query.append("\n     ,? 						");
		query.append("\n     ,? 						");
		query.append("\n     ,? 						");
		query.append("\n     ,? 						");
		query.append("\n     ,sysdate 					");
		query.append("\n ) 								");
		return query.toString();
	}

	/**
	 * Binds seven new values and then the row id as the eighth parameter; code_id and c_cdate are
	 * left unchanged.
	 */
	public static String getUpdateQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n update vc_code_detail set  ");
		query.append("\n     cate_deid          = ? ");
		query.append("\n     ,c_name          = ? ");
		query.append("\n     ,ans_id          = ? ");
		query.append("\n     ,del      = ? ");
		query.append("\n     ,second      = ? ");
		query.append("\n     ,c_regid  = ? ");
		query.append("\n     ,multi  = ? ");
		query.append("\n where id = ? ");
		return query.toString();
	}

	/**
	 * Removes the single row whose id is bound as the only parameter.
	 */
	public static String getDeleteQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n delete from  vc_code_detail  ");
		query.append("\n where id       = ? ");
		return query.toString();
	}
	/**
	 * Lists the categories for a combo box. A null cate_id is written as the bare word null, and
	 * because cate_id = null is never true in SQL, the result is then empty.
	 */
	public static String getSelectComboQuery(String cate_id){
		StringBuffer query = new StringBuffer();
		query.append("\n     select  ");
		query.append("\n           id      ");
		query.append("\n          ,c_name     ");
		query.append("\n     from vc_cate_detail           ");
		query.append("\n     where  cate_id = ");
		if (cate_id == null) {
			query.append("null");
		} else {
			query.append("'").append(escapeLiteral(cate_id)).append("'");
		}
		query.append("\n     order by to_number(id) desc           ");
		return query.toString();
	}

	/**
	 * Takes no filter and returns every answer document, highest numeric id first.
	 */
	public static String getSelectCombo2Query(){
		StringBuffer query = new StringBuffer();
		query.append("\n     select  ");
		query.append("\n           id      ");
		query.append("\n          ,a_name     ");
		query.append("\n     from vc_ans_docs           ");
		query.append("\n     order by to_number(id) desc           ");
		return query.toString();
	}

	/**
	 * Exports every matching row with no page window: the outer levels have the same shape as
	 * getSelectQuery but no rownum limits. The (+) on D makes an outer join, so a row with no
	 * ans_id, or with one that matches nothing, still appears with a null a_name. A missing multi
	 * reads as 'N'.
	 */
	public static String getExcelQuery(String subQuery, String id){
		StringBuffer query = new StringBuffer();
		query.append("\n select  ");
		query.append("\n     id      ");
		query.append("\n    ,c_name     ");
		query.append("\n    ,cate_deid     ");
		query.append("\n    ,cate_nm     ");
		query.append("\n    ,nvl(del,'Y') del     ");
		query.append("\n    ,to_char(c_cdate,'yyyy/mm/dd') c_cdate     ");
		query.append("\n    ,c_regid     ");
		query.append("\n    ,nvl(second,'Y') second     ");
		query.append("\n    ,emp_name     ");
		query.append("\n    ,ans_id     ");
		query.append("\n    ,a_name     ");
		query.append("\n    ,nvl(multi, 'N') multi     ");
		query.append("\n from( select a.*, rownum rnum from (    ");
		query.append("\n     select  ");
		query.append("\n           A.id      ");
		query.append("\n          ,A.c_name     ");
		query.append("\n          ,A.cate_deid     ");
		query.append("\n          ,C.c_name as cate_nm     ");
		query.append("\n          ,A.del        ");
		query.append("\n    	  ,A.c_cdate     ");
		query.append("\n    	  ,A.c_regid     ");
		query.append("\n    	  ,A.second     ");
		query.append("\n    	  ,A.ans_id     ");
		query.append("\n    	  ,D.a_name     ");
		query.append("\n    	  ,B.EMP_NAME     ");
		query.append("\n    	  ,A.MULTI     ");
		query.append("\n     from vc_code_detail A, ecf_employee B, vc_cate_detail C, vc_ans_docs D         ");
		query.append("\n     where A.c_Regid = B.emp_id           ");
		query.append("\n     and A.cate_deid = C.id           ");
		query.append("\n     and A.ans_id = D.id(+)           ");
		query.append("\n     and A.code_id = '").append(escapeLiteral(id)).append("'");
		query.append(subQuery);
		query.append("\n     order by to_number(id) desc           ");
		query.append("\n ) a  ) t1  ");

		return query.toString();
	}
}
