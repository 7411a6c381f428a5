/*
 * Builds Oracle SQL for choosing users and managing group membership. The main listing merges
 * internal employees, joined with their organisation and department, with external users into one
 * column set, filters the merged rows with the caller's subQuery, then pages them with rownum.
 * Group members live in vc_group_user: rows are added with del set to 'Y', a single row is marked
 * through del, and a whole group's members can be removed at once by group id.
 */
package com.welsarel.pvoc.query;

public class PvocUserQuery {
	    /**
	     * Returns one page of internal and external users, rows start+1 through end; notin, when
	     * non-empty, excludes ids from both halves of the union.
	     */
	    public static String getSelectQuery(int start, int end, String subQuery, String notin){
	        StringBuffer query = new StringBuffer();
	        query.append("\n select  ");
	        query.append("\n     emp_id      ");	
	        query.append("\n    , emp_name     ");
	        query.append("\n    , org_name        ");
	        query.append("\n    , dpt_name     ");
	        query.append("\n    , org_id     ");
	        query.append("\n    , dpt_id     ");
	        query.append("\n    , emp_email     ");
	        // The outer select over the union exposes plain aliases such as emp_id and emp_name,
	        // so subQuery must refer to those names rather than table prefixes.
	        query.append("\n from( select a.*, rownum rnum from (  select emp_id,emp_name, org_name,dpt_name,org_id,dpt_id,emp_email from ((  ");
	        query.append("\n     select  ");
	        query.append("\n           A.emp_id AS emp_id      ");	
	        query.append("\n          ,A.emp_name as emp_name      ");
	        query.append("\n          ,B.org_name as org_name        ");
	        query.append("\n          ,C.dpt_name as dpt_name     ");
	        query.append("\n          ,A.emp_org_id as org_id     ");
	        query.append("\n          ,A.Emp_Dpt_Id as dpt_id     ");
	        query.append("\n          ,A.Emp_email as emp_email     ");
	        query.append("\n     from ecf_employee A, ecf_org B, ecf_dept C           ");
	        query.append("\n     where A.emp_org_id = B.org_id           ");
	        query.append("\n\t and A.Emp_Dpt_Id = C.DPT_ID           ");
	        if(!notin.equals("")){
				// notin is placed inside the parentheses verbatim, so it must already be a
				// comma-separated list of SQL literals.
				query.append("\n\t and emp_id not in ("+notin+" )           ");
			}
	        query.append("\n\t ) union all (\t");
	        query.append("\n\t select\t");
	        // External ids are converted with to_char so they line up with employee ids in the
	        // union and can be compared against the same notin list.
	        query.append("\n\t to_char(id) as emp_id\t");
	        query.append("\n\t ,user_nm as emp_name,\t");
	        query.append("\n\t company as org_name,\t");
	        query.append("\n\t dpt as dpt_name,\t");
	        // The literal 'out' fills both id columns, so external users can be told apart from
	        // employees by org_id or dpt_id.
	        query.append("\n\t 'out' as org_id,\t");
	        query.append("\n\t 'out' as dpt_id,\t");
	        query.append("\n\t email as emp_email\t");
	        query.append("\n\t from vc_outuser_docs\t");
	        query.append("\n\t where 1=1\t");
	        if(!notin.equals("")){
				query.append("\n\t and to_char(id) not in ("+notin+" )           ");
			}
	        query.append("\n\t ))\twhere 1=1 ");
	        
	        query.append(subQuery);
	        query.append("\n     order by emp_id desc           ");
	        // Rows are numbered after the sort; end caps the count and rnum > start skips earlier
	        // pages.
	        query.append("\n ) a where rownum <= " + end + " ) t1 where rnum > " + start);
	        
	        return query.toString();
	    } 
	    
	    
	    /**
	     * Lists members of the group given by id, or of all groups when id is empty, sorted by
	     * gu_userid descending.
	     */
	    public static String getSelectQuery2(int start, int end, String subQuery, String id){
	        StringBuffer query = new StringBuffer();
	        query.append("\n select  ");
	        query.append("\n     gu_userid      ");	
	        query.append("\n    , gu_name     ");
	        query.append("\n    , org_name     ");
	        query.append("\n    , dpt_name     ");
	        query.append("\n    , gu_company        ");
	        query.append("\n    , gu_dept     ");
	        query.append("\n    , gu_email1     ");
	        query.append("\n from( select a.*, rownum rnum from (    ");
	        query.append("\n     select  ");
	        query.append("\n           A.gu_userid AS gu_userid      ");	
	        query.append("\n          ,A.gu_name as gu_name      ");
	        query.append("\n          ,B.org_name as org_name        ");
	        query.append("\n          ,C.dpt_name as dpt_name     ");
	        query.append("\n          ,A.gu_company as gu_company     ");
	        query.append("\n          ,A.gu_dept as gu_dept     ");
	        query.append("\n          ,A.gu_email1 as gu_email1     ");
	        query.append("\n     from vc_group_user A, ecf_org B, ecf_dept C           ");
	        // The (+) marks make these outer joins, so a member whose company or department has no
	        // match is still listed, with null org_name or dpt_name.
	        query.append("\n     where A.gu_company = B.org_id(+)           ");
	        query.append("\n\t and A.gu_dept = C.DPT_ID(+)           ");
	        if(!id.equals("")){
	        	query.append("\n and A.gu_group_id  = '"+ id.replace("'", "''") + "'");
	        }
	       
	        query.append("\n     order by gu_userid desc           ");
	        query.append("\n ) a  ) t1 ");
	        return query.toString();
	    } 
	    
	    
	    
	    
	    
	    /**
	     * Counts the same employee-plus-external-user union as getSelectQuery, applying subQuery
	     * to the merged aliases.
	     */
	    public static String getCountQuery(String subQuery){
	        StringBuffer query = new StringBuffer();
	        
	        query.append("\n select ");
	        query.append("\n      count(*) cnt  ");
	        query.append("\n from (( select A.emp_id as emp_id, A.emp_name as emp_name, B.org_name as org_name, C.dpt_name as dpt_name ");
	        query.append("\n          , A.emp_org_id as org_id, A.Emp_Dpt_Id as dpt_id, A.Emp_email as emp_email ");
	        query.append("\n from ecf_employee A, ecf_org B, ecf_dept C ");
	        query.append("\n where A.emp_org_id = B.org_id  \t\t\t");
	        query.append("\n\t and A.Emp_Dpt_Id = C.DPT_ID           \t");
	        query.append("\n\t ) union all ( select to_char(id) as emp_id, user_nm as emp_name, company as org_name, dpt as dpt_name ");
	        query.append("\n\t , 'out' as org_id, 'out' as dpt_id, email as emp_email from vc_outuser_docs ");
	        query.append("\n\t )) where 1=1 ");
	        query.append(subQuery);
	        
	        return query.toString();
	    }
	    
	    
	    /**
	     * The single ? is matched against vc_id.
	     */
	    public static String getDetailQuery(){
	        StringBuffer query = new StringBuffer();
	        query.append("\n select ");
	        query.append("\n       emp_id      ");	
	        query.append("\n      ,g_name     ");
	        query.append("\n      ,g_type        ");
	        query.append("\n      ,g_desc     ");
	        query.append("\n      ,del  ");
	        query.append("\n from vc_group_user\t");
	        query.append("\n where vc_id = ?");
	        
	        return query.toString();
	    } 
	    /**
	     * id comes from the sequence, gu_cdate from sysdate and del is fixed at 'Y', so callers
	     * bind six values: gu_group_id, gu_name, gu_userid, gu_company, gu_dept, gu_email1.
	     */
	    public static String getInsertQuery(){
	    	StringBuffer query = new StringBuffer();
	    	query.append("\n insert into vc_group_user( ");
	    	query.append("\n      id\t  "); 
			query.append("\n     ,gu_group_id    ");
			query.append("\n     ,gu_name    ");
			query.append("\n     ,gu_userid       ");
			query.append("\n     ,gu_company    ");
			query.append("\n     ,gu_dept    ");
			query.append("\n     ,gu_email1    ");
			query.append("\n     ,gu_cdate    ");
			query.append("\n     ,del       ");
			query.append("\n )values( ");
			query.append("\n    vc_group_user_seq.nextval ");
			query.append("\n     ,? ");
			query.append("\n     ,? ");
			query.append("\n     ,? ");
			query.append("\n     ,? ");
			query.append("\n     ,? ");
			query.append("\n     ,? ");
			query.append("\n     ,sysdate ");
			query.append("\n     ,'Y' ");
			query.append("\n ) ");	
	    	return query.toString();
	    }
	    /**
	     * Binds four column values, then vc_id as the fifth parameter.
	     */
	    public static String getUpdateQuery(){
	    	StringBuffer query = new StringBuffer();
	    	query.append("\n update vc_group_user set  ");		
			query.append("\n     g_name          = ? ");
			query.append("\n     ,g_type        = ? ");
			query.append("\n     ,g_desc       = ? ");
			query.append("\n     ,del      = ? ");
			query.append("\n where vc_id = ? ");
	        
	        return query.toString();
	    }
	    /**
	     * Marks a member through the del flag instead of removing it, with the flag value first
	     * and vc_id second.
	     */
	    public static String getDeleteQuery(){
	    	StringBuffer query = new StringBuffer();
	    	query.append("\n update vc_group_user set  ");	
			query.append("\n     del         = ? ");
			query.append("\n where vc_id       = ? ");
	        
	        return query.toString();
	    }
	    
	    /**
	     * Physically removes every member row of the group whose id is bound to the ?, not just
	     * one user.
	     */
	    public static String getDeleteQuery2(){
	    	StringBuffer query = new StringBuffer();
	    	query.append("\n delete from vc_group_user  ");	
			query.append("\n where gu_group_id       = ? ");
	        
	        return query.toString();
	    }
}
