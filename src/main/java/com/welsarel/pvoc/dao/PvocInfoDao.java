/*
 * Manages settings records keyed by info_seq, with fields for name, type, page sizes, file limits
 * and top-item counts. It runs PvocInfoQuery SQL on a connection supplied by the caller and never
 * closed here. The list read is not paged: the Condition's SQL fragment goes to the query builder
 * and the Condition to executeQuery. Writes bind form values by position, and delete binds a user
 * id, a use_yn value and the integer key instead of an id list.
 */
package com.welsarel.pvoc.dao;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.query.PvocInfoQuery;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

public class PvocInfoDao
{
	private Connection con = null;

	public PvocInfoDao(Connection con)
	{
		this.con = con;
	}

	public RecordSet getList(Condition cond) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocInfoQuery.getSelectQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);

		return rs;
	}
	
	/**
	 * infoSeq is passed straight to executeQuery as the single bound value, not wrapped in an
	 * array.
	 */
	public RecordSet getDetail(String infoSeq) throws Exception
	{
		RecordSet rs = new RecordSet(PvocInfoQuery.getDetailQuery());
		rs.executeQuery(con, infoSeq);

		return rs;
	}

	/**
	 * All eleven values are bound as strings, numeric counts included, in the insert query's
	 * placeholder order.
	 */
	public int insert(Data data) throws Exception
	{
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try
		{
			pstmt = new JPreparedStatement(con, PvocInfoQuery.getInsertQuery());

			int idx = 1;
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

			cnt = pstmt.executeUpdate();
		}
		catch(Exception e)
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
	 * Binds the same eleven fields as insert, then use_yn, and finally info_seq as the key:
	 * thirteen values in all.
	 */
	public int update(Data data) throws Exception
	{
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try
		{
			pstmt = new JPreparedStatement(con, PvocInfoQuery.getUpdateQuery());

			int idx = 1;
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
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			DBUtil.close(pstmt);
		}

		return cnt;
	}

	public int delete(Data data) throws Exception
	{
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try
		{
			pstmt = new JPreparedStatement(con, PvocInfoQuery.getDeleteQuery());
			int idx = 1;
			pstmt.setString(idx++, data.get("user_id"));
			pstmt.setString(idx++, data.get("use_yn"));
			// info_seq is bound as an int here, unlike in update, so data.getInt must be able to
			// read it as a number.
			pstmt.setInt(idx++, data.getInt("info_seq"));

			// There is a single execution, so cnt is just that statement's count.
			cnt += pstmt.executeUpdate();
		}
		catch(Exception e)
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
