/*
 * Fetches open change requests for one user from the "ems" data source. getList runs a single
 * query, maps each row into an EmsRecord and closes JDBC objects through close. Failures are
 * logged and rethrown to the caller.
 */
package rmt.ems;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.lorberen.rdb.DBSource;

public class EmsManager {

	protected final static Log logger = LogFactory
			.getLog(EmsManager.class);

	/**
	 * RFC 요청 정보 가지고 오기
	 * 
	 * @param user_id
	 *            로그인 아이디
	 * @throws Exception
	 */
	public List<EmsRecord> getList(String user_id) throws Exception {
		if (logger.isDebugEnabled())
			logger.debug("getList() 시작");

		// The EMS database is the data source "ems" of slim.cfg: ems.db.driver, .url, .user, .passwd.
		Connection conn = new DBSource().getConnection("ems");

		// The (+) outer join to tms_task keeps changes that have no task. The task status
		// exclusions also carry (+), so they filter tasks without dropping the change. distinct
		// applies to the whole row, so a change with several assignees yields one record per
		// assignee.
		String sql = "select 	distinct(a.infrastructure_change_id) ID, "
				+ "	a.change_type TYPE, "
				+ "	a.change_request_status STATUS, "
				+ "	a.description DSC, "
				+ "	a.cab_manager___change_co_ord__ MANAGER, "
				+ "	a.aschg RESPONSER, "
				+ "	b.assignee ASSIGNER "
				+ " from aradmin.chg_infrastructure_change a, aradmin.tms_task b "
				+ " where a.infrastructure_change_id = b.rootrequestid(+) "
				+ "	and a.change_request_status not in (10, 11) "
				+ "	and b.status(+) <> 6000 and b.status(+) <> 7000 and b.status(+) <> 8000 "
				+ "	and (a.cab_manager_login = ?"
				+ " or a.aslogid = ?"
				+ " or "
				+ "		b.assigned_to = ?) ";

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		List<EmsRecord> list = new ArrayList<EmsRecord>();
		try {
			pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			// The same user_id fills all three placeholders, matching a change where the user is
			// the CAB manager login, the aslogid or the task assignee.
			pstmt.setString(1, user_id);
			pstmt.setString(2, user_id);
			pstmt.setString(3, user_id);
			rs = pstmt.executeQuery();

			EmsRecord rc;
			while (rs.next()) {
				rc = new EmsRecord();
				rc.setId(rs.getString("ID"));
				rc.setType(rs.getString("TYPE"));
				rc.setStatus(rs.getString("STATUS"));
				rc.setDsc(rs.getString("DSC"));
				rc.setManager(rs.getString("MANAGER"));
				rc.setResponser(rs.getString("RESPONSER"));
				rc.setAssigner(rs.getString("ASSIGNER"));
				list.add(rc);
			}

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getList() 종료");
			}

		} catch (SQLException se) {
			logger.error(se);
			throw se;
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			// The connection is opened before try, so it is closed here even when preparing the
			// statement fails.
			close(conn, pstmt, rs);
		}

		return list;
	}

	private void close(Connection con, PreparedStatement pstmt, ResultSet rs)
			throws Exception {
		try {
			if (rs != null) {
				rs.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
			if (con != null) {
				con.close();
			}
		} catch (SQLException e) {
			// The wrapper keeps the SQLException as its cause and carries its message.
			throw new Exception(e.getMessage(), e);
		}
	}
}
