/*
 * Builds the SQL text for the bbs_info table as plain strings with JDBC "?" placeholders, leaving
 * binding and execution to callers. Both reads select the same thirteen columns, one filtered by a
 * clause the caller supplies and the other by info_seq. No statement removes rows: insert takes
 * info_seq from the bbsinfo_seq sequence and stamps sysdate, update rewrites the settings, and
 * delete only sets use_yn and the update audit columns.
 */
package com.welsarel.bbs.query;

public class BbsInfoQuery {
	/**
	 * 게시판 정보 리스트를 조회한다.
	 * @param subQuery
	 * @return String
	 */
	public static String getSelectQuery(String subQuery) {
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
		// The tab padding only changes the layout of the generated text, not its meaning.
		query.append("\n     ,use_top  \t\t");
		query.append("\n     ,top_cnt  \t\t");
		query.append("\n     ,use_yn        ");
		query.append("\n from bbs_info      ");
		// The clause is appended as-is between the from and order by parts, so it must be empty or
		// start with whitespace; a null argument appends the text "null" and breaks the statement.
		query.append(subQuery);
		query.append("\n order by info_seq  ");

		return query.toString();
	}

	/**
	 * 게시판 정보를 조회한다.
	 * @return String
	 */
	public static String getDetailQuery() {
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
		query.append("\n     ,use_top  \t\t");
		query.append("\n     ,top_cnt  \t\t");
		query.append("\n     ,use_yn        ");
		query.append("\n from bbs_info      ");
		// One placeholder: the info_seq value of the board to read.
		query.append("\n where info_seq = ? ");

		return query.toString();
	}

	/**
	 * 게시판 정보를 추가한다.
	 * @return String
	 */
	public static String getInsertQuery() {
		StringBuffer query = new StringBuffer();

		// Eleven placeholders bind, in order, bbs_name through top_cnt and then create_user;
		// use_comment and use_yn are not listed, so new rows get whatever the table supplies for
		// them.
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
		query.append("\n     ,use_top\t\t");
		query.append("\n     ,top_cnt\t\t");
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
	 * 게시판 정보를 수정한다.
	 * @return String
	 */
	public static String getUpdateQuery() {
		StringBuffer query = new StringBuffer();
		
		// Thirteen placeholders bind in order: ten settings, then update_user, then use_yn, and
		// the info_seq key last; use_comment is not changed here.
		query.append("\n update bbs_info set     ");
		query.append("\n      bbs_name       = ? ");
		query.append("\n     ,bbs_type       = ? ");
		query.append("\n     ,article_cnt    = ? ");
		query.append("\n     ,page_cnt       = ? ");
		query.append("\n     ,use_file       = ? ");
		query.append("\n     ,file_path      = ? ");
		query.append("\n     ,max_file_size  = ? ");
		query.append("\n     ,max_file_cnt   = ? ");
		query.append("\n     ,use_top\t\t = ? ");
		query.append("\n     ,top_cnt\t\t = ? ");
		query.append("\n     ,update_user    = ? ");
		query.append("\n     ,update_date    = sysdate ");
		query.append("\n     ,use_yn         = ? ");
		query.append("\n where info_seq      = ? ");
		
		return query.toString();
	}

	/**
	 * 게시판 정보를 삭제 처리 한다.(미사용 설정)
	 * @return String
	 */
	public static String getDeleteQuery() {
		StringBuffer query = new StringBuffer();
		
		// Three placeholders take the user, the use_yn value and the info_seq key, with the flag
		// value chosen by the caller rather than fixed in the SQL.
		query.append("\n update bbs_info  set ");
		query.append("\n      update_user = ? ");
		query.append("\n     ,update_date = sysdate ");
		query.append("\n     ,use_yn      = ? ");
		query.append("\n where info_seq   = ? ");

		return query.toString();
	}
}
