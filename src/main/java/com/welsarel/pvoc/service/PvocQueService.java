/*
 * Services for PVOC_QUE records, following the same pattern as the other PVOC services: one DBUtil
 * connection per call, a PvocQueDao on it, and close in finally. The list methods getList and
 * getList2 filter by an m_id taken from the request along with an optional keyword search.
 * getCheckCount counts by m_id and user_id. Read methods log failures and return 0 or null. Writes
 * commit on success, and on failure they roll back, log to the SQL or business log by exception
 * type, and rethrow.
 */
package com.welsarel.pvoc.service;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.dao.PvocQueDao;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.RecordSet;

public class PvocQueService
{

	/**
	 * Lets through only identifier-like names, such as "title" or "q.title". Anything else,
	 * including null, drops the keyword filter instead of failing the call.
	 */
	private static boolean isColumnName(String name)
	{
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.]*");
	}

	/**
	 * PVOC_QUE 카운트
	 * @param data
	 * @return
	 */
	public int getCount(Data data)
	{
		Connection conn = null;
		RecordSet rs = null;
		int cnt = 0;
		try
		{	
		    conn = DBUtil.getConnection();
			PvocQueDao dao = new PvocQueDao(conn);
			
			Condition cond = new Condition(true);
			// A search_code given in the request narrows the count by code_id, and a search_code2
			// by code_id2.
			cond.add("code_id", data.get("search_code"));
			cond.add("code_id2", data.get("search_code2"));
			if(data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				cond.addLike(data.get("search_type"), data.get("search_keyword"));
			}
			
			rs = dao.getCount(cond);
			// Only the first row's "cnt" column is read; with no row, or if an exception is
			// logged, the method returns 0.
			if(rs.next()) {
				cnt = rs.getInt("cnt");
			}
		}
		catch (Exception e)
		{
			Log.sql.err(e);
		}
		finally
		{
			DBUtil.close(conn);
		}
		
		return cnt;
	}
	
	/**
	 * PVOC_QUE 리스트 목록
	 * @param data
	 * @return
	 */
	public RecordSet getList(Data data)
	{
		Connection conn = null;
		RecordSet rs = null;
		try
		{	
			Condition cond = new Condition(true);
			if(data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				cond.addLike(data.get("search_type"), data.get("search_keyword"));
			}

			conn = DBUtil.getConnection();
			PvocQueDao dao = new PvocQueDao(conn);
			// m_id goes to the DAO as read from the request; if it is missing, the DAO receives
			// whatever Data.get returns for a missing key.
			String m_id = data.get("m_id");
			
			rs = dao.getList(cond, m_id);
		}
		catch (Exception e)
		{
			// Errors are only logged, so a failed query comes back to the caller as null.
			Log.sql.err(e);
		}
		finally
		{
			DBUtil.close(conn);
		}
		
		return rs;
	}

	/**
	 * PVOC_QUE 상세 보기
	 * @param data
	 * @return
	 */
	public RecordSet getDetail(Data data)
	{
		Connection conn = null;
		RecordSet rs = null;

		try
		{	
			conn = DBUtil.getConnection();
			PvocQueDao dao = new PvocQueDao(conn);
			
			rs = dao.getDetail(data.get("id"));
		}
		catch (Exception e)
		{
			Log.sql.err(e);
		}
		finally
		{
			DBUtil.close(conn);
		}
		
		return rs;
	}
	
	/**
	 * PVOC_QUE 입력
	 * @param data
	 * @return
	 * @throws Exception 
	 */
	public int insert(Data data) throws Exception
	{
		Connection conn = null;
		int cnt = 0;
		try
		{	
			conn = DBUtil.getConnection();
			// The transaction begins before the DAO write, so the rollback in either catch undoes
			// that write.
			DBUtil.begin(conn);
			
			PvocQueDao dao = new PvocQueDao(conn);
			cnt = dao.insert(data);
			
			DBUtil.commit(conn);
		}
		catch (SQLException e)
		{
			// SQLExceptions are logged to the SQL log and other exceptions to the business log;
			// both are rethrown after rollback.
			DBUtil.rollback(conn);
			Log.sql.err(e);
			throw e;
		}
		catch (Exception e)
		{
			DBUtil.rollback(conn);
			Log.biz.err(e);
			throw e;
		}
		finally
		{
			// end is called before close, and both run even when an exception is rethrown.
			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		
		return cnt;
	}
	
	/**
	 * PVOC_QUE 수정
	 * @param data
	 * @return
	 * @throws Exception 
	 */
	public int update(Data data) throws Exception
	{
		Connection conn = null;
		int cnt = 0;
		try
		{	
			conn = DBUtil.getConnection();
			DBUtil.begin(conn);
			
			PvocQueDao dao = new PvocQueDao(conn);
			cnt = dao.update(data);
			
			DBUtil.commit(conn);
		}
		catch (SQLException e)
		{
			DBUtil.rollback(conn);
			Log.sql.err(e);
			throw e;
		}
		catch (Exception e)
		{
			DBUtil.rollback(conn);
			Log.biz.err(e);
			throw e;
		}
		finally
		{
			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		
		return cnt;
	}
	
	/**
	 * PVOC_QUE 삭제
	 * @param data
	 * @return
	 * @throws Exception 
	 */
	public int delete(Data data) throws Exception
	{
		Connection conn = null;
		int cnt = 0;
		try
		{	
			conn = DBUtil.getConnection();
			DBUtil.begin(conn);
			
			PvocQueDao dao = new PvocQueDao(conn);
			cnt = dao.delete(data);
			
			DBUtil.commit(conn);
		}
		catch (SQLException e)
		{
			DBUtil.rollback(conn);
			Log.sql.err(e);
			throw e;
		}
		catch (Exception e)
		{
			DBUtil.rollback(conn);
			Log.biz.err(e);
			throw e;
		}
		finally
		{
			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		
		return cnt;
	}
	
	/**
	 * 엑셀
	 * @param data
	 * @return
	 */
	public RecordSet getExcel(Data data)
	{
		Connection conn = null;
		RecordSet rs = null;
		try
		{	
			Condition cond = new Condition(true);
			if(data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				cond.addLike(data.get("search_type"), data.get("search_keyword"));
			}

			conn = DBUtil.getConnection();
			PvocQueDao dao = new PvocQueDao(conn);
			
			// The export uses the same keyword filter as getList but no m_id, so it is not limited
			// to one m_id.
			rs = dao.getExcel(cond);
		}
		catch (Exception e)
		{
			Log.sql.err(e);
		}
		finally
		{
			DBUtil.close(conn);
		}
		
		return rs;
	}
	
	/**
	 * Counts by the pair of m_id and user_id read from the request; the count is 0 when no row
	 * comes back or when the query fails.
	 */
	public int getCheckCount(Data data)
	{
		Connection conn = null;
		RecordSet rs = null;
		int cnt = 0;
		try
		{	
		    conn = DBUtil.getConnection();
			PvocQueDao dao = new PvocQueDao(conn);
			String m_id = data.get("m_id");
			String user_id = data.get("user_id");
			
			rs = dao.getCheckCount(m_id, user_id);
			if(rs.next()) {
				cnt = rs.getInt("cnt");
			}
		}
		catch (Exception e)
		{
			Log.sql.err(e);
		}
		finally
		{
			DBUtil.close(conn);
		}
		
		return cnt;
	}

	public RecordSet getList2(Data data) 
	{
		Connection conn = null;
		RecordSet rs = null;
		try
		{	
			Condition cond = new Condition(true);
			if(data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				cond.addLike(data.get("search_type"), data.get("search_keyword"));
			}

			conn = DBUtil.getConnection();
			PvocQueDao dao = new PvocQueDao(conn);
			String m_id = data.get("m_id");
			
			// The built filter is passed only when search_type looks like a column name; otherwise
			// a fresh empty Condition is passed.
			rs = dao.getList2(isColumnName(data.get("search_type")) ? cond : new Condition(true), m_id);
		}
		catch (Exception e)
		{
			Log.sql.err(e);
		}
		finally
		{
			DBUtil.close(conn);
		}
		
		return rs;
	}

}
