/*
 * Builds SQL text for the code table, whose rows form a tree within each info_seq through
 * parent_id. The list query walks that tree with a hierarchical select and lets the caller append
 * text after it. The detail, insert and update strings use only ? placeholders, which callers bind
 * in the order each string lists them.
 */
package com.welsarel.pvoc.query;

public class CodeQuery {
	
	/**
	 * Bind order: use_yn, then info_seq. The filter runs before the tree walk, so a code whose
	 * parent fails it is not reached from any root and drops out with its subtree. subQuery goes
	 * after the outer parenthesis and can filter on aliases such as lev; pass an empty string,
	 * since a null appends the text null.
	 */
	public static String getSelectQuery(String subQuery){
		StringBuffer query = new StringBuffer();
		query.append("\n select  * from (");
		query.append("\n select ");
		query.append("\n \t info_seq ");
		query.append("\n \t,bbs_name ");
		query.append("\n \t,code_id \t"); 
		query.append("\n \t,parent_id \t"); 
		query.append("\n \t,code_name \t"); 
		query.append("\n \t,use_yn \t"); 
		// level is exposed as lev: a root, its child and its grandchild come out as 1, 2, 3.
		query.append("\n \t,level lev \t"); 
		query.append("\n from (\t\t");
		query.append("\n \tselect  ");
		query.append("\n    \t info_seq  ");
		query.append("\n    \t,(select bbs_name from bbs_info t2 where t1.info_seq = t2.info_seq) bbs_name ");
		query.append("\n    \t,code_id   "); 
		query.append("\n     \t,parent_id ");
		query.append("\n     \t,code_name ");
		query.append("\n     \t,use_yn ");
		query.append("\n \tfrom code t1 ");
		query.append("\n \twhere use_yn   = ? ");
		query.append("\n \t  and info_seq = ? )");
		query.append("\n start with parent_id is null ");
		query.append("\n connect by prior code_id = parent_id ");
		// order siblings by keeps children directly under their parent and sorts only among
		// siblings by code_id.
		query.append("\n order siblings by code_id  ) ");
		query.append(subQuery);
		
		return query.toString();
	}
	/**
	 * Bind order: info_seq, code_id; parent_name is looked up within the same info_seq and is null
	 * for a root.
	 */
	public static String getDetailQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n select    ");
		query.append("\n      info_seq      ");
		query.append("\n     ,(select bbs_name from bbs_info t2 where t1.info_seq = t2.info_seq) bbs_name ");
		query.append("\n     ,code_id       ");
		query.append("\n     ,code_name     ");
		query.append("\n     ,(select code_name from code t2 where t1.parent_id = t2.code_id and t1.info_seq = t2.info_seq) parent_name ");
		query.append("\n     ,use_yn    ");
		query.append("\n from code t1\t");
		query.append("\n where info_seq = ?  ");
		query.append("\n   and code_id  = ?  ");
		
		return query.toString();
	}
	/**
	 * Bind order: info_seq, code_id, parent_id, code_name, create_user. A null parent_id makes the
	 * row a root that the list query's start with clause picks up.
	 */
	public static String getInsertQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n insert into code( ");
		query.append("\n      info_seq    ");
		query.append("\n     ,code_id     ");
		query.append("\n     ,parent_id   ");
		query.append("\n     ,code_name   ");
		query.append("\n     ,create_user ");
		query.append("\n     ,create_date ");
		query.append("\n )values( ");
		query.append("\n      ? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,sysdate ");
		query.append("\n ) ");
		
		return query.toString();
	}
	/**
	 * Bind order: code_name, update_user, use_yn, info_seq, code_id; parent_id is untouched, so a
	 * code keeps its place in the tree.
	 */
	public static String getUpdateQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n update code set ");
		query.append("\n       code_name     = ? ");
		query.append("\n      ,update_user   = ? "); 
		query.append("\n      ,update_date   = sysdate  "); 
		query.append("\n      ,use_yn        = ? "); 
		query.append("\n  where info_seq     = ? " );
		query.append("\n    and code_id      = ? ");
		
		return query.toString();
	}
}
