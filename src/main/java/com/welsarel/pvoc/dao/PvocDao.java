/*
 * Reads and writes top-level records made of a name, type and description, running PvocQuery SQL
 * on a connection supplied by the caller and never closed here. The paged list, count and export
 * pass the Condition's SQL fragment to the query builder and the Condition itself to executeQuery.
 * Insert and update bind form fields by position, and delete runs once per selected id.
 */
package com.welsarel.pvoc.dao;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.query.PvocQuery;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

public class PvocDao
{
	private Connection con = null;

	public PvocDao(Connection con)
	{
		this.con = con;
	}

	/**
	 * Pass the same cond to getCount so the total matches the listed rows.
	 */
	public RecordSet getList(int start, int end, Condition cond) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocQuery.getSelectQuery(start, end, cond.getSQLString()));
		rs.executeQuery(con, null, cond);

		return rs;
	}

	public RecordSet getCount(Condition cond) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocQuery.getCountQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);

		return rs;
	}

	/**
	 * vcId is the only bound value of the detail query.
	 */
	public RecordSet getDetail(String vcId) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocQuery.getDetailQuery());
		String[] vals = new String[1];
		vals[0] = vcId;

		rs.executeQuery(con, vals);

		return rs;
	}

	/**
	 * The bind order (name, type, description, delete flag, user id) must match the insert
	 * placeholders; an empty del is stored as N.
	 */
	public int insert(Data data) throws Exception
	{
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try
		{
			pstmt = new JPreparedStatement(con, PvocQuery.getInsertQuery());

			String del = data.get("del");
			if(del.equals("")) del = "N";
			
			int idx = 1;
			pstmt.setString(idx++, data.get("g_name"));
			pstmt.setString(idx++, data.get("g_type"));
			pstmt.setString(idx++, data.get("g_desc"));
			pstmt.setString(idx++, del);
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

	public int update(Data data) throws Exception
	{
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try
		{
			pstmt = new JPreparedStatement(con, PvocQuery.getUpdateQuery());

			int idx = 1;
			String del = data.get("del");
			if(del.equals("")) del = "N";
			
			// Writes each incoming field to standard output; del is printed as received, before
			// the N default applied above.
			System.out.println("data.get(g_name)==> " + data.get("g_name"));
			System.out.println("data.get(g_type)==> " + data.get("g_type"));
			System.out.println("data.get(g_desc)==> " + data.get("g_desc"));
			System.out.println("data.get(del)==> " + data.get("del"));
			System.out.println("data.get(user_id)==> " + data.get("user_id"));
			System.out.println("data.get(id)==> " + data.get("id"));

			pstmt.setString(idx++, data.get("g_name"));
			pstmt.setString(idx++, data.get("g_type"));
			pstmt.setString(idx++, data.get("g_desc"));
			pstmt.setString(idx++, del);
			pstmt.setString(idx++, data.get("user_id"));
			// The record id is bound last, sixth, as the update's key.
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
	 * Sums one execution per id; an empty array returns 0, and an exception rethrows after the
	 * earlier deletes have run, so the running count is lost.
	 */
	public int delete(Data data) throws Exception
	{
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try
		{
			pstmt = new JPreparedStatement(con, PvocQuery.getDeleteQuery());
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
	
	public RecordSet getExcel(Condition cond) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocQuery.getExcelQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);

		return rs;
	}
}
