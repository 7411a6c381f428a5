/*
 * Serves code records through PvocCodeDao. Each public method takes a connection from DBUtil,
 * builds a DAO on it, runs one query or write, and closes the connection in finally. Read methods
 * turn request parameters from Data into a Condition, adding a LIKE filter on the A-prefixed
 * column only when the search column name passes isColumnName. They log failures and return 0 or
 * null instead of throwing. Write methods wrap the DAO call in begin/commit, roll back and rethrow
 * on any exception, and call end before close.
 */
package com.welsarel.pvoc.service;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.dao.PvocCodeDao;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.RecordSet;

public class PvocCodeService {

	/**
	 * Counts matching rows for paging. Exact filters on code_id and code_id2 come from search_code
	 * and search_code2, plus the optional keyword filter. The result is the cnt column of the
	 * first row, or 0 when no row comes back or the query fails.
	 */
	public int getCount(Data data) { 

		Connection conn = null;
		RecordSet rs = null;
		int cnt = 0;
		
		try {
			conn = DBUtil.getConnection();
			PvocCodeDao dao = new PvocCodeDao(conn);

			Condition cond = new Condition(true);
			cond.add("code_id", data.get("search_code"));
			cond.add("code_id2", data.get("search_code2"));
			// search_type names a column rather than a value, so it is used only when it passes
			// isColumnName. With search_type or search_keyword missing, no LIKE filter is added.
			if(data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				cond.addLike("A." + data.get("search_type"), data.get("search_keyword"));
			}

			rs = dao.getCount(cond);
		
			if(rs.next()) {
				cnt = rs.getInt("cnt");
			}
			
		} catch (Exception e) {
			Log.sql.err(e);
		} finally {
			DBUtil.close(conn);
		}
		
		return cnt;

	}

	// RecordSet을 반환하는 getList 메서드
	public RecordSet getList(Data data) { 

		// DB연결을 위한 connection 객체생성
		Connection conn = null;
		
		// query 핸들링을 위한 RecordSet 객체생성
		// 결과값이 하나의 행인경우는 Data 객체를 사용하면 된다.
		RecordSet rs = null;
		
		try {
			
			// page defaults to 1 when absent, and the window is 10 rows wide: page 1 gives start 0
			// and end 10, page 3 gives start 20 and end 30.
			int page = data.valid("page") ? data.getInt("page") : 1; //최초시작시 1로 처리
			int articleCount = 10; //보여줄 글의 개수
			int start = (page - 1) * articleCount + 0; // 첫번째 카운트처리
			int end = page * articleCount;
			
			Condition cond = new Condition(true);
			if(data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				cond.addLike("A." + data.get("search_type"), data.get("search_keyword"));
			}
			
			// DBUtil 내부의 getConnection 메서드를 이용하여 DB 연결처리
			conn = DBUtil.getConnection();
		
			// PvocCodeDao 객체 생성시 connection 객체를 생성자 초기화 매개변수로 사용
			PvocCodeDao dao = new PvocCodeDao(conn);
			
			// getList 메서드의 반환값을 받아서 rs를 변수로 사용함
			rs = dao.getList(start, end, cond);
			
		} catch (Exception e) {
			// Errors are logged and not rethrown, so callers receive null here and must check
			// before iterating.
			Log.sql.err(e);
		} finally {
			DBUtil.close(conn);
		}
		
		return rs;
		
	}
	
	public RecordSet getDetail(Data data) {
		
		Connection conn = null;
		
		RecordSet rs = null;
		
		try {
			
			conn = DBUtil.getConnection();
			
			PvocCodeDao dao = new PvocCodeDao(conn);
			
			// Looks up one record by the id parameter; on failure the null set before the try is
			// returned.
			rs = dao.getDetail(data.get("id"));
			
		} catch (Exception e) {
			Log.sql.err(e);
		} finally {
			DBUtil.close(conn);
		}
		
		return rs;
		
	}
	
	public int insert(Data data) throws Exception {
		
		Connection conn = null;
		
		int cnt = 0;
		
		try {
			
			conn = DBUtil.getConnection();

			// The insert runs in its own transaction: begin before the DAO call, commit after it.
			// Any exception rolls back, is logged to the sql or biz log by its type, and is
			// rethrown to the caller.
			DBUtil.begin(conn);
			
			PvocCodeDao dao = new PvocCodeDao(conn);
			
			cnt = dao.insert(data);
			
			DBUtil.commit(conn);
			
		} catch (SQLException e) {
			// * 인서트 에러 시 롤백처리
			DBUtil.rollback(conn);
			Log.sql.err(e);
			throw e;
		} catch (Exception e) {
			// * 인서트 에러 시 롤백처리
			DBUtil.rollback(conn);
			Log.biz.err(e);
			throw e;
		} finally {
			// Being in finally, end and then close run on success and on failure alike.
			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		
		return cnt;
		
	}
	
	public int update(Data data) throws Exception {
		
		Connection conn = null;
		
		int cnt = 0;
		
		try {

			conn = DBUtil.getConnection();

			DBUtil.begin(conn);
			
			PvocCodeDao dao = new PvocCodeDao(conn);
			
			// Returns the DAO's affected count; on failure the method throws rather than returning
			// 0.
			cnt = dao.update(data);
			
			DBUtil.commit(conn);
			
		} catch (SQLException e) {

			DBUtil.rollback(conn);
			Log.sql.err(e);
			throw e;
		} catch (Exception e) {

			DBUtil.rollback(conn);
			Log.biz.err(e);
			throw e;
		}  finally {

			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		
		return cnt;

	}
	
	public int delete(Data data) throws Exception {
		
		Connection conn = null;
		
		int cnt = 0;
		
		try {
			conn =  DBUtil.getConnection();

			DBUtil.begin(conn);
			
			PvocCodeDao dao = new PvocCodeDao(conn);
			
	        // Same transaction handling as insert, with the DAO's delete count returned.
	        cnt = dao.delete(data);
			
			DBUtil.commit(conn);
			
		} catch (SQLException e) {
			DBUtil.rollback(conn);
			Log.sql.err(e);
			throw e;
		} catch (Exception e) {
			DBUtil.rollback(conn);
			Log.biz.err(e);
			throw e;
		} finally {
			DBUtil.end(conn);
			DBUtil.close(conn);
		}

		return cnt;
		
	}

    public RecordSet getCombo(Data data) {
  		// DB연결을 위한 connection 객체생성
  		Connection conn = null;
  		
  		// query 핸들링을 위한 RecordSet 객체생성
  		// 결과값이 하나의 행인경우는 Data 객체를 사용하면 된다.
  		RecordSet rs = null;
  		
  		try {
  			
  			int page = data.valid("page") ? data.getInt("page") : 1; //최초시작시 1로 처리
  			int articleCount = 10; //보여줄 글의 개수
  			int start = (page - 1) * articleCount + 0; // 첫번째 카운트처리
  			int end = page * articleCount;
  			
  			// No filter is added, so the combo query receives an empty condition whatever search
  			// parameters the request carries.
  			Condition cond = new Condition(true);
  			
  			// DBUtil 내부의 getConnection 메서드를 이용하여 DB 연결처리
  			conn = DBUtil.getConnection();
  		
  			// PvocCodeDao 객체 생성시 connection 객체를 생성자 초기화 매개변수로 사용
  			PvocCodeDao dao = new PvocCodeDao(conn);
  			
  			rs = dao.getCombo(cond);
  		
  			
  		} catch (Exception e) {
  			Log.sql.err(e);
  		} finally {
  			DBUtil.close(conn);
  		}
  		
  		return rs;
  		
  	}

	public RecordSet getExcel(Data data) {
		Connection conn = null;
		RecordSet rs = null;
		
		try {

			Condition cond = new Condition(true);
			// Same optional A-prefixed keyword filter as getList, but no page window is passed to
			// the export query.
			if(data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				cond.addLike("A." + data.get("search_type"), data.get("search_keyword"));
			}

			conn = DBUtil.getConnection();
			
			PvocCodeDao dao = new PvocCodeDao(conn);

			rs = dao.getExcel(cond);
			
		} catch (Exception e) {
			Log.sql.err(e);
		} finally {
			DBUtil.close(conn);
		}
		
		return rs;
	}

	/**
	 * Accepts one plain identifier: a letter or underscore followed by letters, digits or
	 * underscores. So "title" passes and becomes A.title, while "A.title", "x y" or "1col" are
	 * rejected. The null check comes before String.valueOf, so a null never becomes the text
	 * "null".
	 */
	private static boolean isColumnName(Object name) {
		return name != null && String.valueOf(name).matches("[A-Za-z_][A-Za-z0-9_]*");
	}
}
