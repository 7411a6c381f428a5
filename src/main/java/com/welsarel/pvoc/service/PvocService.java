/*
 * Reads and writes records through PvocDao, opening a new connection from DBUtil for each call and
 * closing it in a finally block. The count, list and export methods share the same optional LIKE
 * filter built from search_type and search_keyword, and getList adds a fixed ten-row page window.
 * The read methods log any exception and return 0 or null instead of throwing. Insert, update and
 * delete wrap their DAO call in a transaction that commits on success and rolls back, logs and
 * rethrows on failure.
 */
package com.welsarel.pvoc.service;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.dao.PvocDao;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.RecordSet;

public class PvocService {
	public int getCount(Data data){
		Connection conn = null;
		RecordSet rs = null;
		int cnt = 0;
		
		try{
			conn = DBUtil.getConnection();
			PvocDao dao = new PvocDao(conn);
			Condition cond = new Condition(true);
			
			
			// 검색
			if(data.valid("search_type") && data.valid("search_keyword") && PvocSearchService.isColumnName(data.get("search_type"))){
				cond.addLike(data.get("search_type"), data.get("search_keyword"));				
			}
			
			rs = dao.getCount(cond);			
			// The count is read from a column named cnt; if no row comes back, or anything above
			// throws, 0 is returned.
			if(rs.next()){
				cnt = rs.getInt("cnt");
			}		
		}catch(Exception e){
			Log.sql.err(e);
		}finally{
			DBUtil.close(conn);
		}
		
		return cnt;
	}
	
	
	public RecordSet getList(Data data){
		Connection conn = null;
		RecordSet rs = null;	
		
		try{
			// 1. 페이지 번호(기본 값 1)
			int page = data.valid("page") ? data.getInt("page") : 1;
			
			// 2. 한 페이지 게시글수(기본값 10개)
			int articleCount = 10;
			// For page 3: start = (3-1)*10 = 20 and end = 3*10 = 30, so the DAO receives the
			// window 20 to 30.
			int start = (page - 1) * articleCount;	// SQL start index (0부터 시작)
			int end = page * articleCount;			// SQL end index

			Condition cond = new Condition(true);			
			// 검색
			if(data.valid("search_type") && data.valid("search_keyword") && PvocSearchService.isColumnName(data.get("search_type"))){
				cond.addLike(data.get("search_type"), data.get("search_keyword"));				
			}
			
			
			conn = DBUtil.getConnection();
			PvocDao dao = new PvocDao(conn);
			
			// If anything above throws, the exception is only logged and null is returned.
			rs = dao.getList(start, end, cond);		
		}catch(Exception e){
			Log.sql.err(e);
		}finally{
			DBUtil.close(conn);
		}
		
		return rs;
	}
	
	public RecordSet getDetail(Data data){
		Connection conn = null;
		RecordSet rs = null;	
		
		try{
			conn = DBUtil.getConnection();
			PvocDao dao = new PvocDao(conn); 
			
			rs = dao.getDetail(data.get("id"));
		}catch(Exception e){
			Log.sql.err(e);
		}finally{
			DBUtil.close(conn);
		}
		
		return rs;
	}
	
	public int insert(Data data) throws Exception{
		Connection conn = null;
		int cnt = 0;
		
		try{
			conn = DBUtil.getConnection();
			// The DAO write runs inside a transaction on this connection, so commit is reached
			// only if dao.insert returns without throwing.
			DBUtil.begin(conn);
			
			PvocDao dao = new PvocDao(conn); 
			
			cnt = dao.insert(data);			
			
			
			DBUtil.commit(conn);
		}catch(SQLException e){
			DBUtil.rollback(conn);
			Log.sql.err(e);
			throw e;
		}catch(Exception e){
			DBUtil.rollback(conn);
			Log.biz.err(e);
			throw e;
		}finally{
			// end is called before close on every exit path, including after a rollback.
			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		
		return cnt;
	}
	
	public int update(Data data) throws Exception{
		Connection conn = null;
		int cnt = 0;
		
		try{
			conn = DBUtil.getConnection();
			DBUtil.begin(conn);
			
			PvocDao dao = new PvocDao(conn); 
			
			cnt = dao.update(data);
			
			
			DBUtil.commit(conn);
		}catch(SQLException e){
			DBUtil.rollback(conn);
			Log.sql.err(e);
			throw e;
		}catch(Exception e){
			DBUtil.rollback(conn);
			Log.biz.err(e);
			throw e;
		}finally{
			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		
		return cnt;
	}
	
	public int delete(Data data) throws Exception{
		Connection conn = null;
		int cnt = 0;
		
		try{
			conn = DBUtil.getConnection();
			DBUtil.begin(conn);
			
			PvocDao dao = new PvocDao(conn); 
			
			cnt = dao.delete(data);			
			
			
			DBUtil.commit(conn);
		}catch(SQLException e){
			DBUtil.rollback(conn);
			Log.sql.err(e);
			throw e;
		}catch(Exception e){
			DBUtil.rollback(conn);
			Log.biz.err(e);
			throw e;
		}finally{
			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		
		return cnt;
	}
	
	/**
	 * Uses the same search filter as getCount and getList but computes no page window, passing
	 * only the condition to the DAO.
	 */
	public RecordSet getExcel(Data data){
		Connection conn = null;
		RecordSet rs = null;	
		
		try{

			
			Condition cond = new Condition(true);			
			// 검색
			if(data.valid("search_type") && data.valid("search_keyword") && PvocSearchService.isColumnName(data.get("search_type"))){
				cond.addLike(data.get("search_type"), data.get("search_keyword"));				
			}
			
			
			conn = DBUtil.getConnection();
			PvocDao dao = new PvocDao(conn);
			
			rs = dao.getExcel(cond);		
		}catch(Exception e){
			Log.sql.err(e);
		}finally{
			DBUtil.close(conn);
		}
		
		return rs;
	}
	
}
