/*
 * Queries user accounts and role membership in the "egene" data source. getUserListByTeamId joins
 * users to employees for one team, and isRMTRole counts the user-role links between one user and
 * one role id. Both methods release their resources through the private close helper in finally.
 * Their error handling differs: the list query logs the error and returns the rows it has, while
 * the role check wraps the error and rethrows it. The R00x constants are role code strings, and
 * none of them is referenced within this class.
 */
package rmt.common.user;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.lorberen.rdb.DBSource;

public class UserManager
{
	protected static final Log logger = LogFactory.getLog( UserManager.class );
	public static final String RMT_SYS_MANAGER_CODE = "R001";
	public static final String RMT_ADMIN_CODE = "R002";
	public static final String RMT_DEPT_LEADER_CODE = "R003";
	public static final String RMT_TEAM_LEADER_CODE = "R004";
	public static final String RMT_APPR_LEADER_CODE = "R005";
	public static final String RMT_NORM_MEMBER_CODE = "R006";
	public static final String RMT_EXTRA_MEMBER_CODE = "R007";

	/**
	 * Returns active users (usr_used = '1') whose employee record belongs to team_id, ordered by
	 * employee name. team_id is always bound, and there is no empty-string case here.
	 */
	public List<UserRecord> getUserListByTeamId(String team_id)throws Exception
	{
		if(logger.isDebugEnabled())logger.debug("getUserListByTeamId() 시작");
		DBSource dbSource = new DBSource();
		String sql = " select a.usr_id, b.emp_name"
						+ "\n from ecf_user a, ecf_employee b"
						+ "\n where a.usr_emp_id = b.emp_id"
						+ "\n\tand b.emp_team_id = ?"
						+"\n\tand a.usr_used = '1'"
						+"\norder by b.emp_name";
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<UserRecord> userList = new ArrayList<UserRecord>();
		try
		{
			conn = dbSource.getConnection("egene");
			pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			// The only placeholder is the team id, so the statement always has exactly one
			// parameter.
			pstmt.setString(1, team_id);
			rs = pstmt.executeQuery();
			
			UserRecord rc = null;
			while(rs.next())
			{
				rc = new UserRecord();
				rc.setUser_id(rs.getString("usr_id"));
				rc.setUser_name(rs.getString("emp_name"));
				userList.add(rc);
			}
			if(logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getUserListByTeamId() 종료");
			}
		}
		catch(SQLException se)
		{
			// Each exception raised in the try block, including runtime ones, is logged and
			// swallowed, so the caller gets the rows read so far. Only a failure in close, which
			// runs in finally outside these catches, reaches the caller.
			logger.error(se);
		}
		catch(Exception e)
		{
			logger.error(e);
		}
		finally
		{
			close(conn,pstmt,rs);
		}
		return userList;
	}

	/**
	 * Returns true when at least one ecf_user_role row links user_id to role_id and that role also
	 * exists in ecf_role, through the inner join. For example, one matching link gives cnt 1 and
	 * returns true, and no link gives cnt 0 and returns false.
	 */
	public boolean isRMTRole(String user_id, String role_id)throws Exception
	{
		if(logger.isDebugEnabled())logger.debug("isRMTRole() 시작");
		
		boolean result = false;
		int cnt = 0;
		DBSource dbSource = new DBSource();
		String sql = "select count(uro_rol_id) cnt" + "\n"
					+"  from ecf_user_role a, ecf_role b"+"\n"
					+" where a.uro_rol_id = b.rol_id"+ "\n"
					+"   and a.uro_usr_id = ?" + "\n"
					+"   and uro_rol_id = ?"; 
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		
		try
		{
			conn = dbSource.getConnection("egene");
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, user_id);
			pstmt.setString(2, role_id);
			rs = pstmt.executeQuery();
			// A count without group by yields exactly one row, so this loop runs once; cnt stays 0
			// only if no row comes back.
			while(rs.next())
			{
				cnt = rs.getInt("cnt");
			}
			if(cnt > 0)
				result = true;
			if(logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("isRMTRole() 종료");
			}
		}
		catch(SQLException e)
		{
			logger.error(e);
			// SQL failures are logged and then rethrown wrapped, so a lookup that fails is never
			// reported as false.
			throw new Exception(e);
		}
		finally
		{
			close(conn,pstmt,rs);
		}
		
		return result;
	}
	
	/**
	 * Closes the result set, the statement and the connection in that order, skipping nulls, and
	 * wraps a SQLException in a plain Exception.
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
