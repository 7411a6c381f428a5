/*
 * Builds Oracle SQL strings for result records that join master documents, result details,
 * employees, code details and answer details, plus statements on the group and answer-detail
 * tables. The list, count and export builders share one join and the same optional date-range
 * filter, so a paged list and its total count agree. Callers append their own conditions through
 * subQuery, bind the ? placeholders of the fixed statements, and run the returned text themselves.
 */
package com.welsarel.pvoc.query;

public class PvocSearchQuery {
    
	
	/**
	 * Returns one page of the joined results: the inner query sorts, rownum caps it at end rows,
	 * and the outer filter drops the first start rows, so start 10 and end 20 yield rows 11
	 * through 20. sdate and edate must be non-null, since an empty string is how a bound is
	 * switched off.
	 */
	public static String getSelectQuery(int start, int end, String subQuery, String sdate, String edate){
        StringBuffer query = new StringBuffer();
        
        // Each fragment begins with a newline, so consecutive appends never fuse keywords even
        // where a fragment has no leading space.
        query.append("\n select  ");
        
        query.append("\n     m_date      ");	
        query.append("\n    ,title     ");
        query.append("\n    ,emp_name     ");
        query.append("\n    ,c_name     ");
        query.append("\n    ,d_name     ");
        query.append("\n    ,comments     ");
        query.append("\n    ,scale     ");
        // The sort has to sit inside this nested select, because rownum is assigned before an
        // order by at the same level; numbering first and sorting after would page over unsorted
        // rows.
        query.append("\n from( select a.*, rownum rnum from (    ");
        query.append("\n select ");
        query.append("\n A.m_date,  ");
        query.append("\n A.title, ");
        query.append("\n C.emp_name, ");
        query.append("\n D.C_NAME, ");
        query.append("\n E.d_name, ");
        query.append("\n B.comments, ");
        query.append("\n E.scale ");
        query.append("\n from vc_master_docs A, vc_result_detail B, ecf_employee C, vc_code_detail D, vc_ans_detail E ");
        query.append("\n where A.id = B.m_id ");
        query.append("\n and B.user_id = C.emp_id ");
        query.append("\n and B.Code_Deid = D.Id ");
        query.append("\n and B.ans_deid = E.id ");
        
        if(!sdate.equals(""))
            query.append("\n and A.m_date >= to_date('"+sdate.replace("'", "''")+"', 'yyyy/mm/dd') ");
        if(!edate.equals(""))
            query.append("\n and A.m_date < to_date('"+edate.replace("'", "''")+"', 'yyyy/mm/dd') + 1 ");
        
        // subQuery is appended verbatim after the where conditions, so it must be empty or begin
        // with a connective such as and.
        query.append(subQuery);
        query.append("\n order by A.m_date, user_id, D.id, E.id desc ");
        query.append("\n ) a where rownum <= " + end + " ) t1 where rnum > " + start);
        
        
        
        return query.toString();
    } 
    
    /**
     * Repeats the join and filters of getSelectQuery without sorting or paging, so its cnt column
     * gives the total the pages are cut from.
     */
    public static String getCountQuery(String subQuery, String sdate, String edate){
        StringBuffer query = new StringBuffer();
        
        query.append("\n select ");
        query.append("\n count(*) cnt  ");
        query.append("\n from vc_master_docs A, vc_result_detail B, ecf_employee C, vc_code_detail D, vc_ans_detail E ");
        query.append("\n where A.id = B.m_id ");
        query.append("\n and B.user_id = C.emp_id ");
        query.append("\n and B.Code_Deid = D.Id ");
        query.append("\n and B.ans_deid = E.id ");
        
        if(!sdate.equals(""))
            query.append("\n and A.m_date >= to_date('"+sdate.replace("'", "''")+"', 'yyyy/mm/dd') ");
        if(!edate.equals(""))
            query.append("\n and A.m_date < to_date('"+edate.replace("'", "''")+"', 'yyyy/mm/dd') + 1 ");
        
        query.append(subQuery);
                
        return query.toString();
    }
    /**
     * nvl reports a null del as 'N'; the single ? takes the group document id.
     */
    public static String getDetailQuery(){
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
     * The id comes from the sequence and r_cdate from sysdate, so callers bind six values in
     * column order: user_id, code_id, code_deid, ans_id, ans_deid, m_id.
     */
    public static String getInsertQuery(){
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
    /**
     * Binds five new values in the listed order, then the row id as the sixth parameter.
     */
    public static String getUpdateQuery(){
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
    public static String getDeleteQuery(){
    	StringBuffer query = new StringBuffer();
    	query.append("\n delete from vc_group_docs  ");	
		query.append("\n where id       = ? ");
        
        return query.toString();
    }
    /**
     * Same rows and order as getSelectQuery but with no rownum window, so every matching row is
     * returned for export.
     */
    public static String getExcelQuery(String subQuery, String sdate, String edate){
    	StringBuffer query = new StringBuffer();
    	
    	query.append("\n select ");
        query.append("\n A.m_date,  ");
        query.append("\n A.title, ");
        query.append("\n C.emp_name, ");
        query.append("\n D.C_NAME, ");
        query.append("\n E.d_name, ");
        query.append("\n B.comments, ");
        query.append("\n E.scale ");
        query.append("\n from vc_master_docs A, vc_result_detail B, ecf_employee C, vc_code_detail D, vc_ans_detail E ");
        query.append("\n where A.id = B.m_id ");
        query.append("\n and B.user_id = C.emp_id ");
        query.append("\n and B.Code_Deid = D.Id ");
        query.append("\n and B.ans_deid = E.id ");
        
        if(!sdate.equals(""))
            query.append("\n and A.m_date >= to_date('"+sdate.replace("'", "''")+"', 'yyyy/mm/dd') ");
        if(!edate.equals(""))
            query.append("\n and A.m_date < to_date('"+edate.replace("'", "''")+"', 'yyyy/mm/dd') + 1 ");
        
        query.append(subQuery);
        query.append("\n order by A.m_date, user_id, D.id, E.id desc ");
      return query.toString();
  } 
    /**
     * An empty ans_id returns every answer detail; to_number sorts ids numerically, so 10 comes
     * before 9 in descending order rather than after it as text would.
     */
    public static String getAnsQuery(String ans_id){
    	StringBuffer query = new StringBuffer();
        query.append("\n select  \t\t\t");
        query.append("\n     id      \t\t");	
        query.append("\n    ,d_name     \t");
        query.append("\n from vc_ans_detail\t"); 
        query.append("\n     where 1 = 1 \t");
        if(!ans_id.equals(""))
        	query.append("\n     and ans_id = '"+ ans_id.replace("'", "''") + "'");
        query.append("\n     order by to_number(id) desc           ");
        return query.toString();
    } 
}
