/*
 * Builds SQL text for bbs_info rows, which hold a name, a type, article and page counts, file
 * upload settings and top-item settings. The list select takes a caller-supplied subQuery, and the
 * detail select takes a bound info_seq. Writes use positional ? placeholders and fill the creation
 * or update timestamp from sysdate on the server. Removal is a soft delete that rewrites use_yn
 * and keeps the row.
 */
package com.welsarel.pvoc.query;

public class PvocInfoQuery {

	/**
	 * subQuery is placed right after from bbs_info, with no where clause before it, so it must
	 * supply its own where keyword; leaving it empty lists every row. Rows come back in info_seq
	 * order.
	 */
	public static String getSelectQuery(String subQuery){
		StringBuffer query = new StringBuffer();
		query.append("\n select ");
		query.append("\n      info_seq      ");
		query.append("\n     ,bbs_name      ");
		query.append("\n     ,bbs_type      ");
		query.append("\n     ,article_cnt   ");
		query.append("\n     ,page_cnt      ");
		query.append("\n     ,use_comment   ");
		query.append("\n     ,use_file      ");
		query.append("\n     ,file_path     ");
		query.append("\n     ,max_file_size ");
		query.append("\n     ,max_file_cnt  ");
		query.append("\n     ,use_top  		");
		query.append("\n     ,top_cnt  		");
		query.append("\n     ,use_yn        ");
		query.append("\n from bbs_info      ");
		query.append(subQuery);
		query.append("\n order by info_seq  ");
		return query.toString();
	}
	public static String getDetailQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n select ");
		query.append("\n      info_seq      ");
		query.append("\n     ,bbs_name      ");
		query.append("\n     ,bbs_type      ");
		query.append("\n     ,article_cnt   ");
		query.append("\n     ,page_cnt      ");
		query.append("\n     ,use_comment   ");
		query.append("\n     ,use_file      ");
		query.append("\n     ,file_path     ");
		query.append("\n     ,max_file_size ");
		query.append("\n     ,max_file_cnt  ");
		query.append("\n     ,use_top  		");
		query.append("\n     ,top_cnt  		");
		query.append("\n     ,use_yn        ");
		query.append("\n from bbs_info      ");
		query.append("\n where info_seq = ? ");
		return query.toString();
	}

	/**
	 * Binds eleven values, bbs_name through create_user, in the order listed. info_seq comes from
	 * bbsinfo_seq and create_date from sysdate. use_comment and use_yn are not set here, so they
	 * take whatever the table supplies.
	 */
	public static String getInsertQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n insert into bbs_info( ");
		query.append("\n      info_seq      ");
		query.append("\n     ,bbs_name      ");
		query.append("\n     ,bbs_type      ");
		query.append("\n     ,article_cnt   ");
		query.append("\n     ,page_cnt      ");
		query.append("\n     ,use_file      ");
		query.append("\n     ,file_path     ");
		query.append("\n     ,max_file_size ");
		query.append("\n     ,max_file_cnt  ");
		query.append("\n     ,use_top		");
		query.append("\n     ,top_cnt		");
		query.append("\n     ,create_user   ");
		query.append("\n     ,create_date   ");
		query.append("\n )values( ");
		query.append("\n      bbsinfo_seq.nextval ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,? ");
		query.append("\n     ,sysdate ");
		query.append("\n )     ");
		query.append("\n  ");
		return query.toString();
	}

	/**
	 * Binds twelve new values, with use_yn last among them, and then info_seq as the thirteenth;
	 * update_date is set to sysdate. use_comment is not changed.
	 */
	public static String getUpdateQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n update bbs_info set     ");
		query.append("\n      bbs_name       = ? ");
		query.append("\n     ,bbs_type       = ? ");
		query.append("\n     ,article_cnt    = ? ");
		query.append("\n     ,page_cnt       = ? ");
		query.append("\n     ,use_file       = ? ");
		query.append("\n     ,file_path      = ? ");
		query.append("\n     ,max_file_size  = ? ");
		query.append("\n     ,max_file_cnt   = ? ");
		query.append("\n     ,use_top		 = ? ");
		query.append("\n     ,top_cnt		 = ? ");
		query.append("\n     ,update_user    = ? ");
		query.append("\n     ,update_date    = sysdate ");
		query.append("\n     ,use_yn         = ? ");
		query.append("\n where info_seq      = ? ");
		return query.toString();
	}

	/**
	 * Although named as a delete, this issues an update. It binds update_user, the new use_yn
	 * value and info_seq, so the row stays and the list select still returns it unless subQuery
	 * filters on use_yn.
	 */
	public static String getDeleteQuery(){
		StringBuffer query = new StringBuffer();
		query.append("\n update bbs_info  set ");
		query.append("\n      update_user = ? ");
		query.append("\n     ,update_date = sysdate ");
		query.append("\n     ,use_yn      = ? ");
		query.append("\n where info_seq   = ? ");
		return query.toString();
	}
}
