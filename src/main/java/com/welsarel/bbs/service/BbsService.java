/*
 * Serves board posts: paged lists, counts, search across boards, top and notice-popup lists,
 * detail reads, and the writes that create, change or remove a post. Each read opens a connection,
 * builds a Condition from request fields, hands it to BbsDao and closes the connection; failures
 * are logged and give null or zero. Each paged list has a count method that must add the same
 * conditions, so that paging totals match the rows shown. Writes run in one transaction, and
 * insert and update also write attachments through FileDao on the same connection before the
 * commit.
 */
package com.welsarel.bbs.service;

import com.welsarel.bbs.common.BbsInfos;
import com.welsarel.bbs.dao.BbsDao;
import com.welsarel.bbs.dao.FileDao;
import com.welsarel.bbs.model.BbsInfo;
import com.welsarel.bbs.util.ConfigUtil;
import com.welsarel.bbs.util.DBUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.RecordSet;

public class BbsService {

	/**
	 * search_type is used as a column name in the condition, not as a bound value, so it must look
	 * like an identifier: a letter or underscore, then letters, digits, underscores or dots. For
	 * example, b.title passes, while title or 1=1 fails, and null fails.
	 */
	private static boolean isColumnName( String name ) {
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.]*");
	}

	/**
	 * Searches title and content across all boards without any info_seq filter; the page size
	 * comes from the bbs_search_article_count setting.
	 */
	public RecordSet getFullSearchList( Data data ) {
		
		Connection conn = null;
		
		RecordSet rs = null;
		
		try {
			//페이지 정보
			int page 		= data.valid("page")? data.getInt("page") : 1; 
			int articleCount = ConfigUtil.getInstance().getInt("bbs_search_article_count");
			
			// Row window for the page: page 3 with 10 per page gives start 20 and end 30. A
			// missing page counts as 1, which gives 0 and 10.
			int start 	= ( page - 1 ) * articleCount;             
			int end 		= ( page ) * articleCount;     

			Condition cond = new Condition( true );

			// The keyword is wrapped in % on both sides and bound twice, once for each like.
			cond.addStatements("", "(title like  ? or  "
			                     + " content like  ? "
								 + ")", 
								 new String[]{"%"+ data.get("search_keyword")+ "%",
				          					 	  "%"+ data.get("search_keyword")+ "%"
				          });
			
			conn = DBUtil.getConnection();
			
			BbsDao dao = new BbsDao(conn);
		
			rs = dao.getFullSearchList( start, end , cond );
			
 
		}catch(Exception e) {
			
			Log.sql.err(e);
			
		}finally{
			
			DBUtil.close(conn);
			
		}
		
		return rs;
		
	}
	
	
	
	
	
	/**
	 * Page size comes from the board's article count in the BbsInfos data. Any exception,
	 * including one from that lookup, is logged and null is returned.
	 */
	public RecordSet getList( Data data ) {
		
		Connection conn = null;
		
		RecordSet rs = null;
		
		try {
			
			BbsInfo info = BbsInfos.getInstance().getInfo( data.get("info_seq") );
			
			int page 		= data.valid("page")? data.getInt("page") : 1; 
			int articleCount = info.getArticleCnt();
			
			int start 	= ( page - 1 ) * articleCount;             
			int end 		= ( page ) * articleCount;     

			Condition cond = new Condition( true );

			cond.addLike( "cd_path" , data.get("search_code"));	 
			cond.add( "code_id2", data.get("search_code2") );	
			cond.add( "b.org_id", data.get("search_org_id") );	
			// Keeps only posts whose org_id is '*' or equal to the caller's emp_org_id.
			cond.addStatement("", "b.org_id in ('*', ?)", data.get("emp_org_id") );
			
			// The keyword filter is added only when both fields are present and the column name
			// passes isColumnName; otherwise the search type is ignored.
			if(data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				
				cond.addLike( data.get("search_type") , data.get("search_keyword") ); 
				
			}
			
			conn = DBUtil.getConnection();
			
			BbsDao dao = new BbsDao(conn);
			
			
			rs = dao.getList( data, start, end , cond );
			
			
		}catch(Exception e) {
			
			Log.sql.err(e);
			
		}finally{
			
			DBUtil.close(conn);
			
		}
		
		return rs;
		
	}
	
	
	/**
	 * Same as getList, with a creation-date range added.
	 */
	public RecordSet getListDate( Data data ) {
		
		Connection conn = null;
		
		RecordSet rs = null;
		
		try {
			
			BbsInfo info = BbsInfos.getInstance().getInfo( data.get("info_seq") );
			
			int page 		= data.valid("page")? data.getInt("page") : 1; 
			int articleCount = info.getArticleCnt();
			
			int start 	= ( page - 1 ) * articleCount;             
			int end 		= ( page ) * articleCount;     

			Condition cond = new Condition( true );

			cond.addLike( "cd_path" , data.get("search_code"));	 
			cond.add( "code_id2", data.get("search_code2") );	
			cond.add( "b.org_id", data.get("search_org_id") );	
			cond.addStatement("", "b.org_id in ('*', ?)", data.get("emp_org_id") );
			
			if(data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				
				cond.addLike( data.get("search_type") , data.get("search_keyword") ); 
				
			}
			
			// create_date is compared as yyyymmdd text, so sdate and edate must be eight-digit
			// strings in that form; BETWEEN includes both ends.
			cond.addBetween(  "to_char(create_date,'yyyymmdd')" , data.get("sdate") , data.get("edate") );
			
			conn = DBUtil.getConnection();
			
			BbsDao dao = new BbsDao(conn);
			
			
			rs = dao.getList( data, start, end , cond );
			
			
		}catch(Exception e) {
			
			Log.sql.err(e);
			
		}finally{
			
			DBUtil.close(conn);
			
		}
		
		return rs;
		
	}
	
	/**
	 * Delegates with no code filters and the given order.
	 */
	public RecordSet getTopList( int articleCount , String infoSeq, String orderby ) {
		return getTopList( articleCount , infoSeq , null ,null ,orderby );
	}
	
	/**
	 * Delegates with no code filters and without an order argument.
	 */
	public RecordSet getTopList( int articleCount , String infoSeq ) {
		return getTopList( articleCount , infoSeq , null ,null );
	}
	
	/**
	 * Returns up to articleCount posts of board infoSeq; codeId and codeId2 go into the condition
	 * as given, null included.
	 */
	public RecordSet getTopList( int articleCount , String infoSeq , String codeId, String codeId2 ) {
		
		Connection conn = null;
		
		RecordSet rs = null;
		
		try {
			
			Condition cond = new Condition( true );
			
			cond.add("code_id", codeId);
			cond.add("code_id2", codeId2);
			
			conn = DBUtil.getConnection();
			
			BbsDao dao = new BbsDao(conn);
			
			
			rs = dao.getTopList( articleCount, infoSeq, cond );
			
			
		}catch(Exception e) {
			
			Log.sql.err(e);
			
		}finally{
			
			DBUtil.close(conn);
			
		}
		
		return rs;
		
	}
	
	/**
	 * Differs from the four-argument form only in passing orderby on to the DAO.
	 */
	public RecordSet getTopList( int articleCount , String infoSeq , String codeId, String codeId2 ,String orderby) {
		
		Connection conn = null;
		
		RecordSet rs = null;
		
		try {
			
			Condition cond = new Condition( true );
			
			cond.add("code_id", codeId);
			cond.add("code_id2", codeId2);
			
			conn = DBUtil.getConnection();
			
			BbsDao dao = new BbsDao(conn);
			
			
			rs = dao.getTopList( articleCount, infoSeq, cond, orderby );
			
			
		}catch(Exception e) {
			
			Log.sql.err(e);
			
		}finally{
			
			DBUtil.close(conn);
			
		}
		
		return rs;
		
	}
	
	/**
	 * Notice popups with no code filters.
	 */
	public RecordSet getNoticePopList() {
		return getNoticePopList( null , null );
	}
	
	public RecordSet getNoticePopList( String codeId, String codeId2 ) {
		
		Connection conn = null;
		
		RecordSet rs = null;
		
		try {
			
			Condition cond = new Condition( true );
			
			cond.add("t2.code_id", codeId);
			cond.add("t2.code_id2", codeId2);
			
			conn = DBUtil.getConnection();
			
			BbsDao dao = new BbsDao(conn);
			
			
			rs = dao.getNoticePopList( cond );
			
			
		}catch(Exception e) {
			
			Log.sql.err(e);
			
		}finally{
			
			DBUtil.close(conn);
			
		}
		
		return rs;
		
	}
	
	
	
	/**
	 * Counts rows for getFullSearchList. Its condition must stay identical to that method's, or
	 * the page totals will not match the rows.
	 */
	public int getFullSearchCount( Data data ) {
		
		Connection conn = null;
		
		RecordSet rs = null;
		
		int cnt = 0 ;
		
		try {
			
			conn = DBUtil.getConnection();
			
			BbsDao dao = new BbsDao(conn);
			
			Condition cond = new Condition( true );
			cond.addStatements("", "(title like ? or content like ?)", new String[]{"%"+ data.get("search_keyword")+ "%", "%"+ data.get("search_keyword")+ "%"});
			
			rs = dao.getFullSearchCount( cond );
			
			// Returns 0 when no row comes back or when anything fails.
			if(rs.next()) cnt = rs.getInt("cnt");
			
		}catch(Exception e) {
			
			Log.sql.err(e);
			
		}finally{
			
			DBUtil.close(conn);
			
		}
		
		return cnt;
		
	}
	
	
	/**
	 * Counterpart of getList: the same conditions, without the page window.
	 */
	public int getCount( Data data ) {
		
		Connection conn = null;
		
		RecordSet rs = null;
		
		int cnt = 0 ;
		
		try {
			
			conn = DBUtil.getConnection();
			
			BbsDao dao = new BbsDao(conn);
			
			Condition cond = new Condition( true );
			
			cond.addLike( "cd_path" , data.get("search_code"));	 
			cond.add( "code_id2", data.get("search_code2") );	
			cond.add( "b.org_id", data.get("search_org_id") );	
			cond.addStatement("", "b.org_id in ('*', ?)", data.get("emp_org_id") );

			if( data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type")) ) {
				
				cond.addLike( data.get("search_type") , data.get("search_keyword") ); 
				
			}
			
			rs = dao.getCount( data, cond );
			
			if(rs.next()) cnt = rs.getInt("cnt");
			
		}catch(Exception e) {
			
			Log.sql.err(e);
			
		}finally{
			
			DBUtil.close(conn);
			
		}
		
		return cnt;
		
	}
	
	/**
	 * Counterpart of getListDate, with the same date range.
	 */
	public int getCountDate( Data data ) {
		
		Connection conn = null;
		
		RecordSet rs = null;
		
		int cnt = 0 ;
		
		try {
			
			conn = DBUtil.getConnection();
			
			BbsDao dao = new BbsDao(conn);
			
			Condition cond = new Condition( true );
			
			cond.addLike( "cd_path" , data.get("search_code"));	 
			cond.add( "code_id2", data.get("search_code2") );	
			cond.add( "b.org_id", data.get("search_org_id") );	
			cond.addStatement("", "b.org_id in ('*', ?)", data.get("emp_org_id") );

			if( data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type")) ) {
				
				cond.addLike( data.get("search_type") , data.get("search_keyword") ); 
				
			}
			
			cond.addBetween(  "to_char(create_date,'yyyymmdd')" , data.get("sdate") , data.get("edate") );
			
			rs = dao.getCount( data, cond );
			
			if(rs.next()) cnt = rs.getInt("cnt");
			
		}catch(Exception e) {
			
			Log.sql.err(e);
			
		}finally{
			
			DBUtil.close(conn);
			
		}
		
		return cnt;
		
	}
	
	/**
	 * A post is addressed by both info_seq and bbs_seq; returns null on failure.
	 */
	public RecordSet getDetail( Data data ) {
		
		Connection conn = null;
		
		RecordSet rs = null;
		
		try {
			
			conn = DBUtil.getConnection();
			
			BbsDao dao = new BbsDao(conn);
			
			rs = dao.getDetail( data.get("info_seq"), data.get("bbs_seq") );
			
		}catch(Exception e) {
			
			Log.sql.err(e);
			
		}finally{
			
			DBUtil.close(conn);
			
		}
		
		return rs;
		
	}
	
	/**
	 * Writes a post and its attachments in one transaction. act 1 draws a new thread id for the
	 * board, act 4 uses the request's threadid and first calls updateThreadId, and any other act
	 * just uses the request's threadid. Returns only the post row count.
	 */
	public int insert( Data data ) throws Exception {
		
		Connection conn = null;
		
		int cnt = 0;
		
		try	{
			
			conn = DBUtil.getConnection();
			DBUtil.begin( conn );
			
			// _files must hold the attachment list; if it is absent, list.size() throws, and the
			// transaction is rolled back and the exception rethrown.
			List list = (List)data.getObject("_files");//첨부파일
			
			BbsDao dao = new BbsDao(conn);
			
			//쓰레드 시퀀스 생성
			long threadId 		= 0; 
			if( data.getInt("act") == 1 ) {
				threadId = dao.getThreadId( data.get("info_seq") );
			}else {
				threadId = data.getLong("threadid");
			}
			int fileCount 		= list.size();
			
			// threadid and file_cnt are written back into data as strings before dao.insert, which
			// receives the whole data object.
			data.put("threadid",  String.valueOf(threadId) );
			data.put("file_cnt",  String.valueOf(fileCount) );

			// For act 4, updateThreadId runs with this board and thread id before the new row is
			// inserted.
			if( data.getInt("act") == 4 ) {
				dao.updateThreadId(data.get("info_seq"), threadId );
			}
			
			cnt = dao.insert(data);
			
			// Reads the new post's bbs_seq on the same connection right after the insert and puts
			// it in data, so fileDao.insert receives it. If no row comes back, data keeps whatever
			// bbs_seq it already held.
			RecordSet rs = dao.getIdentity();
			
			if( rs.next() ) data.put("bbs_seq", rs.get("bbs_seq") ); 
			
			FileDao fileDao = new FileDao(conn);
			
			fileDao.insert( data );
			
			// The commit comes only after the file rows are written, so a failure while writing
			// files also discards the post.
			DBUtil.commit( conn );
			
		}catch(SQLException e ) {
			
			DBUtil.rollback( conn );
			
			Log.sql.err(e);
			
			throw e;
			
		}catch( Exception e) {
			
			DBUtil.rollback( conn );
			
			Log.biz.err(e);
			
			throw e;
			
		}finally{
			
			DBUtil.end( conn );
			DBUtil.close( conn );
			
		}
		
		return cnt;
		
	}
	
	/**
	 * Same sequence as insert, but the file count is the length of the logical_file_name array
	 * instead of the size of _files; a missing field gives 0.
	 */
	public int insert_old( Data data ) throws Exception {
		
		Connection conn = null;
		
		int cnt = 0;
		
		try	{
			
			conn = DBUtil.getConnection();
			DBUtil.begin( conn );
			
			BbsDao dao = new BbsDao(conn);
			
			//쓰레드 시퀀스 생성
			long threadId 		= 0; 
			if( data.getInt("act") == 1 ) {
				threadId = dao.getThreadId( data.get("info_seq") );
			}else {
				threadId = data.getLong("threadid");
			}
			int fileCount 		= data.valid( "logical_file_name" ) ? data.getArray("logical_file_name" ).length : 0;
			
			data.put("threadid",  String.valueOf(threadId) );
			data.put("file_cnt",  String.valueOf(fileCount) );

			if( data.getInt("act") == 4 ) {
				dao.updateThreadId(data.get("info_seq"), threadId );
			}
			
			cnt = dao.insert(data);
			
			RecordSet rs = dao.getIdentity();
			
			if( rs.next() ) data.put("bbs_seq", rs.get("bbs_seq") ); 
			
			FileDao fileDao = new FileDao(conn);
			
			fileDao.insert( data );
			
			DBUtil.commit( conn );
			
		}catch(SQLException e ) {
			
			DBUtil.rollback( conn );
			
			Log.sql.err(e);
			
			throw e;
			
		}catch( Exception e) {
			
			DBUtil.rollback( conn );
			
			Log.biz.err(e);
			
			throw e;
			
		}finally{
			
			DBUtil.end( conn );
			DBUtil.close( conn );
			
		}
		
		return cnt;
		
	}
	
	/**
	 * file_cnt is set to the size of this request's _files list before dao.update, and
	 * fileDao.insert then writes those files in the same transaction.
	 */
	public int update( Data data ) throws Exception {
		
		Connection conn = null;
		
		int cnt = 0;
		
		try	{
			
			conn = DBUtil.getConnection();
			DBUtil.begin( conn );
			
			List list = (List)data.getObject("_files");//첨부파일
			
			
			int fileCount 		= list.size();
			data.put("file_cnt",  String.valueOf(fileCount) );
			
			BbsDao dao = new BbsDao(conn);
			
			cnt = dao.update(data);
			
			FileDao fileDao = new FileDao(conn);
			
			fileDao.insert( data );
			
			DBUtil.commit( conn );
			
		}catch(SQLException e ) {
			
			DBUtil.rollback( conn );
			
			Log.sql.err(e);
			
			throw e;
			
		}catch( Exception e) {
			
			DBUtil.rollback( conn );
			
			Log.biz.err(e);
			
			throw e;
			
		}finally{
			
			DBUtil.end( conn );
			DBUtil.close( conn );
			
		}
		
		return cnt;
		
	}
	
	
	/**
	 * Runs the hit-count update as its own transaction and returns the DAO's row count.
	 */
	public int updateHitCount( Data data ) throws Exception {
		
		Connection conn = null;
		
		int cnt = 0;
		
		try	{
			
			conn = DBUtil.getConnection();
			DBUtil.begin( conn );
			
			BbsDao dao = new BbsDao(conn);
			
			cnt = dao.updateHitCount(data);
			
			DBUtil.commit( conn );
			
		}catch(SQLException e ) {
			
			DBUtil.rollback( conn );
			
			Log.sql.err(e);
			
			throw e;
			
		}catch( Exception e) {
			
			DBUtil.rollback( conn );
			
			Log.biz.err(e);
			
			throw e;
			
		}finally{
			
			DBUtil.end( conn );
			DBUtil.close( conn );
			
		}
		
		return cnt;
		
	}

	
	/**
	 * A single DAO delete inside a transaction; FileDao is not called here.
	 */
	public int delete( Data data ) throws Exception {
		
		Connection conn = null;
		
		int cnt = 0;
		
		try	{
			
			conn = DBUtil.getConnection();
			DBUtil.begin( conn );
			
			BbsDao dao = new BbsDao(conn);
			
			cnt = dao.delete(data);
			
			DBUtil.commit( conn );
			
		}catch(SQLException e ) {
			
			DBUtil.rollback( conn );
			
			Log.sql.err(e);
			
			throw e;
			
		}catch( Exception e) {
			
			DBUtil.rollback( conn );
			
			Log.biz.err(e);
			
			throw e;
			
		}finally{
			
			DBUtil.end( conn );
			DBUtil.close( conn );
			
		}
		
		return cnt;
		
	}
	
	
}
