/*
 * Reads a board's code rows from the database and turns them into Code objects of code_id and
 * code_name, through one shared instance. The public getCodes methods run the inner DAO's query
 * and copy each row into a list. The query binds "Y" and info_seq ahead of the lev and parent_id
 * conditions.
 */
package com.welsarel.bbs.common;

import com.welsarel.bbs.model.Code;
import com.welsarel.bbs.query.CodeQuery;
import com.welsarel.bbs.util.DBUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.RecordSet;

/**
 * 게시물 코드 정보 
 * 
 *
 */
public class BbsCodes 
{
	private static BbsCodes codes = new BbsCodes();

	public static BbsCodes getInstance()
	{
		return codes;
	}

	/**
	 * 게시물 코드 목록 구하기
	 * @param lev
	 * @param info_seq
	 * @return
	 */
	public List getCodes(String lev, String info_seq)
	{
		// Passes no parent_id, so only lev and info_seq reach the query.
		return this.getCodes(lev, null, info_seq);
	}

	/**
	 * 게시물 코드 목록 구하기
	 * @param lev
	 * @param parent_id
	 * @param info_seq
	 * @return
	 */
	public List getCodes(String lev, String parent_id, String info_seq)
	{		
		RecordSet rs = null;
		List l = new ArrayList();
	
		// Any failure is logged and the list gathered so far is returned. Callers get an empty or
		// partial list instead of an exception.
		try 
		{
			CodeDAO dao = new CodeDAO();
			rs = dao.getCodes(lev, parent_id, info_seq);
			while(rs.next())
			{
				Code code = new Code(rs.get("code_id"), rs.get("code_name"));
				l.add(code);
			}
			return l;
		}
		catch (Exception e) 
		{
			Log.biz.err(e);
		}
		return l;
	}

	class CodeDAO
	{
		/**
		 * Each call opens its own connection from DBUtil and closes it in finally.
		 */
		public RecordSet getCodes(String lev, String parent_id, String info_seq)
		{
			Connection con = null;
			try 
			{
				RecordSet rs = null;

				con = DBUtil.getConnection();
				Condition cond = new Condition(false);
				cond.add("lev", lev);
				cond.add("parent_id", parent_id);
				
				rs = new RecordSet(CodeQuery.getSelectQuery(cond.getSQLString()));
				// The fixed values "Y" and info_seq fill the query's leading placeholders, and the
				// condition supplies the values after them.
				rs.executeQuery(con, new String[] { "Y", info_seq }, cond);
				return rs;
			}
			catch (SQLException e) 
			{
				Log.sql.err(e);
			}
			catch (Exception e) 
			{
				Log.biz.err(e);
			}
			finally
			{
				DBUtil.close(con);
			}
			// Reached only after a logged failure; an empty RecordSet lets the caller's while loop
			// read no rows.
			return new RecordSet();
		}
	
	}

	

	

}
