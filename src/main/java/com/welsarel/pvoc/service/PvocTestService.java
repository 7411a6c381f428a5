/*
 * Reads and writes records through PvocTestDao, using the same per-call connection and transaction
 * handling as PvocService. The read methods log exceptions and return 0 or null, while insert,
 * update and delete commit on success and roll back, log and rethrow on failure. getCount narrows
 * by the search_code and search_code2 values as well as by the optional LIKE search. getList and
 * getExcel apply only the LIKE search and pass no page bounds.
 */
package com.welsarel.pvoc.service;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.dao.PvocTestDao;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.RecordSet;

public class PvocTestService {
	public int getCount(Data data){
		Connection conn = null;
		RecordSet rs = null;
		int cnt = 0;
		
		try{
			conn = DBUtil.getConnection();
			PvocTestDao dao = new PvocTestDao(conn);
			Condition cond = new Condition(true);
			
			// These two equality conditions are added before the optional LIKE, so all three
			// restrictions combine in the single count query.
			cond.add("code_id", data.get("search_code"));
			cond.add("code_id2", data.get("search_code2"));
			
			// 검색
			if(data.valid("search_type") && PvocSearchService.isColumnName(data.get("search_type")) && data.valid("search_keyword")){
				cond.addLike(data.get("search_type"), data.get("search_keyword"));				
			}
			
			rs = dao.getCount(cond);			
			if(rs.next()){
				// Stays 0 when the query returns no row or when anything in the try block throws.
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

			
			Condition cond = new Condition(true);			
			// 검색
			if(data.valid("search_type") && data.valid("search_keyword") && PvocSearchService.isColumnName(data.get("search_type"))){
				cond.addLike(data.get("search_type"), data.get("search_keyword"));				
			}
			
			
			conn = DBUtil.getConnection();
			PvocTestDao dao = new PvocTestDao(conn);
			
			// Unlike getCount, this passes only the LIKE condition, and no page window is
			// computed.
			rs = dao.getList(cond);		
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
			PvocTestDao dao = new PvocTestDao(conn); 
			
			// Looks up by the id parameter and returns null if the lookup throws.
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
			// Commit runs only after dao.insert returns; any exception rolls back the transaction
			// and is rethrown after logging.
			DBUtil.begin(conn);
			
			PvocTestDao dao = new PvocTestDao(conn); 
			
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
			// Runs on success and failure alike, so the connection is ended and closed on every
			// exit path.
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
			
			PvocTestDao dao = new PvocTestDao(conn); 
			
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
			
			PvocTestDao dao = new PvocTestDao(conn); 
			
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
			PvocTestDao dao = new PvocTestDao(conn);
			
			// Returns the export rows that match the search, or null after a logged failure.
			rs = dao.getExcel(cond);		
		}catch(Exception e){
			Log.sql.err(e);
		}finally{
			DBUtil.close(conn);
		}
		
		return rs;
	}
	
}
