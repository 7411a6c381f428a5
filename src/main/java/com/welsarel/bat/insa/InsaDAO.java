/*
 * Replaces the rows of one target table with the result of a source query. sync runs the select on
 * src_con and then the delete and the row-by-row inserts on con, binding values by position.
 * Committing and rolling back are left to the caller.
 */
package com.welsarel.bat.insa;

import java.sql.Connection;

import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class InsaDAO 
{
	Connection src_con;
	/**
	 * Target connection; all deletes and inserts run on it.
	 */
	Connection con;
	//-----------------------------------------------------------------------------
	protected InsaDAO(Connection src_con, Connection tgt_con)  throws Exception
	{
		this.src_con = src_con;
		this.con = tgt_con;
	}
	//-----------------------------------------------------------------------------
	protected int sync(String src, String tgt, String del)  throws Exception
	{
		int cnt = 0;
		RecordSet rs = null;
		try
		{
			// The delete runs after the source query, so an error result from the source leaves
			// the target table as it was.
			Result r = getSources(src);
			if(r.isError)
				return cnt; 
			deletes(del);
			rs = r.getRecordSet();
			cnt = inserts(tgt, rs);
		}
		finally
		{
			// rs remains null when sync returns early on a source error.
			try{ if(rs!=null) rs.close();}catch(Exception e){}
		}
		return cnt;
	}
	protected Result getSources(String sql)
	{
		Result result = null;
		DbMgr db = new DbMgr();
		result = db.queryWrapper(src_con, sql);
		return result;
	}
	protected int deletes(String sql)  throws Exception
	{
		int count = 0;
		JPreparedStatement pstmt = new JPreparedStatement(con, sql);
		try {
		// The deleted-row count is returned, but sync ignores it.
		count = pstmt.executeUpdate();
		} finally {
			try { pstmt.close(); } catch ( Exception ig ) {}
		}
		return count;
	}
	protected int inserts(String sql, RecordSet rs)  throws Exception
	{
		int count = 0;
		JPreparedStatement pstmt = new JPreparedStatement(con, sql);
		// Logging is turned off for the per-row insert statement, which can run once for every
		// source row.
		pstmt.setLogging(false);
		try {

		for(int i = 0; rs.next(); i++)
			{
				// Each source column j+1 is bound as a string to placeholder j+1, so the select
				// and insert must match in order and count.
				int ccnt = rs.getColumnCount();
				for(int j=0; j<ccnt; j++)
				{
					pstmt.setString(j+1, rs.get(j+1));
				}
				count += pstmt.executeUpdate();

				// Progress output: at row 2000 it prints a new line "[2]", and it prints a dot
				// every 10 rows.
				if(i%1000 == 0)
					System.out.print("\n["+(i/1000)+"]");
				if(i%10 == 0)
					System.out.print(".");
			}
		System.out.println();
		} finally {
			try { pstmt.close(); } catch ( Exception ig ) {}
		}
		return count;
	}
	
	protected int execute(String sql)  throws Exception
	{
		int count = 0;
		JPreparedStatement pstmt = new JPreparedStatement(con, sql);
		// Unlike inserts, this statement logs; it runs one update on the target and returns its
		// row count.
		pstmt.setLogging(true);
		try {
		count = pstmt.executeUpdate();
		} finally {
			try { pstmt.close(); } catch ( Exception ig ) {}
		}
		return count;
	}
}
