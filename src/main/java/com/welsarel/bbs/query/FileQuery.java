/*
 * Builds the SQL text for attachment rows in bbs_file and for the file_cnt column of bbs. Each
 * static method returns a new string with ? placeholders, and the caller binds them in the order
 * they appear. Removal is a soft delete that sets use_yn, and the list query filters on that flag.
 * New rows take file_seq from the bbsfile_seq sequence and create_date from sysdate.
 */
package com.welsarel.bbs.query;

public class FileQuery {
	

	/**
	 * Lists one post's attachments; binds bbs_seq first, then use_yn, so passing the active value
	 * leaves soft-deleted files out.
	 */
	public static String getSelectQuery() {
		
		StringBuffer query = new StringBuffer();
		
		// Every fragment starts with a newline, which keeps keywords and column names apart once
		// they are joined.
		query.append("\n select ");
		query.append("\n      file_seq      ");
		query.append("\n     ,bbs_seq       ");
		query.append("\n     ,logical_name  ");
		query.append("\n     ,physical_name ");
		query.append("\n     ,file_size     ");
		query.append("\n     ,file_dir     ");
		query.append("\n     ,download_cnt  ");
		query.append("\n from  bbs_file     ");
		query.append("\n where bbs_seq = ?  ");
		query.append("\n   and use_yn  = ?  ");
		
		return query.toString();
		
	}
	
	/**
	 * Fetches one attachment by file_seq alone: there is no use_yn filter and no file_dir column,
	 * so a soft-deleted file is still returned.
	 */
	public static String getDetailQuery() {
		
		StringBuffer query = new StringBuffer();
		
		query.append("\n select ");
		query.append("\n      file_seq      ");
		query.append("\n     ,bbs_seq       ");
		query.append("\n     ,logical_name  ");
		query.append("\n     ,physical_name ");
		query.append("\n     ,file_size     ");
		query.append("\n     ,download_cnt  ");
		query.append("\n from  bbs_file     ");
		query.append("\n where file_seq = ? ");
		
		return query.toString();
		
	}
	
	/**
	 * The six placeholders bind, in order, bbs_seq, logical_name, physical_name, file_size,
	 * file_dir and create_user.
	 */
	public static String getInsertQuery() {
		
		StringBuffer query = new StringBuffer();
		
		query.append("\n insert into bbs_file( ");
		query.append("\n      file_seq       ");
		query.append("\n     ,bbs_seq       ");
		query.append("\n     ,logical_name  ");
		query.append("\n     ,physical_name ");
		query.append("\n     ,file_size     ");
		query.append("\n     ,file_dir     ");
		query.append("\n     ,create_user   ");
		query.append("\n     ,create_date   ");
		query.append("\n )values( ");
		query.append("\n      bbsfile_seq.nextval ");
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
	 * Writes the attachment count onto the post row in bbs; binds file_cnt, then bbs_seq.
	 */
	public static String getUpdateFileCountQuery() {
		
		StringBuffer query = new StringBuffer();
		
		query.append("\n update bbs set  ");
		query.append("\n      file_cnt  = ? ");
		query.append("\n where bbs_seq  = ? ");
		
		return query.toString();
		
	}
	
	
	/**
	 * Soft delete that marks every file of one post at once through bbs_seq, binding update_user,
	 * use_yn, then bbs_seq; the rows stay in the table.
	 */
	public static String getDeleteQuery() {
		
		StringBuffer query = new StringBuffer();
		
		query.append("\n update bbs_file set ");
		query.append("\n       update_user   = ? ");
		query.append("\n      ,update_date   = sysdate ");
		query.append("\n      ,use_yn        = ? ");
		query.append("\n where bbs_seq       = ? ");
		
		return query.toString();
		
	}
	
}
