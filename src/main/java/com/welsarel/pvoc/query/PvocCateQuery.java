/*
 * Builds SQL for vc_cate_docs rows, which carry a name, a description and a del flag, joined to
 * ecf_employee on the registrant id. The list and count share the join and the caller's subQuery,
 * so the count matches what paging covers; the export repeats the list without the page bound. The
 * detail, insert, update and delete strings use ? placeholders, bound in the order listed.
 */
package com.welsarel.pvoc.query;

public class PvocCateQuery {
	
	/**
	 * Returns rows start+1 through end: the middle layer stops at rownum <= end and saves rnum,
	 * and the outer keeps rnum > start, so start=0, end=15 gives the first fifteen. subQuery
	 * follows the join condition and must be empty or begin with a connector such as and.
	 */
	public static String getSelectQuery(int start, int end, String subQuery){
		StringBuffer query = new StringBuffer();
		query.append("\n select  ");
		query.append("\n     id      ");
		query.append("\n    ,c_name     ");
		query.append("\n    ,c_desc     ");
		// A null del reads as 'Y' here, while the detail query reads it as 'N'.
		query.append("\n    ,nvl(del,'Y') del     ");
		query.append("\n    ,to_char(c_cdate,'yyyy/mm/dd') c_cdate     ");
		query.append("\n    ,c_regid     ");
		query.append("\n    ,emp_name     ");
		query.append("\n from( select a.*, rownum rnum from (    ");
		query.append("\n     select  ");
		query.append("\n           A.id      ");
		query.append("\n          ,A.c_name     ");
		query.append("\n          ,A.c_desc     ");
		query.append("\n          ,A.del        ");
		query.append("\n    \t  ,A.c_cdate     ");
		query.append("\n    \t  ,A.c_regid     ");
		query.append("\n    \t  ,B.EMP_NAME     ");
		query.append("\n     from vc_cate_docs A, ecf_employee B          ");
		query.append("\n     where A.c_Regid = B.emp_id           ");
		query.append(subQuery); 
		// to_number orders ids numerically, so 100 comes before 99 rather than after it.
		query.append("\n     order by to_number(id) desc           ");
		query.append("\n ) a where rownum <= "+end+" ) t1 where rnum > "+start);
			
		return query.toString();
	}
	
	/**
	 * The same join and subQuery as the list, so employees missing from ecf_employee drop rows
	 * from both alike.
	 */
	public static String getCountQuery(String subQuery){
		StringBuffer query = new StringBuffer();
		query.append("\n select ");
		query.append("\n      count(*) cnt  ");
		query.append("\n from vc_cate_docs A, ecf_employee B ");
		query.append("\n where A.c_Regid = B.emp_id  ");
		query.append(subQuery); 
		
		return query.toString();
	}
	
	public static String getDetailQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n select ");
		query.append("\n       id      ");
		query.append("\n      ,c_name     ");
		query.append("\n      ,c_desc     ");
		query.append("\n      ,nvl(del,'N') del  ");
		query.append("\n from vc_cate_docs\t");
		query.append("\n where id = ?");
		
		return query.toString();
	}
	
	/**
	 * Bind order: c_name, c_desc, del, c_regid; id comes from vc_cate_seq and c_cdate from the
	 * database clock.
	 */
	public static String getInsertQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n insert into vc_cate_docs( ");
		query.append("\n      id\t  ");
		query.append("\n     ,c_name    ");
		query.append("\n     ,c_desc    ");
		query.append("\n     ,del       ");
		query.append("\n     ,c_regid       ");
		query.append("\n     ,c_cdate       ");
		query.append("\n )values( ");
		query.append("\n    vc_cate_seq.nextval ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,sysdate ");
		query.append("\n ) ");
		
		return query.toString();
	}
	
	/**
	 * Bind order: c_name, c_desc, del, c_regid, id; c_cdate keeps its insert value.
	 */
	public static String getUpdateQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n update vc_cate_docs set  ");
		query.append("\n     c_name          = ? ");
		query.append("\n     ,c_desc          = ? ");
		query.append("\n     ,del      = ? ");
		query.append("\n     ,c_regid  = ? ");
		query.append("\n where id = ? ");
		
		return query.toString();
	}
	
	public static String getDeleteQuery() {
		StringBuffer query = new StringBuffer();
		query.append("\n delete from  vc_cate_docs  ");
		query.append("\n where id       = ? ");
		
		return query.toString();
	}
	
	/**
	 * Keeps the list's nested layers but drops the rownum bound, so all matching rows return in
	 * the same order.
	 */
	public static String getExcelQuery(String subQuery){
		StringBuffer query = new StringBuffer();
		query.append("\n select  ");
		query.append("\n     id      ");
		query.append("\n    ,c_name     ");
		query.append("\n    ,c_desc     ");
		query.append("\n    ,nvl(del,'Y') del     ");
		query.append("\n    ,to_char(c_cdate,'yyyy/mm/dd') c_cdate     ");
		query.append("\n    ,c_regid     ");
		query.append("\n    ,emp_name     ");
		query.append("\n from( select a.*, rownum rnum from (    ");
		query.append("\n     select  ");
		query.append("\n           A.id      ");
		query.append("\n          ,A.c_name     ");
		query.append("\n          ,A.c_desc     ");
		query.append("\n          ,A.del        ");
		query.append("\n    \t  ,A.c_cdate     ");
		query.append("\n    \t  ,A.c_regid     ");
		query.append("\n    \t  ,B.EMP_NAME     ");
		query.append("\n     from vc_cate_docs A, ecf_employee B          ");
		query.append("\n     where A.c_Regid = B.emp_id           ");
		query.append(subQuery); 
		query.append("\n     order by to_number(id) desc           ");
		query.append("\n ) a  ) t1 ");
			
		return query.toString();
	}
}
