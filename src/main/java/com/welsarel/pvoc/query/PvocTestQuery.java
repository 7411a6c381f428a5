/*
 * Builds SQL strings for an employee listing capped by rownum and for insert, update and delete
 * statements on the answer-document table. Conditions passed as subQuery are appended verbatim
 * after where 1 = 1, which lets callers add any number of and clauses.
 */
package com.welsarel.pvoc.query;

public class PvocTestQuery {
	 
	/**
	 * rownum < 10 is applied before the order by, so at most nine rows are picked and only those
	 * are sorted by emp_id descending.
	 */
	public static String getSelectQuery(String subQuery){
		
        StringBuffer query = new StringBuffer();
        query.append("\n     select  ");
        query.append("\n           emp_id      ");	
        query.append("\n          ,emp_name     ");
        query.append("\n          ,emp_email        ");
        query.append("\n    \t  ,emp_phone     ");
        query.append("\n     from ecf_employee            ");
        query.append("\n     where 1 = 1           ");
        query.append("\n     and rownum < 10            ");
        query.append(subQuery);
        query.append("\n     order by emp_id desc           ");
        
        return query.toString();
    } 
    

    
    /**
     * Counts all employees that match subQuery, without the nine-row cap of getSelectQuery.
     */
    public static String getCountQuery(String subQuery){
        StringBuffer query = new StringBuffer();
        
        query.append("\n select ");
        query.append("\n      count(*) cnt  ");
        query.append("\n from ecf_employee ");
        query.append("\n where 1 = 1  ");
        query.append(subQuery);
        
        return query.toString();
    }
    
    
    /**
     * A null del is reported as 'N'; the ? takes the answer document id.
     */
    public static String getDetailQuery(){
        StringBuffer query = new StringBuffer();
        query.append("\n select ");
        query.append("\n       id      ");	
        query.append("\n      ,a_name     ");
        query.append("\n      ,nvl(del,'N') del  ");
        query.append("\n from vc_ans_docs\t");
        query.append("\n where id = ?");
        
        return query.toString();
    } 
    /**
     * id is drawn from the sequence and a_cdate from sysdate, leaving three parameters: a_name,
     * del, a_regid.
     */
    public static String getInsertQuery(){
    	StringBuffer query = new StringBuffer();
    	query.append("\n insert into vc_ans_docs( ");
    	query.append("\n      id\t  "); 
		query.append("\n     ,a_name    ");
		query.append("\n     ,del       ");
		query.append("\n     ,a_regid       ");
		query.append("\n     ,a_cdate       ");
		query.append("\n )values( ");
		query.append("\n    vc_ans_seq.nextval ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,sysdate ");	
		query.append("\n ) ");	
    	
    	return query.toString();
    }
    /**
     * Binds a_name, del and a_regid, then the row id as the fourth parameter.
     */
    public static String getUpdateQuery(){
    	StringBuffer query = new StringBuffer();
    	query.append("\n update vc_ans_docs set  ");		
		query.append("\n     a_name          = ? ");
		query.append("\n     ,del      = ? ");
		query.append("\n     ,a_regid  = ? ");
		query.append("\n where id = ? ");
    	
    	return query.toString();
    }
    public static String getDeleteQuery(){
    	StringBuffer query = new StringBuffer();
		query.append("\n delete from  vc_ans_docs  ");
		query.append("\n where id       = ? ");
		
    	return query.toString();
    }
	
    /**
     * Delegates to getSelectQuery, so the export carries the same nine-row cap and ordering.
     */
    public static String getExcelQuery(String subQuery){
		
        return getSelectQuery(subQuery);
    } 
	
}
