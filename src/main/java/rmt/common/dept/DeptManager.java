/*
 * Reads department and team lists from the "egene" data source through DBSource and turns each row
 * into a DeptRecord. Each query method builds its SQL, adds a bound filter only when the id
 * argument is non-empty, opens its own connection and maps the rows. Each one then releases its
 * resources through the private close helper in a finally block. The two queries handle SQL
 * failure differently: the department query logs the error and returns the rows read so far, while
 * the team query wraps the error and rethrows it.
 */
package rmt.common.dept;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.lorberen.rdb.DBSource;

public class DeptManager
{

	protected static final Log logger = LogFactory.getLog( DeptManager.class );

	/**
	 * Returns active departments (dpt_used = 1) ordered by name, either all of them for an empty
	 * dept_id or only the one with that id. A null dept_id throws NullPointerException at the
	 * equals check. Only dept_id and dept_name are set, so the team fields keep their "" defaults.
	 */
	public List<DeptRecord> getDeptList(String dept_id)throws Exception
	{
		if(logger.isDebugEnabled())logger.debug("getDeptList() 시작");
		DBSource dbSource = new DBSource();
		String sql = "select a.dpt_id, a.dpt_name"
				+ "\n  from ecf_dept a" + "\n" + " where a.dpt_used = 1"
				+ "\n";
		if(!dept_id.equals(""))
			sql += "   and a.dpt_id = ?" +"\n";
		sql += " order by a.dpt_name";
			
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		
		List<DeptRecord> deptList = new ArrayList<DeptRecord>();
		
		try
		{
			conn = dbSource.getConnection("egene");
			pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			
			if(!dept_id.equals(""))
				pstmt.setString(1, dept_id);
			
			rs = pstmt.executeQuery();
			DeptRecord rc = null;
			// Each row gets a fresh DeptRecord, so the list never holds the same instance twice.
			while (rs.next())
			{
				rc = new DeptRecord();
				rc.setDept_id(rs.getString("dpt_id"));
				rc.setDept_name(rs.getString("dpt_name"));
				deptList.add(rc);
			}
			if(logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getDeptList() 종료");
			}
		}
		catch (java.sql.SQLException e)
		{
			// The SQL error is logged with the statement text and not rethrown, so an empty list
			// can mean either no match or a failed query.
			logger.debug(sql);
			logger.error(e);
		}
		finally
		{
			// Runs on both success and failure; an exception thrown here replaces the normal
			// return.
			close(conn, pstmt, rs);
		}
		
		return deptList;
	}

	
	/**
	 * Returns teams ordered by name, filtered on tm_dept_id when dept_id is non-empty, and
	 * otherwise all teams, since there is no used flag here. Only team_id and team_name are set on
	 * each record.
	 */
	public List<DeptRecord> getTeamListByDeptId(String dept_id)throws Exception
	{
		if(logger.isDebugEnabled())logger.debug("getTeamListByDeptId() 시작");
		
		DBSource dbSource = new DBSource();
		String sql = "select a.tm_id, a.tm_name from ecf_team a" + "\n";
		if(!dept_id.equals(""))
			sql += "\twhere a.tm_dept_id = ?" +"\n";
		
		sql +=" order by a.tm_name";
			
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		
		try
		{
			conn = dbSource.getConnection("egene");
			pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			if(!dept_id.equals(""))
				pstmt.setString(1, dept_id);
			
			rs = pstmt.executeQuery();
			DeptRecord rc = null;
			List<DeptRecord> teamList = new ArrayList<DeptRecord>();
			while (rs.next())
			{
				rc = new DeptRecord();
				rc.setTeam_id(rs.getString("tm_id"));
				rc.setTeam_name(rs.getString("tm_name"));
				teamList.add(rc);
			}
			if(logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getTeamListByDeptId() 종료");
			}
			
			// Returning inside try still runs the finally block, which closes the resources before
			// the caller gets the list.
			return teamList;
		}
		catch (java.sql.SQLException e)
		{
			logger.error(e);
			// Unlike getDeptList, this method lets a SQL failure reach the caller, wrapped in a
			// plain Exception.
			throw new Exception(e);
		}
		finally
		{
			close(conn, pstmt, rs);
		}
		
	}
	
	/**
	 * Closes in the reverse order of opening (result set, statement, connection) and skips nulls,
	 * so it also works when a failure happened before all three were created.
	 */
	private void close(Connection con, PreparedStatement pstmt,
			ResultSet rs) throws Exception
	{

		try
		{
			if (rs != null)
				rs.close();
			if (pstmt != null)
				pstmt.close();
			if (con != null)
				con.close();
		}
		catch (java.sql.SQLException e)
		{
			throw new Exception(e);
		}
	}
}
