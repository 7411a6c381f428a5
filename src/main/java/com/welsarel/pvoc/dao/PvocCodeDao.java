/*
 * Reads and writes code records tied to a category, running SQL from PvocCodeQuery on a connection
 * supplied by the caller and never closed here. List, count and export feed the Condition's SQL
 * fragment to the query builder and the Condition itself to executeQuery, so both must come from
 * the same object. Writes bind form fields by position, and delete runs once per selected id.
 */
package com.welsarel.pvoc.dao;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.query.PvocCodeQuery;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

public class PvocCodeDao
{
	private Connection con = null;

	public PvocCodeDao(Connection con)
	{
		this.con = con;
	}

	/**
	 * Pass the same cond to getCount to get the total for the rows this page is drawn from.
	 */
	public RecordSet getList(int start, int end, Condition cond) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocCodeQuery.getSelectQuery(start, end, cond.getSQLString()));
		rs.executeQuery(con, null, cond);

		return rs;
	}

	public RecordSet getCount(Condition cond) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocCodeQuery.getCountQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);

		return rs;
	}

	/**
	 * The id is the only bound value of the detail query.
	 */
	public RecordSet getDetail(String vcId) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocCodeQuery.getDetailQuery());
		String[] vals = new String[1];
		vals[0] = vcId;

		rs.executeQuery(con, vals);

		return rs;
	}

	/**
	 * Binds name, description, cate_id, delete flag and user id in the insert query's placeholder
	 * order; an empty del becomes N.
	 */
	public int insert(Data data) throws Exception
	{
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try
		{
			pstmt = new JPreparedStatement(con, PvocCodeQuery.getInsertQuery());

			String del = data.get("del");
			if(del.equals("")) del = "N";
			
			int idx = 1;
			pstmt.setString(idx++, data.get("c_name"));
			pstmt.setString(idx++, data.get("c_desc"));
			pstmt.setString(idx++, data.get("cate_id"));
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

	/**
	 * Binds the same five fields as insert, with the record id bound sixth as the last value, so
	 * the update's placeholders must end with the key.
	 */
	public int update(Data data) throws Exception
	{
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try
		{
			pstmt = new JPreparedStatement(con, PvocCodeQuery.getUpdateQuery());

			int idx = 1;
			String del = data.get("del");
			if(del.equals("")) del = "N";
			
			pstmt.setString(idx++, data.get("c_name"));
			pstmt.setString(idx++, data.get("c_desc"));
			pstmt.setString(idx++, data.get("cate_id"));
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
	 * One execution per id, with the counts summed; an empty id array returns 0, and a failure
	 * stops the loop after the earlier deletes have run.
	 */
	public int delete(Data data) throws Exception
	{
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try
		{
			pstmt = new JPreparedStatement(con, PvocCodeQuery.getDeleteQuery());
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

	/**
	 * The combo query takes no SQL fragment, yet cond is still passed to executeQuery.
	 */
	public RecordSet getCombo(Condition cond) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocCodeQuery.getSelectComboQuery());
		rs.executeQuery(con, null, cond);

		return rs;
	}
	
	public RecordSet getExcel(Condition cond) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocCodeQuery.getExcelQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);

		return rs;
	}
}
