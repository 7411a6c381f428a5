/*
 * Services for PVOC_Search records that add a date range, read from sdate and edate, to the
 * keyword search for counting, paging and export. Each call opens its own DBUtil connection,
 * builds a PvocSearchDao on it and closes it in finally, so no state is shared. Reads log failures
 * and return 0 or null. Writes begin, call the DAO and commit; on failure they roll back, log by
 * exception type and rethrow, and they always call end before close.
 */
package com.welsarel.pvoc.service;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.dao.PvocSearchDao;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.RecordSet;

public class PvocSearchService {

	
	/**
	 * Package-private rather than private, so other classes in this package can call it too. It
	 * accepts a letter or underscore followed by letters, digits, underscores or dots, such as
	 * "title" but not "1x".
	 */
	static boolean isColumnName(String name)
	{
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.]*");
	}

	/**
	 * PVOC_Search 카운트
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
			Condition cond = new Condition(true);
			// The keyword LIKE filter is added only when both fields are present and search_type
			// passes the name check.
			if(data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				cond.addLike(data.get("search_type"), data.get("search_keyword"));
			}
			
		    conn = DBUtil.getConnection();
			PvocSearchDao dao = new PvocSearchDao(conn);
			// The date bounds are passed as raw strings, so any formatting or empty-value handling
			// is left to the DAO.
			String sdate = data.get("sdate");
			String edate = data.get("edate");
			
			rs = dao.getCount(cond, sdate, edate);
			// The first row's "cnt" column is the result, and 0 is returned if no row comes back
			// or the query fails.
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
	 * PVOC_Search 리스트 목록
	 * @param data
	 * @return
	 */
	public RecordSet getList(Data data)
	{
		Connection conn = null;
		RecordSet rs = null;
		try
		{	
			// Page size is 15 and a missing page means 1: page 2 gives start 15 and end 30.
			int page = data.valid("page") ? data.getInt("page") : 1;
			int articleCount = 15; // 한 화면에 출력할 레코드 갯수
			int start = (page - 1) * articleCount; // 화면에 보여질 리스트의 초기 위치
			int end = page * articleCount; // 화면에 보여질 리스트의 마지막 위치
			
			Condition cond = new Condition(true);
			if(data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				cond.addLike(data.get("search_type"), data.get("search_keyword"));
			}

			conn = DBUtil.getConnection();
			PvocSearchDao dao = new PvocSearchDao(conn);
			String sdate = data.get("sdate");
			String edate = data.get("edate");
			
			// The same keyword and date inputs as getCount are used, so the count and the page
			// agree on which rows they cover.
			rs = dao.getList(start, end, cond, sdate, edate);
		}
		catch (Exception e)
		{
			// The exception is logged and null is returned rather than thrown.
			Log.sql.err(e);
		}
		finally
		{
			DBUtil.close(conn);
		}
		
		return rs;
	}

	/**
	 * PVOC_Search 상세 보기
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
			PvocSearchDao dao = new PvocSearchDao(conn);
			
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
	 * PVOC_Search 입력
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
			// The transaction is opened before the DAO write so that the commit or rollback covers
			// it.
			DBUtil.begin(conn);
			
			PvocSearchDao dao = new PvocSearchDao(conn);
			cnt = dao.insert(data);
			
			DBUtil.commit(conn);
		}
		catch (SQLException e)
		{
			// SQL errors go to the SQL log and other errors to the business log; the transaction
			// is rolled back and the exception rethrown.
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
			// end runs before close whether the write committed or failed.
			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		
		return cnt;
	}
	
	/**
	 * PVOC_search 수정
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
			
			PvocSearchDao dao = new PvocSearchDao(conn);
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
	 * PVOC_Search 삭제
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
			
			PvocSearchDao dao = new PvocSearchDao(conn);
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
			PvocSearchDao dao = new PvocSearchDao(conn);
			String sdate = data.get("sdate");
			String edate = data.get("edate");
			
			// The export uses the same keyword and date filters as getList but no page bounds, so
			// it returns every matching row.
			rs = dao.getExcel(cond, sdate, edate);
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
			// An empty Condition is passed, so only ans_id narrows the lookup.
			Condition cond = new Condition(true);

			conn = DBUtil.getConnection();
			PvocSearchDao dao = new PvocSearchDao(conn);
			
			rs = dao.getAns(cond, ans_id);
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
