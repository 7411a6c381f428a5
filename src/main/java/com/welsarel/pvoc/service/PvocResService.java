/*
 * Services for PVOC_Res records: every call opens a connection through DBUtil, uses a PvocResDao
 * on it and closes it in finally. Lists are keyed by the request's "id" and exports by "pid" or
 * "id", and getExcel and getExcel2 both call the same DAO export. getAns fetches by an answer id
 * passed in directly. Reads log failures and return 0 or null. Writes commit, or on failure roll
 * back, log and rethrow.
 */
package com.welsarel.pvoc.service;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.dao.PvocResDao;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.RecordSet;

public class PvocResService 
{

	/**
	 * Only names made of letters, digits, underscores and dots, not starting with a digit, pass;
	 * for example "title" passes and "x y" does not.
	 */
	private static boolean isColumnName(String name)
	{
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.]*");
	}

	/**
	 * PVOC_Res 카운트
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
			PvocResDao dao = new PvocResDao(conn);
			
			Condition cond = new Condition(true);
			cond.add("code_id", data.get("search_code"));
			cond.add("code_id2", data.get("search_code2"));
			if(data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				cond.addLike(data.get("search_type"), data.get("search_keyword"));
			}
			
			rs = dao.getCount(cond);
			// Only the first row's "cnt" column is used, and the result defaults to 0 on no row or
			// on a logged failure.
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
	 * PVOC_Res 리스트 목록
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
			// The request's "id" is passed as the DAO's m_id, so the list is read for the record
			// named by that id.
			String m_id = data.get("id");

			conn = DBUtil.getConnection();
			PvocResDao dao = new PvocResDao(conn);
			
			// The keyword filter and the id go to the DAO together; if a step throws, rs stays
			// null and is returned as such.
			rs = dao.getList(cond, m_id);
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
	 * PVOC_Res 상세 보기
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
			PvocResDao dao = new PvocResDao(conn);
			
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
	 * PVOC_Res 입력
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
			// Begin comes before the DAO call so that a failure in the write can be rolled back in
			// the catch blocks.
			DBUtil.begin(conn);
			
			PvocResDao dao = new PvocResDao(conn);
			cnt = dao.insert(data);
			
			DBUtil.commit(conn);
		}
		catch (SQLException e)
		{
			// A SQL error is logged to the SQL log and any other error to the business log; both
			// are rethrown, so cnt is not returned.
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
			// end runs before close on every path out of the try block.
			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		
		return cnt;
	}
	
	/**
	 * PVOC_Res 수정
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
			
			PvocResDao dao = new PvocResDao(conn);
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
	 * PVOC_Res 삭제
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
			
			PvocResDao dao = new PvocResDao(conn);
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
			// This Condition is always empty: the export applies no keyword search and narrows
			// only by pid.
			Condition cond = new Condition(true);

			conn = DBUtil.getConnection();
			PvocResDao dao = new PvocResDao(conn);
			// getExcel reads the key "pid", whereas getExcel2 reads "id" and passes it to the same
			// DAO export.
			String pid = data.get("pid");
			
			rs = dao.getExcel(cond, pid);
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
	
	public RecordSet getExcel2(Data data)
	{
		Connection conn = null;
		RecordSet rs = null;
		try
		{	
			Condition cond = new Condition(true);

			conn = DBUtil.getConnection();
			PvocResDao dao = new PvocResDao(conn);
			String pid = data.get("id");
			
			rs = dao.getExcel(cond, pid);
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

	public RecordSet getAns(String ans_id)
	{
		Connection conn = null;
		RecordSet rs = null;
		try
		{	
			// The Condition stays empty, so the DAO narrows only by ans_id.
			Condition cond = new Condition(true);

			conn = DBUtil.getConnection();
			PvocResDao dao = new PvocResDao(conn);
			
			rs = dao.getAns(cond, ans_id);
		}
		catch (Exception e)
		{
			// Failures are logged and null is returned.
			Log.sql.err(e);
		}
		finally
		{
			DBUtil.close(conn);
		}
		
		return rs;
	}

}
