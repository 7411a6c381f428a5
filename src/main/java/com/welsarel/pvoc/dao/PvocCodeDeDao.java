/*
 * Reads and writes detail code rows under a parent id, running PvocCodeDeQuery SQL on a connection
 * supplied by the caller and never closed here. The paged list, count and export combine the
 * Condition's SQL fragment with the parent id. The combo reads ignore their Condition and run
 * without bound parameters. Insert and update bind the same kinds of fields in different orders,
 * so each must follow its own query.
 */
package com.welsarel.pvoc.dao;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.query.PvocCodeDeQuery;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

public class PvocCodeDeDao
{
	private Connection con = null;

	public PvocCodeDeDao(Connection con)
	{
		this.con = con;
	}

	/**
	 * Use the same cond and id with getCount so the totals match the listed rows.
	 */
	public RecordSet getList(int start, int end, Condition cond, String id) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocCodeDeQuery.getSelectQuery(start, end, cond.getSQLString(), id));
		rs.executeQuery(con, null, cond);

		return rs;
	}

	public RecordSet getCount(Condition cond, String id) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocCodeDeQuery.getCountQuery(cond.getSQLString(), id));
		rs.executeQuery(con, null, cond);

		return rs;
	}

	/**
	 * The id becomes the only bound value.
	 */
	public RecordSet getDetail(String vcId) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocCodeDeQuery.getDetailQuery());
		String[] vals = new String[1];
		vals[0] = vcId;

		rs.executeQuery(con, vals);

		return rs;
	}

	/**
	 * The bind order is cate_deid, name, ans_id, del, pid, user id, second, multi. del and second
	 * default to N when empty, while multi is passed as given.
	 */
	public int insert(Data data) throws Exception
	{
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try
		{
			pstmt = new JPreparedStatement(con, PvocCodeDeQuery.getInsertQuery());

			String del = data.get("del");
			if(del.equals("")) del = "N";

			String second = data.get("second");
			if(second.equals("")) second = "N";
			
			int idx = 1;
			pstmt.setString(idx++, data.get("cate_deid"));
			pstmt.setString(idx++, data.get("c_name"));
			pstmt.setString(idx++, data.get("ans_id"));
			pstmt.setString(idx++, del);
			pstmt.setString(idx++, data.get("pid"));
			pstmt.setString(idx++, data.get("user_id"));
			pstmt.setString(idx++, second);
			pstmt.setString(idx++, data.get("multi"));
			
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
	 * The order differs from insert: second comes before user id, multi follows it, the record id
	 * is bound last, and no pid is bound.
	 */
	public int update(Data data) throws Exception
	{
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try
		{
			pstmt = new JPreparedStatement(con, PvocCodeDeQuery.getUpdateQuery());

			int idx = 1;
			String del = data.get("del");
			if(del.equals("")) del = "N";
			
			String second = data.get("second");
			if(second.equals("")) second = "N";
			
			pstmt.setString(idx++, data.get("cate_deid"));
			pstmt.setString(idx++, data.get("c_name"));
			pstmt.setString(idx++, data.get("ans_id"));
			pstmt.setString(idx++, del);
			pstmt.setString(idx++, second);
			pstmt.setString(idx++, data.get("user_id"));
			pstmt.setString(idx++, data.get("multi"));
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
	 * Runs once per id and sums the counts; an empty array gives 0, and a failure rethrows after
	 * the earlier deletes have run.
	 */
	public int delete(Data data) throws Exception
	{
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try
		{
			pstmt = new JPreparedStatement(con, PvocCodeDeQuery.getDeleteQuery());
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
	
	public RecordSet getCombo(Condition cond, String cate_id) throws Exception
	{
		RecordSet rs = null;

		// cate_id goes into the query builder; the statement takes no search condition.
		rs = new RecordSet(PvocCodeDeQuery.getSelectComboQuery(cate_id));
		rs.executeQuery(con);

		return rs;
	}

	/**
	 * cond is unused; the query runs with no bound values.
	 */
	public RecordSet getCombo2(Condition cond) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocCodeDeQuery.getSelectCombo2Query());
		rs.executeQuery(con);

		return rs;
	}
	
	public RecordSet getExcel(Condition cond, String id) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocCodeDeQuery.getExcelQuery(cond.getSQLString(), id));
		rs.executeQuery(con, null, cond);

		return rs;
	}
}
