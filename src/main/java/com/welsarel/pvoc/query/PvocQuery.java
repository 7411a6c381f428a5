/*
 * Builds Oracle SQL text for vc_group_docs: a paged list and its count, a single-row fetch,
 * insert, update, delete and an unpaged export. Each method returns a new string from its own
 * StringBuffer and shares no state. The list, count and export methods append a caller-built
 * filter after where 1 = 1, so that filter must be empty or begin with and. The other statements
 * use ? placeholders that the caller binds.
 */
package com.welsarel.pvoc.query;

public class PvocQuery {
	
	/**
	 * Returns rows after position start up to position end, so start 0 and end 10 give the first
	 * ten rows by descending numeric id.
	 */
	public static String getSelectQuery(int start, int end, String subQuery) {
		StringBuffer query = new StringBuffer();
	
		query.append("\n select  ");
		query.append("\n     id      ");
		query.append("\n    ,g_name     ");
		query.append("\n    ,g_type        ");
		query.append("\n    ,g_desc     ");
		query.append("\n    ,temp1        ");
		// In the list, nvl shows a null del as Y.
		query.append("\n    ,nvl(del,'Y') del     ");
		query.append("\n from( select a.*, rownum rnum from (    ");
		query.append("\n     select  ");
		query.append("\n           id      ");		
		query.append("\n          ,g_name     ");
		query.append("\n          ,g_type        ");
		query.append("\n          ,g_desc     ");
		query.append("\n          ,temp1        ");
		query.append("\n          ,del        ");		
		query.append("\n     from vc_group_docs           ");
		query.append("\n     where 1 = 1           ");
		query.append(subQuery);
		// to_number orders ids numerically, so 10 precedes 9 in descending order instead of
		// following it as text.
		query.append("\n     order by to_number(id) desc           ");
		
		// Numbering is done on the already ordered inner query because rownum is assigned before
		// order by. Filtering rownum > start directly would return no rows, since the first
		// candidate row always gets rownum 1.
		query.append("\n ) a where rownum <= "+end+" ) t1 where rnum > "+start);
		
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
		// A null del reads as N here but as Y in the list and export.
		query.append("\n      ,nvl(del,'N') del  ");
		query.append("\n from vc_group_docs\t");
		query.append("\n where id = ?");
		
	
		return query.toString();
	}
	
	public static String getInsertQuery() {
		StringBuffer query = new StringBuffer();
		
		query.append("\n insert into vc_group_docs( ");
		query.append("\n      id\t  ");
		query.append("\n     ,g_name    ");
		query.append("\n     ,g_type       ");
		query.append("\n     ,g_desc    ");
		query.append("\n     ,del       ");
		query.append("\n     ,g_regid       ");
		query.append("\n     ,G_CDATE       ");			
		query.append("\n )values( ");
		// id comes from the sequence and G_CDATE from sysdate, leaving five binds in order:
		// g_name, g_type, g_desc, del, g_regid.
		query.append("\n    voc_pvogrp_seq.nextval ");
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
		// Six binds in all, and the id in the where clause is bound last.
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
		// The export uses the same filter and ordering as the list but has no rownum bounds, so it
		// returns every matching row.
		query.append("\n    ,nvl(del,'Y') del     ");
		query.append("\n from vc_group_docs           ");
		query.append("\n     where 1 = 1           ");
		query.append(subQuery);
		query.append("\n     order by to_number(id) desc           ");
		return query.toString();
	}
	
}
