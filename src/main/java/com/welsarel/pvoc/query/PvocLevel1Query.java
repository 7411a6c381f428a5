/*
 * Builds Oracle SQL text for vc_level1_docs rows, each joined to ecf_org through its company
 * column to show the organization name. The list and count queries share that join and append a
 * caller-built subQuery after it, and the export query is exactly the list query. Writes bind
 * their values through ? placeholders; on insert the id is taken from vc_level1_seq and cdate from
 * sysdate.
 */
package com.welsarel.pvoc.query;

public class PvocLevel1Query {

	/**
	 * Returns every matching row, highest numeric id first. The rownum wrapper assigns rnum, but
	 * neither level filters on it, so no page window is applied.
	 */
	public static String getSelectQuery(String subQuery){
		StringBuffer query = new StringBuffer();
		query.append("\n select  		");
		query.append("\n     id      	");
		query.append("\n    ,sys_nm     ");
		query.append("\n    ,company     ");
		query.append("\n    ,to_char(cdate,'yyyy/mm/dd') cdate     ");
		query.append("\n    ,reg_id     ");
		query.append("\n    ,org_name     ");
		query.append("\n from( select a.*, rownum rnum from (    ");
		query.append("\n     select  ");
		query.append("\n           A.id      ");
		query.append("\n          ,A.sys_nm     ");
		query.append("\n          ,A.company        ");
		query.append("\n    	  ,A.cdate     ");
		query.append("\n    	  ,A.reg_id     ");
		query.append("\n    	  ,B.org_name     ");
		query.append("\n     from vc_level1_docs A, ecf_org B");
		query.append("\n     where A.company = B.org_id           ");
		// subQuery comes straight after the join condition, so it must begin with and/or and may
		// use the aliases A and B.
		query.append(subQuery);
		query.append("\n     order by to_number(id) desc           ");
		query.append("\n ) a  ) t1  ");

		return query.toString();
	}
	/**
	 * Uses the same join and subQuery as getSelectQuery, so its cnt equals the number of rows that
	 * query returns.
	 */
	public static String getCountQuery(String subQuery){
		StringBuffer query = new StringBuffer();
		query.append("\n select ");
		query.append("\n      count(*) cnt  ");
		query.append("\n from vc_level1_docs A, ecf_org B ");
		query.append("\n where A.company = B.org_id  ");
		query.append(subQuery);
		return query.toString();
	}

	/**
	 * Binds sys_nm, company and reg_id in that order.
	 */
	public static String getInsertQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n insert into vc_level1_docs( ");
		query.append("\n      id	  ");
		query.append("\n     ,sys_nm    ");
		query.append("\n     ,company       ");
		query.append("\n     ,reg_id       ");
		query.append("\n     ,cdate       ");
		query.append("\n )values( ");
		query.append("\n    vc_level1_seq.nextval ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,sysdate ");
		query.append("\n ) ");
		return query.toString();
	}

	/**
	 * Binds sys_nm and company, then the row id; reg_id and cdate keep their inserted values.
	 */
	public static String getUpdateQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n update vc_level1_docs set  ");
		query.append("\n     sys_nm        = ? ");
		query.append("\n     ,company      	= ? ");
		query.append("\n where id 			= ? ");
		return query.toString();
	}

	public static String getDeleteQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n delete from  vc_level1_docs  ");
		query.append("\n where id       = ? ");
		return query.toString();
	}

	/**
	 * Delegates to getSelectQuery, so the export gets the same columns, filter and order as the
	 * list.
	 */
	public static String getExcelQuery(String subQuery){
		return getSelectQuery(subQuery);
	}
	/**
	 * Lists every organization id and name in ecf_org, with no filter or order.
	 */
	public static String getComboQuery(String subQuery){
		StringBuffer query = new StringBuffer();
		query.append("\n select  		");
		query.append("\n     org_id      	");
		query.append("\n    ,org_name     ");
		query.append("\n from ecf_org     ");

		return query.toString();
	}
}
