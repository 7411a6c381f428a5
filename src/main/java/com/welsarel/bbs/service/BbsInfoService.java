/*
 * Reads and maintains board definitions through BbsInfoDao, opening one connection per call and
 * closing it in finally. Read methods log any exception to the sql log and return whatever they
 * have built so far, often null, instead of throwing. Write methods run begin, the DAO call and
 * commit as one transaction, then ask the BbsInfos singleton to reload so its board data follows
 * the change. On failure the write methods roll back, log and rethrow.
 */
package com.welsarel.bbs.service;

import com.welsarel.bbs.common.BbsInfos;
import com.welsarel.bbs.dao.BbsInfoDao;
import com.welsarel.bbs.model.BbsInfo;
import com.welsarel.bbs.model.Code;
import com.welsarel.bbs.util.DBUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.RecordSet;

public class BbsInfoService {

	
	/**
	 * Filters by bbs_type and by a like match on bbs_name, both taken from the request; returns
	 * null if anything fails.
	 */
	public RecordSet getList( Data data) {
		
		Connection conn = null;
		
		RecordSet rs = null;
		
		try {
			
			Condition cond = new Condition( false );
			
			cond.add("bbs_type", data.get("bbs_type"));	
			cond.addLike( "bbs_name" , data.get("bbs_name") ); 
			
			conn = DBUtil.getConnection();
			
			BbsInfoDao dao = new BbsInfoDao(conn);
			
			rs = dao.getList(cond);
			
		}catch(Exception e) {
			
			Log.sql.err(e);
			
		}finally{
			
			DBUtil.close(conn);
			
		}
		
		return rs;
	
	}
	
	/**
	 * Uses an empty condition, so every board row becomes a Code of info_seq and bbs_name; on
	 * failure the list comes back empty or cut short, never null.
	 */
	public List getBbsInfoList( Data data) {
		
		List list = new ArrayList();
		
		Connection conn = null;
		
		RecordSet rs = null;
		
		try {
			
			Condition cond = new Condition( false );
			
			conn = DBUtil.getConnection();
			
			BbsInfoDao dao = new BbsInfoDao(conn);
			
			rs = dao.getList(cond);
			
			while(rs.next()){
				list.add( new Code(rs.get("info_seq"), rs.get("bbs_name")));
			}
			
		}catch(Exception e) {
			
			Log.sql.err(e);
			
		}finally{
			
			DBUtil.close(conn);
			
		}
		
		return list;
	
	}
	
	/**
	 * Looks up one board by the request's info_seq; returns null on failure.
	 */
	public RecordSet getDetail( Data data) {
		
		Connection conn = null;
		
		RecordSet rs = null;
		
		try {
			
			
			conn = DBUtil.getConnection();
			
			BbsInfoDao dao = new BbsInfoDao(conn);
			
			rs = dao.getDetail( data.get("info_seq") );
			
		}catch(Exception e) {
			
			Log.sql.err(e);
			
		}finally{
			
			DBUtil.close(conn);
			
		}
		
		return rs;
		
	}
	
	
	/**
	 * Only boards with use_yn Y are loaded, which is why useYn is set to the literal Y below.
	 */
	public Map getBbsInfos( ) {
		
		Connection conn = null;
		
		RecordSet rs = null;
		
		Map map = null;
		
		try {
			
			Condition cond = new Condition( false );
			
			cond.add("use_yn", "Y");	
			
			conn = DBUtil.getConnection();
			
			BbsInfoDao dao = new BbsInfoDao(conn);
			
			rs = dao.getList(cond);
			
			// The map is created only after the query succeeds. A failure before this point
			// returns null, while a failure inside the loop returns the boards read so far.
			map = new HashMap();
			
			while(rs.next()){
				
				BbsInfo info = new BbsInfo();
				
				info.setInfoSeq( rs.getInt("info_seq") );			
				info.setBbsName( rs.get("bbs_name")	);				
				info.setBbsType( rs.get("bbs_type")	);				
				info.setGroupId(rs.get("group_id") );				
				info.setArticleCnt( rs.getInt("article_cnt")	);			
				info.setPageCnt( rs.getInt("page_cnt")	);				
				info.setUseComment( rs.get("use_comment")	);			
				info.setUseFile( rs.get("use_file")	);				
				info.setFilePath( rs.get("file_path")	);
				info.setMaxFileCnt( rs.getInt("max_file_cnt")	);			
				info.setMaxFileSize( rs.getInt("max_file_size")	);			
				info.setUseTop( rs.get("use_top")	);				
				info.setTopCnt( rs.getInt("top_cnt")	);				
				info.setUseYn("Y");
				
				// Keyed by info_seq as rs.get returns it, not by the int stored in the object; a
				// repeated info_seq replaces the earlier entry.
				map.put( rs.get("info_seq") , info );
				
			}
			
		}catch(Exception e) {
			
			Log.sql.err(e);
			
		}finally{
			
			DBUtil.close(conn);
			
		}
		
		return map;
		
	}
	
	public int insert( Data data ) throws Exception {
		
		Connection conn = null;
		
		int cnt = 0;
		
		try	{
			
			conn = DBUtil.getConnection();
			DBUtil.begin( conn );
			
			BbsInfoDao dao = new BbsInfoDao(conn);
			
			cnt = dao.insert(data);
			
			// Commit comes before reload so that the reload sees the new row. An exception from
			// reload still takes the rollback branch and is rethrown, even though the insert is
			// already committed.
			DBUtil.commit( conn );
			
			//게시판 정보 reload
			BbsInfos.getInstance().reload();
			
		}catch(SQLException e ) {
			
			// SQL failures go to the sql log and other failures to the biz log; both branches roll
			// back first and rethrow the original exception.
			DBUtil.rollback( conn );
			
			Log.sql.err(e);
			
			throw e;
			
		}catch( Exception e) {
			
			DBUtil.rollback( conn );
			
			Log.biz.err(e);
			
			throw e;
			
		}finally{
			
			// end runs before close on every path, including when getConnection failed and conn is
			// still null.
			DBUtil.end( conn );
			DBUtil.close( conn );
			
		}
		
		return cnt;
		
	}
	
	
	/**
	 * Same transaction and reload sequence as insert, using dao.update.
	 */
	public int update( Data data ) throws Exception {
		
		Connection conn = null;
		
		int cnt = 0;
		
		try	{
			
			conn = DBUtil.getConnection();
			DBUtil.begin( conn );
			
			BbsInfoDao dao = new BbsInfoDao(conn);
			
			cnt = dao.update(data );
			
			DBUtil.commit( conn );
			
			BbsInfos.getInstance().reload();
			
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
	 * Same sequence with dao.delete; the reload keeps the board data in BbsInfos in step with the
	 * removal.
	 */
	public int delete( Data data ) throws Exception {
		
		Connection conn = null;
		
		int cnt = 0;
		
		try	{
			
			conn = DBUtil.getConnection();
			DBUtil.begin( conn );
			
			BbsInfoDao dao = new BbsInfoDao(conn);
			
			cnt = dao.delete(data);
			
			DBUtil.commit( conn );
			
			BbsInfos.getInstance().reload();
			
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
