/*
 * Reads and writes records that belong to a parent id, running SQL built by PvocCateDeQuery on a
 * connection supplied by the caller. List, count and export reads splice the Condition's SQL
 * fragment into the query and also hand the Condition itself to executeQuery. Writes bind form
 * values in fixed positions. The connection is never closed or committed here.
 */
package com.welsarel.pvoc.dao;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.query.PvocCateDeQuery;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

public class PvocCateDeDao
{
	private Connection con = null;

	public PvocCateDeDao(Connection con)
	{
		this.con = con;
	}

	/**
	 * Paged select over start and end; pass the same cond and id to getCount so a page and its
	 * total describe the same rows.
	 */
	public RecordSet getList(int start, int end, Condition cond, String id) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocCateDeQuery.getSelectQuery(start, end, cond.getSQLString(), id));
		rs.executeQuery(con, null, cond);

		return rs;
	}

	public RecordSet getCount(Condition cond, String id) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocCateDeQuery.getCountQuery(cond.getSQLString(), id));
		rs.executeQuery(con, null, cond);

		return rs;
	}

	/**
	 * The id becomes the only bound value of the detail query.
	 */
	public RecordSet getDetail(String vcId) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocCateDeQuery.getDetailQuery());
		String[] vals = new String[1];
		vals[0] = vcId;

		rs.executeQuery(con, vals);

		return rs;
	}
	
	/**
	 * The bind order (name, delete flag, pid, user id) must match the insert query's placeholders;
	 * an empty del is stored as N.
	 */
	public int insert(Data data) throws Exception
	{
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try
		{
			pstmt = new JPreparedStatement(con, PvocCateDeQuery.getInsertQuery());

			String id = data.get("pid");
			String del = data.get("del");
			if(del.equals("")) del = "N";
			
			int idx = 1;
			pstmt.setString(idx++, data.get("c_name"));
			pstmt.setString(idx++, del);
			pstmt.setString(idx++, id);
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
	 * Unlike insert, the record's own id is bound last, after the user id, and no pid is bound.
	 */
	public int update(Data data) throws Exception
	{
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try
		{
			pstmt = new JPreparedStatement(con, PvocCateDeQuery.getUpdateQuery());

			int idx = 1;
			String del = data.get("del");
			if(del.equals("")) del = "N";
			
			pstmt.setString(idx++, data.get("c_name"));
			pstmt.setString(idx++, del);
			pstmt.setString(idx++, data.get("user_id"));
			pstmt.setString(idx++, data.get("id"));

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
	 * Executes once per id and sums the counts, so two ids that match one row each give 2, and an
	 * empty array gives 0. A failure mid-loop rethrows after the earlier deletions have already
	 * run.
	 */
	public int delete(Data data) throws Exception
	{
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try
		{
			pstmt = new JPreparedStatement(con, PvocCateDeQuery.getDeleteQuery());
			String[] id = data.getArray("id");
			for(int i = 0; i < id.length; i++)
			{
				int idx = 1;
				pstmt.setString(idx++, id[i]);

				cnt += pstmt.executeUpdate();
			}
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
	
	public RecordSet getExcel(Condition cond, String id) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocCateDeQuery.getExcelQuery(cond.getSQLString() , id));
		rs.executeQuery(con, null, cond);

		return rs;
	}
}
