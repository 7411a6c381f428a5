/*
 * Builds Oracle SQL text for the vc_outuser_docs table. It covers a paged list, its row count, a
 * single-row fetch, insert, update and delete, an export joined to ecf_employee, and an
 * exact-match count on four fields. Each method fills its own StringBuffer and returns the text,
 * so calls share no state. The list, count and export methods append a caller-built filter after
 * the fixed where clause. Detail, insert, update and delete use ? placeholders that the caller
 * binds. getCountQuery2 embeds its four values as quoted literals after escapeLiteral.
 */
package com.welsarel.pvoc.query;

public class PvocOutQuery {
	
	/**
	 * start and end are row bounds on the ordered list: rows after position start up to position
	 * end are returned, so start 10 and end 20 give rows 11 to 20.
	 */
	public static String getSelectQuery(int start, int end, String subQuery) {
		StringBuffer query = new StringBuffer();
	
		query.append("\n select  \t\t");
		query.append("\n     id      \t");
		query.append("\n    ,user_nm     ");
		query.append("\n    ,company     ");
		query.append("\n    ,dpt     ");
		query.append("\n    ,position     ");
		query.append("\n    ,to_char(cdate,'yyyy/mm/dd') cdate     ");
		query.append("\n    ,reg_id     ");
		query.append("\n    ,email     ");
		query.append("\n    ,tel     ");
		// Oracle assigns rownum before order by runs, so the ordered query is wrapped and numbered
		// here and then filtered by rnum one level out.
		query.append("\n from( select a.*, rownum rnum from (    ");
		query.append("\n     select  ");
		query.append("\n           id      ");
		query.append("\n          ,user_nm     ");
		query.append("\n          ,company        ");
		query.append("\n    \t  ,dpt     ");
		query.append("\n    \t  ,position     ");
		query.append("\n    \t  ,cdate     ");
		query.append("\n    \t  ,reg_id     ");
		query.append("\n    \t  ,email     ");
		query.append("\n    \t  ,tel     ");
		query.append("\n     from vc_outuser_docs");
		// The constant condition lets subQuery be empty or begin with and; a null subQuery is
		// appended as the text null.
		query.append("\n     where 1 = 1           ");
		query.append(subQuery);
		// to_number sorts ids numerically, so 10 comes before 9 in descending order, where a text
		// sort would put 9 first.
		query.append("\n     order by to_number(id) desc           ");
		
		query.append("\n ) a where rownum <= "+end+" ) t1 where rnum > "+start);
		
		return query.toString();
	}
	
	public static String getCountQuery(String subQuery) {
		StringBuffer query = new StringBuffer();

		query.append("\n     select  ");
		query.append("\n           count(*) cnt     ");
		query.append("\n     from vc_outuser_docs");
		query.append("\n     where 1 = 1           ");
		query.append(subQuery);
	
		return query.toString();
	}
	
	public static String getDetailQuery() {
		StringBuffer query = new StringBuffer();
		
		query.append("\n select ");
		query.append("\n       id      ");
		query.append("\n      ,user_nm, company, dpt, position, email, tel ");
		query.append("\n from vc_outuser_docs\t");
		query.append("\n where id = ?");
	
		return query.toString();
	}
	
	public static String getInsertQuery() {
		StringBuffer query = new StringBuffer();
		
		query.append("\n insert into vc_outuser_docs( "); 
		query.append("\n      id\t  ");
		query.append("\n     ,user_nm    ");
		query.append("\n     ,company       ");
		query.append("\n     ,dpt       ");
		query.append("\n     ,position       ");
		query.append("\n     ,reg_id       ");
		query.append("\n     ,email       ");
		query.append("\n     ,tel       ");
		query.append("\n     ,cdate       ");			
		query.append("\n )values( ");
		// id comes from the sequence and cdate from sysdate, so the caller binds seven values in
		// the order user_nm, company, dpt, position, reg_id, email, tel.
		query.append("\n    vc_outuser_seq.nextval ");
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
		
		query.append("\n update vc_outuser_docs set  ");
		query.append("\n     user_nm        = ? ");
		query.append("\n     ,company      \t= ? ");
		query.append("\n     ,dpt  \t\t= ? ");
		query.append("\n     ,position  \t\t= ? ");
		query.append("\n     ,reg_id  \t\t= ? ");
		query.append("\n     ,email  \t\t= ? ");
		query.append("\n     ,tel  \t\t= ? ");
		// Eight binds in all, and the id in the where clause is the last one.
		query.append("\n where id \t\t\t= ? ");
	
		return query.toString();
	}
	
	public static String getDeleteQuery() {
		StringBuffer query = new StringBuffer();
	
		query.append("\n delete from  vc_outuser_docs  ");
		query.append("\n where id       = ? ");
	
		return query.toString();
	}
	
	public static String getExcelQuery(String subQuery) {
		StringBuffer query = new StringBuffer();
	
		query.append("\n     select  ");
		query.append("\n           A.id      ");
		query.append("\n          ,user_nm, company, dpt, position, email, tel ");
		query.append("\n    \t  ,to_char(cdate,'yyyy/mm/dd') cdate     ");
		query.append("\n    \t  ,reg_id     ");
		query.append("\n    \t  ,B.emp_name     ");
		query.append("\n     from vc_outuser_docs A, ecf_employee B           ");
		// This inner join leaves out records whose reg_id has no matching emp_id, so the export
		// can hold fewer rows than the list with the same filter.
		query.append("\n     where A.reg_id = B.emp_id           ");
		query.append(subQuery);
		query.append("\n     order by to_number(id) desc           ");
		return query.toString();
	}

	public static String getCountQuery2(String userNm, String company, String dpt, String position) {
		StringBuffer query = new StringBuffer();

		query.append("\n select ");
		query.append("\n      count(*) cnt  ");
		query.append("\n from vc_outuser_docs ");
		// A row counts only if all four values match exactly; a null argument passes through
		// escapeLiteral unchanged and concatenates as the literal 'null'.
		query.append("\n where user_Nm = '"+escapeLiteral(userNm)+"'");
		query.append("\n and company = '"+escapeLiteral(company)+"'");
		query.append("\n and dpt = '"+escapeLiteral(dpt)+"'");
		query.append("\n and position = '"+escapeLiteral(position)+"'");
	
		return query.toString();
	
	}

	/** Doubles single quotes so the value stays inside a quoted SQL literal. */
	private static String escapeLiteral(String value) {
		// Example: O'Neil becomes O''Neil, which Oracle reads as O'Neil inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}
}
