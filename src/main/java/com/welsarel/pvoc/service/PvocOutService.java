/*
 * Services for PVOC_OUT records, where each public method opens its own connection through DBUtil,
 * wraps it in a PvocOutDao and closes it before returning. Read methods (count, page, detail,
 * export) build a Condition from request Data, log any exception to the SQL log and return 0 or
 * null instead of throwing. Write methods run begin, the DAO call and commit on that one
 * connection. On failure they roll back, log and rethrow, and their finally block calls end before
 * close. Nothing is kept between calls, so methods may be called in any order.
 */
package com.welsarel.pvoc.service;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.dao.PvocOutDao;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.RecordSet;

public class PvocOutService
{
	/**
	 * Accepts only names that start with a letter or underscore and go on with letters, digits,
	 * underscores or dots: "title" and "a.title" pass, while "1x", "a b" and null fail, and the
	 * search filter is then left out.
	 */
	private static boolean isColumnName(String name)
	{
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.]*");
	}

	/**
	 * PVOC_OUT 리스트 카운트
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
			PvocOutDao dao = new PvocOutDao(conn);
			
			Condition cond = new Condition(true);
			// Both code filters are taken straight from the request with no validity check, unlike
			// the keyword filter below.
			cond.add("code_id", data.get("search_code"));
			cond.add("code_id2", data.get("search_code2"));
			// The LIKE filter needs all three checks to hold: a search_type, a search_keyword, and
			// a search_type shaped like a column name.
			if(data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				cond.addLike(data.get("search_type"), data.get("search_keyword"));
			}
			
			// Only the first row's "cnt" column is read, so if no row comes back the count stays
			// 0.
			rs = dao.getCount(cond);
			if(rs.next()) {
				cnt = rs.getInt("cnt");
			}
		}
		catch (Exception e)
		{
			// The error is logged and not rethrown, so the caller cannot tell a failed query from
			// a count of 0.
			Log.sql.err(e);
		}
		finally
		{
			DBUtil.close(conn);
		}
		
		return cnt;
	}
	
	/**
	 * PVOC_OUT 리스트 목록
	 * @param data
	 * @return
	 */
	public RecordSet getList(Data data)
	{
		Connection conn = null;
		RecordSet rs = null;
		try
		{	
			// A missing page falls back to 1, and each page holds 15 rows: page 1 gives start 0
			// and end 15, page 3 gives start 30 and end 45.
			int page = data.valid("page") ? data.getInt("page") : 1;
			int articleCount = 15; // 한 화면에 출력할 레코드 갯수
			int start = (page - 1) * articleCount; // 화면에 보여질 리스트의 초기 위치
			int end = page * articleCount; // 화면에 보여질 리스트의 마지막 위치
			
			// Unlike getCount, no code_id filters are added here, so the list is filtered only by
			// the keyword search.
			Condition cond = new Condition(true);
			if(data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				cond.addLike(data.get("search_type"), data.get("search_keyword"));
			}

			conn = DBUtil.getConnection();
			PvocOutDao dao = new PvocOutDao(conn);
			
			// The start and end bounds go to the DAO together with the filter; if anything fails
			// before this point, rs stays null.
			rs = dao.getList(start, end, cond);
		}
		catch (Exception e)
		{
			// On any failure the exception is logged and null is returned, so callers must check
			// the result for null.
			Log.sql.err(e);
		}
		finally
		{
			DBUtil.close(conn);
		}
		
		return rs;
	}

	/**
	 * PVOC_OUT 상세 보기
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
			PvocOutDao dao = new PvocOutDao(conn);
			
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
	 * PVOC_OUT 입력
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
			// The transaction is opened before the DAO is built so that the DAO's write and the
			// commit below share it.
			DBUtil.begin(conn);
			
			PvocOutDao dao = new PvocOutDao(conn);
			// cnt is whatever the DAO's insert reports, and it is returned only if the commit
			// succeeds.
			cnt = dao.insert(data);
			
			DBUtil.commit(conn);
		}
		catch (SQLException e)
		{
			// SQL errors go to the SQL log and all other errors to the business log; both are
			// rolled back and rethrown.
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
			// end runs before close on both success and failure, so the connection's transaction
			// state is closed off before it is released.
			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		
		return cnt;
	}
	
	/**
	 * PVOC_OUT 수정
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
			
			PvocOutDao dao = new PvocOutDao(conn);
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
	 * PVOC_OUT 삭제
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
			
			PvocOutDao dao = new PvocOutDao(conn);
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
			PvocOutDao dao = new PvocOutDao(conn);
			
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
	 * Unlike insert, the column values arrive as separate strings rather than as request Data,
	 * under the same begin/commit/rollback flow.
	 */
	public int insert2(String userNm, String email, String company, String dpt, String position, String regId, String tel)
			throws Exception 
	{
		Connection conn = null;
		int cnt = 0;
		try
		{	
			conn = DBUtil.getConnection();
			DBUtil.begin(conn);
			
			PvocOutDao dao = new PvocOutDao(conn);
			cnt = dao.insert2(userNm, email, company, dpt, position, regId, tel);
			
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
	
	public int getCount2(String userNm, String company, String dpt, String position)
	{
		Connection conn = null;
		RecordSet rs = null;
		int cnt = 0;
		try
		{	
		    conn = DBUtil.getConnection();
			PvocOutDao dao = new PvocOutDao(conn);
			
			Condition cond = new Condition(true);
			
			// The four values go to the DAO as they are; no Data lookup or search filter takes
			// part in this count.
			rs = dao.getCount2(userNm, company, dpt, position);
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

}
