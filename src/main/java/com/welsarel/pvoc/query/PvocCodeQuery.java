/*
 * Builds Oracle SQL text for vc_code_docs rows, joined to the registering employee in ecf_employee
 * and to their category in vc_cate_docs. The list, count and export queries share that join and
 * accept a caller-built subQuery appended right after it, so the fragment must start with and/or
 * and may use the aliases A, B and C. The list query adds a rownum page window, while the export
 * query returns every match. The detail, insert, update and delete queries use ? placeholders that
 * the caller binds by position. All methods are static and stateless.
 */
package com.welsarel.pvoc.query;

public class PvocCodeQuery {

	/**
	 * Page bounds run from an exclusive start to an inclusive end. With start=0 and end=10 it
	 * returns the first ten rows by descending numeric id, and with start=10 and end=20 the next
	 * ten.
	 */
	public static String getSelectQuery(int start, int end, String subQuery){
		StringBuffer query = new StringBuffer();
		query.append("\n select  ");
		query.append("\n     id      ");
		query.append("\n    ,c_name     ");
		query.append("\n    ,c_desc     ");
		query.append("\n    ,cate_id     ");
		// List rows show a missing del as 'Y', while getDetailQuery shows it as 'N'.
		query.append("\n    ,nvl(del,'Y') del     ");
		query.append("\n    ,to_char(c_cdate,'yyyy/mm/dd') c_cdate     ");
		query.append("\n    ,c_regid     ");
		query.append("\n    ,emp_name     ");
		query.append("\n    ,cate_nm     ");
		query.append("\n from( select a.*, rownum rnum from (    ");
		query.append("\n     select  ");
		query.append("\n           A.id      ");
		query.append("\n          ,A.c_name     ");
		query.append("\n          ,A.c_desc     ");
		query.append("\n          ,A.cate_id     ");
		query.append("\n          ,A.del        ");
		query.append("\n    	  ,A.c_cdate     ");
		query.append("\n    	  ,A.c_regid     ");
		query.append("\n    	  ,B.EMP_NAME     ");
		query.append("\n    	  ,C.c_name as cate_nm     ");
		query.append("\n     from vc_code_docs A, ecf_employee B, vc_cate_docs C           ");
		query.append("\n     where A.c_Regid = B.emp_id           ");
		query.append("\n     and A.cate_id = C.ID           ");
		// subQuery follows the fixed join conditions verbatim; an empty string leaves only the
		// joins.
		query.append(subQuery);
		query.append("\n     order by to_number(id) desc           ");
		// The ordered result is first cut to rownum <= end, and only the outer level applies rnum
		// > start, because Oracle's rownum cannot be filtered from below directly.
		query.append("\n ) a where rownum <= ").append(end).append(" ) t1 where rnum > ").append(start) ;

		return query.toString();
	}
	/**
	 * Uses the same tables, joins and subQuery as getSelectQuery, so the count matches the rows
	 * the list can page through.
	 */
	public static String getCountQuery(String subQuery){
		StringBuffer query = new StringBuffer();
		query.append("\n select ");
		query.append("\n      count(*) cnt  ");
		query.append("\n from vc_code_docs A, ecf_employee B, vc_cate_docs C ");
		query.append("\n where A.c_Regid = B.emp_id and A.cate_id = C.ID ");
		query.append(subQuery);
		return query.toString();
	}
	public static String getDetailQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n select ");
		query.append("\n       id      ");
		query.append("\n      ,c_name     ");
		query.append("\n      ,c_desc     ");
		query.append("\n      ,cate_id     ");
		query.append("\n      ,nvl(del,'N') del  ");
		query.append("\n from vc_code_docs	");
		query.append("\n where id = ?");
		return query.toString();
	}

	/**
	 * Binds five values in the order c_name, c_desc, cate_id, del, c_regid. The id is taken from
	 * vc_code_seq and c_cdate from sysdate.
	 */
	public static String getInsertQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n insert into vc_code_docs( ");
		query.append("\n      id	  ");
		query.append("\n     ,c_name    ");
		query.append("\n     ,c_desc    ");
		query.append("\n     ,cate_id    ");
		query.append("\n     ,del       ");
		query.append("\n     ,c_regid       ");
		query.append("\n     ,c_cdate       ");
		query.append("\n )values( ");
		query.append("\n    vc_code_seq.nextval ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,sysdate ");
		query.append("\n ) ");
		return query.toString();
	}

	/**
	 * Binds c_name, c_desc, cate_id, del and c_regid, then the id of the row to change.
	 */
	public static String getUpdateQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n update vc_code_docs set  ");
		query.append("\n     c_name          = ? ");
		query.append("\n     ,c_desc          = ? ");
		query.append("\n     ,cate_id          = ? ");
		query.append("\n     ,del      = ? ");
		query.append("\n     ,c_regid  = ? ");
		query.append("\n where id = ? ");
		return query.toString();
	}

	public static String getDeleteQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n delete from  vc_code_docs  ");
		query.append("\n where id       = ? ");
		return query.toString();
	}
	/**
	 * Returns every category in vc_cate_docs with no filter, highest numeric id first.
	 */
	public static String getSelectComboQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n     select  ");
		query.append("\n           id      ");
		query.append("\n          ,c_name     ");
		query.append("\n     from vc_cate_docs           ");
		query.append("\n     order by to_number(id) desc           ");
		return query.toString();
	}

	/**
	 * Uses the same columns, joins and order as getSelectQuery but has no rownum bounds, so every
	 * matching row is returned. The rnum column computed inside is not selected.
	 */
	public static String getExcelQuery(String subQuery){
		StringBuffer query = new StringBuffer();
		query.append("\n select  ");
		query.append("\n     id      ");
		query.append("\n    ,c_name     ");
		query.append("\n    ,c_desc     ");
		query.append("\n    ,cate_id     ");
		query.append("\n    ,nvl(del,'Y') del     ");
		query.append("\n    ,to_char(c_cdate,'yyyy/mm/dd') c_cdate     ");
		query.append("\n    ,c_regid     ");
		query.append("\n    ,emp_name     ");
		query.append("\n    ,cate_nm     ");
		query.append("\n from( select a.*, rownum rnum from (    ");
		query.append("\n     select  ");
		query.append("\n           A.id      ");
		query.append("\n          ,A.c_name     ");
		query.append("\n          ,A.c_desc     ");
		query.append("\n          ,A.cate_id     ");
		query.append("\n          ,A.del        ");
		query.append("\n    	  ,A.c_cdate     ");
		query.append("\n    	  ,A.c_regid     ");
		query.append("\n    	  ,B.EMP_NAME     ");
		query.append("\n    	  ,C.c_name as cate_nm     ");
		query.append("\n     from vc_code_docs A, ecf_employee B, vc_cate_docs C           ");
		query.append("\n     where A.c_Regid = B.emp_id           ");
		query.append("\n     and A.cate_id = C.ID           ");
		query.append(subQuery);
		query.append("\n     order by to_number(id) desc           ");
		query.append("\n ) a ) t1 ");
		return query.toString();
	}
}
