/*
 * Reads and writes records through PvocUserDao, opening and closing a connection on each call.
 * getList first runs getList2 for the given id, gathers the gu_userid values it returns into a
 * quoted, comma-separated list, and hands that list to getList together with the page window and
 * the optional LIKE search. insert replaces rows by calling delete2 and then insert inside one
 * transaction. The read methods log failures and return 0 or null, while the write methods roll
 * back, log and rethrow.
 */
package com.welsarel.pvoc.service;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.dao.PvocUserDao;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.RecordSet;

public class PvocUserService {
	public int getCount(Data data){
		Connection conn = null;
		RecordSet rs = null;
		int cnt = 0;
		
		try{
			conn = DBUtil.getConnection();
			PvocUserDao dao = new PvocUserDao(conn);
			Condition cond = new Condition(true);
			
			// Both code filters combine with the optional LIKE search into one count query.
			cond.add("code_id", data.get("search_code"));
			cond.add("code_id2", data.get("search_code2"));
			
			// 검색
			if(data.valid("search_type") && data.valid("search_keyword") && PvocSearchService.isColumnName(data.get("search_type"))){
				cond.addLike(data.get("search_type"), data.get("search_keyword"));				
			}
			
			rs = dao.getCount(cond);			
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
		RecordSet rs2 = null;
		
		try{
			// 1. 페이지 번호(기본 값 1)
			int page = data.valid("page") ? data.getInt("page") : 1;
			
			// 2. 한 페이지 게시글수(기본값 10개)
			int articleCount = 10;
			int start = (page - 1) * articleCount;	// SQL start index (0부터 시작)
			int end = page * articleCount;			// SQL end index

			Condition cond = new Condition(true);
			
			String id = "";
			// id stays empty when the parameter is the empty string; otherwise its value is
			// forwarded to getList2.
			if(!data.get("id").equals("")){
				id = data.get("id");
			}
			
			conn = DBUtil.getConnection();
			PvocUserDao dao = new PvocUserDao(conn);
			
			// The same cond object is passed here before the LIKE filter is added, so the search
			// terms do not narrow this first query; it uses the same start and end window as the
			// second query.
			rs2 = dao.getList2(start, end, cond, id);
			String notin = "";
			// Builds notin from each gu_userid in turn: rows a and x'y give 'a', 'x''y'. With no
			// rows, notin stays the empty string.
			while(rs2.next()){
				if(!notin.equals("")){
					notin += ", "+quoteLiteral(rs2.get("gu_userid"));
				}else{
					notin = quoteLiteral(rs2.get("gu_userid"));
				}				
			}

			
			// 검색
			if(data.valid("search_type") && data.valid("search_keyword") && PvocSearchService.isColumnName(data.get("search_type"))){
				cond.addLike(data.get("search_type"), data.get("search_keyword"));				
			}
			
			// Returns null if either query or the loop above throws, since the exception is only
			// logged.
			rs = dao.getList(start, end, cond, notin);		
		}catch(Exception e){
			Log.sql.err(e);
		}finally{
			DBUtil.close(conn);
		}
		
		return rs;
	}
	
	public RecordSet getList2(Data data){
		Connection conn = null;
		RecordSet rs = null;	
		
		try{
			// 1. 페이지 번호(기본 값 1)
			int page = data.valid("page") ? data.getInt("page") : 1;
			
			// 2. 한 페이지 게시글수(기본값 10개)
			int articleCount = 10;
			int start = (page - 1) * articleCount;	// SQL start index (0부터 시작)
			int end = page * articleCount;			// SQL end index

			String id = "";
			
			if(!data.get("id").equals("")){
				id = data.get("id");
			}
			
			Condition cond = new Condition(true);			
			
			
			
			conn = DBUtil.getConnection();
			PvocUserDao dao = new PvocUserDao(conn);
			
			// Runs only the first query of getList, with the same ten-row window and no search
			// filter.
			rs = dao.getList2(start, end, cond, id);		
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
			PvocUserDao dao = new PvocUserDao(conn); 
			
			// The lookup key here is vc_id, not id as in the other services.
			rs = dao.getDetail(data.get("vc_id"));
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
			DBUtil.begin(conn);
			
			
			PvocUserDao dao = new PvocUserDao(conn);
			// delete2 runs first in the same transaction, so a failing insert also rolls back the
			// deletion; cnt ends up holding only the insert count.
			cnt = dao.delete2(data);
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
			
			PvocUserDao dao = new PvocUserDao(conn); 
			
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
			
			PvocUserDao dao = new PvocUserDao(conn); 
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
	 * Wraps the value in single quotes and doubles each embedded quote; a null value becomes
	 * 'null' through String.valueOf.
	 */
	private static String quoteLiteral(Object value){
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

}
