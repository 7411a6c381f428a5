/*
 * Loads code id and name pairs for a level, an optional parent id and an info sequence, and
 * returns them as Code objects. getCodes gets a RecordSet from the inner CodeDAO and walks it. Any
 * failure is logged, so callers get a list that may be empty. The static codes field holds the one
 * shared instance.
 */
package com.welsarel.pvoc.common;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.model.Code;
import com.welsarel.pvoc.query.CodeQuery;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.RecordSet;

public class PvocCodes {
	private static PvocCodes codes = new PvocCodes();
	
	public static PvocCodes getInstance()
	{
		return codes;
	}
	
	public List getCodes(String lev, String infoSeq)
	{
		return getCodes(lev,null,infoSeq);
	}
	
	public List getCodes(String lev, String parentId, String infoSeq)
	{
		RecordSet rs = null;
		List l = new ArrayList();

		try
		{
			CodeDAO dao = new CodeDAO();
			rs = dao.getCodes(lev,parentId,infoSeq);
			while(rs.next())
			{
				Code code = new Code(rs.get("code_id"),rs.get("code_name"));
				l.add(code);
			}
			return l;
		}
		catch(Exception e)
		{
			Log.biz.err(e);
		}

		return l;
	}
	
	class CodeDAO{
		public CodeDAO() {
		}
		
		public RecordSet getCodes(String lev, String parentId, String infoSeq) {
			Connection con = null;
			
			try {
				RecordSet rs = null;
				con = DBUtil.getConnection();
					
				Condition cond = new Condition(false);
				cond.add("lev", lev);
				cond.add("parent_id", parentId);
				
				// "Y" and infoSeq are fixed bind values passed alongside cond, so their positions
				// must match what CodeQuery.getSelectQuery emits.
				String[] vals = { "Y", infoSeq };
				
				rs = new RecordSet(CodeQuery.getSelectQuery(cond.getSQLString()));
				rs.executeQuery(con, vals, cond);
				
				return rs;
			}
			catch (SQLException e) {
				Log.sql.err(e);
			} catch (Exception e) {
				Log.biz.err(e);
			} finally {
				// The connection is closed here, before getCodes iterates the returned RecordSet.
				DBUtil.close(con);
			}
			// On failure an empty RecordSet is returned instead of null.
			return new RecordSet();
		}
	}
}
