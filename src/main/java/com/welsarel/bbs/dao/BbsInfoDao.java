/*
 * Runs queries and updates on board settings over a connection handed in by the caller. The caller
 * keeps ownership of that connection: no method here opens, commits or closes it. Reads return the
 * executed RecordSet for the caller to walk. Writes bind Data fields into a JPreparedStatement in
 * a fixed placeholder order, return the executeUpdate row count and close only the statement.
 * Failures are rethrown unchanged.
 */
package com.welsarel.bbs.dao;

import com.welsarel.bbs.query.BbsInfoQuery;
import com.welsarel.bbs.util.DBUtil;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

/**
 * 게시물 정보 테이블 Database 연산
 * 
 *
 */
public class BbsInfoDao 
{
	/**
	 * Shared by every call on this object, so it must stay open for as long as the object is used.
	 */
	private Connection con = null;

	/**
	 * @param con
	 */
	public BbsInfoDao(Connection con) 
	{
		this.con = con;
	}

	/**
	 * 게시판 정보 목록 가져오기
	 * @param cond
	 * @return
	 * @throws Exception
	 */
	public RecordSet getList(Condition cond) throws Exception
	{
		RecordSet rs = null;
		try 
		{
			rs = new RecordSet(BbsInfoQuery.getSelectQuery(cond.getSQLString()));
			// No fixed values are passed, so every bound value comes from the condition.
			rs.executeQuery(con, null, cond);
		}
		catch (Exception e) 
		{
			throw e;
		}
		return rs;
	}
	
	
	/**
	 * 게시판 정보 상세 정보
	 * @param info_seq
	 * @return
	 * @throws Exception
	 */
	public RecordSet getDetail(String info_seq) throws Exception
	{
		RecordSet rs = new RecordSet(BbsInfoQuery.getDetailQuery());
		// Binds info_seq as the only parameter; failures propagate straight to the caller.
		rs.executeQuery(con, info_seq);
		return rs;
	}
	
	
	/**
	 * 게시판 정보 추가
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
			pstmt = new JPreparedStatement(con, BbsInfoQuery.getInsertQuery());
			// Placeholders start at 1. The order of these calls must match the insert query's
			// placeholders, with user_id last.
			int idx = 1;
			pstmt.setString(idx++, data.get("bbs_name"));
			pstmt.setString(idx++, data.get("bbs_type"));
			// Numeric settings such as article_cnt, page_cnt and top_cnt are bound as strings.
			pstmt.setString(idx++, data.get("article_cnt"));
			pstmt.setString(idx++, data.get("page_cnt"));
			pstmt.setString(idx++, data.get("use_file"));
			pstmt.setString(idx++, data.get("file_path"));
			pstmt.setString(idx++, data.get("max_file_size"));
			pstmt.setString(idx++, data.get("max_file_cnt"));
			pstmt.setString(idx++, data.get("use_top"));
			pstmt.setString(idx++, data.get("top_cnt"));
			
			pstmt.setString(idx++, data.get("user_id"));
			
			cnt = pstmt.executeUpdate();
		}
		catch (Exception e) 
		{
			throw e;
		}
		finally
		{
			// The finally block releases the statement even when executeUpdate throws, and the
			// connection stays open.
			DBUtil.close(pstmt);
		}
		return cnt;		
	}
	
	/**
	 * 게시판 정보 수정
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
			pstmt = new JPreparedStatement(con, BbsInfoQuery.getUpdateQuery());
			int idx = 1;
			// The same ten settings as insert come first, then user_id and use_yn, and finally
			// info_seq. That makes thirteen placeholders in all.
			pstmt.setString(idx++, data.get("bbs_name"));
			pstmt.setString(idx++, data.get("bbs_type"));
			pstmt.setString(idx++, data.get("article_cnt"));
			pstmt.setString(idx++, data.get("page_cnt"));
			pstmt.setString(idx++, data.get("use_file"));
			pstmt.setString(idx++, data.get("file_path"));
			pstmt.setString(idx++, data.get("max_file_size"));
			pstmt.setString(idx++, data.get("max_file_cnt"));
			pstmt.setString(idx++, data.get("use_top"));
			pstmt.setString(idx++, data.get("top_cnt"));
			
			pstmt.setString(idx++, data.get("user_id"));
			pstmt.setString(idx++, data.get("use_yn"));
			pstmt.setString(idx++, data.get("info_seq"));
			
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
	 * 게시판 정보 삭제
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int delete(Data data) throws Exception
	{
		int cnt = 0;
		JPreparedStatement pstmt = null;
		try 
		{
			pstmt = new JPreparedStatement(con, BbsInfoQuery.getDeleteQuery());
			int idx = 1;
			// Only user_id, use_yn and info_seq are bound, so the caller must supply the use_yn
			// value to write.
			pstmt.setString(idx++, data.get("user_id"));
			pstmt.setString(idx++, data.get("use_yn"));
			// info_seq is bound as an int here, though update binds it as a string.
			pstmt.setInt(idx++, data.getInt("info_seq"));
			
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
}
