/*
 * Reads and writes board code rows over a connection supplied by the caller, which this class
 * never closes. getList and getDetail return the executed RecordSet. insert and update bind Data
 * fields into a JPreparedStatement in placeholder order, return the update count and close the
 * statement in finally. Exceptions are rethrown to the caller.
 */
package com.welsarel.bbs.dao;

import com.welsarel.bbs.query.CodeQuery;
import com.welsarel.bbs.util.DBUtil;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

/**
 * 코드 테이블 Database 연산
 * 
 *
 */
public class CodeDao 
{
	private Connection con = null;

	/**
	 * @param con
	 */
	public CodeDao(Connection con) 
	{
		this.con = con;
	}	
	
	/**
	 * 코드 정보 목록 가져오기
	 * @param info_seq
	 * @param cond
	 * @return
	 * @throws Exception
	 */
	public RecordSet getList(String info_seq, Condition cond) throws Exception
	{
		RecordSet rs = null;
		try 
		{
			rs = new RecordSet(CodeQuery.getSelectQuery(cond.getSQLString()));
			// Binds "Y" and info_seq before the condition's values. BbsCodes uses the same order
			// with this query.
			rs.executeQuery(con, new String[] { "Y", info_seq },cond);
		}
		catch (Exception e) 
		{
			throw e;
		}
		return rs;
	}
	
	/**
	 * 코드 정보 상세 정보
	 * @param info_seq
	 * @param code_id
	 * @return
	 * @throws Exception
	 */
	public RecordSet getDetail(String info_seq, String code_id) throws Exception
	{
		RecordSet rs = null;
		try 
		{
			rs = new RecordSet(CodeQuery.getDetailQuery());
			// A code is looked up by the pair info_seq and code_id, bound in that order.
			rs.executeQuery(con, new String[] { info_seq, code_id });
		}
		catch (Exception e) 
		{
			throw e;
		}
		return rs;
	}
	
	
	/**
	 * 코드 정보 추가
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int insert(Data data) throws Exception
	{
		int cnt = 0;
		JPreparedStatement pstmt = null;
		try 
		{
			pstmt = new JPreparedStatement(con, CodeQuery.getInsertQuery());
			int idx = 1;
			pstmt.setString(idx++, data.get("info_seq"));
			pstmt.setString(idx++, data.get("code_id"));
			// parent_id is the value that BbsCodes later filters code lists on.
			pstmt.setString(idx++, data.get("parent_id"));
			pstmt.setString(idx++, data.get("code_name"));
			
			pstmt.setString(idx++, data.get("user_id"));
			
			cnt = pstmt.executeUpdate();
		}
		catch (Exception e) 
		{
			throw e;
		}
		finally
		{
			DBUtil.close(pstmt);
		}
		return cnt;		
	}

	/**
	 * 코드 정보 수정
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int update(Data data) throws Exception
	{
		int cnt = 0;
		JPreparedStatement pstmt = null;
		try 
		{
			pstmt = new JPreparedStatement(con, CodeQuery.getUpdateQuery());
			int idx = 1;
			// The three changed values come first and the key pair, info_seq then code_id, comes
			// last. Reordering these calls would put values into the wrong placeholders.
			pstmt.setString(idx++, data.get("code_name"));
			pstmt.setString(idx++, data.get("user_id"));
			pstmt.setString(idx++, data.get("use_yn"));
			
			pstmt.setString(idx++, data.get("info_seq"));
			pstmt.setString(idx++, data.get("code_id"));
			
			cnt = pstmt.executeUpdate();
		}
		catch (Exception e) 
		{
			throw e;
		}
		finally
		{
			// Closing here releases the statement on both success and failure; the shared
			// connection is left to the caller.
			DBUtil.close(pstmt);
		}
		return cnt;		
	}
}
