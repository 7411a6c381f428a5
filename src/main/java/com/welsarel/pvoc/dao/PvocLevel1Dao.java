/*
 * Reads and writes top-level system records holding a system name and company, running
 * PvocLevel1Query SQL on a connection supplied by the caller and never closed here. List, count,
 * export and combo reads pass the Condition's SQL fragment to the query builder and the Condition
 * to executeQuery; the list is not paged. insert and insert2 share one insert query, and insert2
 * takes its values as arguments instead of a Data map.
 */
package com.welsarel.pvoc.dao;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.query.PvocLevel1Query;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

public class PvocLevel1Dao
{
	private Connection con = null;

	public PvocLevel1Dao(Connection con)
	{
		this.con = con;
	}

	public RecordSet getList(Condition cond) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocLevel1Query.getSelectQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);

		return rs;
	}

	public RecordSet getCount(Condition cond) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocLevel1Query.getCountQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);

		return rs;
	}
	
	/**
	 * Binds sys_nm, company and user id in the insert query's placeholder order.
	 */
	public int insert(Data data) throws Exception
	{
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try
		{
			pstmt = new JPreparedStatement(con, PvocLevel1Query.getInsertQuery());

			int idx = 1;
			pstmt.setString(idx++, data.get("sys_nm"));
			pstmt.setString(idx++, data.get("company"));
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
	 * Only name and company change; the id is bound third as the key, and no user id is written.
	 */
	public int update(Data data) throws Exception
	{
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try
		{
			pstmt = new JPreparedStatement(con, PvocLevel1Query.getUpdateQuery());

			int idx = 1;
			pstmt.setString(idx++, data.get("sys_nm"));
			pstmt.setString(idx++, data.get("company"));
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
			pstmt = new JPreparedStatement(con, PvocLevel1Query.getDeleteQuery());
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

		rs = new RecordSet(PvocLevel1Query.getExcelQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);

		return rs;
	}
	
	/**
	 * Callable without a Data map; userNm fills the sys_nm position and regId the user id position
	 * of the same insert used by insert.
	 */
	public int insert2(String userNm, String email, String company, String dpt, String position, String regId) throws Exception
	{
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try
		{
			pstmt = new JPreparedStatement(con, PvocLevel1Query.getInsertQuery());

			int idx = 1;
			// The insert takes the system name, company and registrant; email, department and
			// position have no column.
			pstmt.setString(idx++, userNm);
			pstmt.setString(idx++, company);
			pstmt.setString(idx++, regId);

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
	 * Combo rows are filtered through the same Condition mechanism as getList.
	 */
	public RecordSet getCombo(Condition cond) throws Exception
	{
		RecordSet rs = null;

		rs = new RecordSet(PvocLevel1Query.getComboQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);

		return rs;
	}
}
