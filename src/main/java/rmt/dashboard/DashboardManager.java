/*
 * Builds and runs Oracle queries for a project dashboard against the "egene" data source.
 * getProjectList lists projects that have tracked or planned time, getSum totals one month's hours
 * and scales them, and hasCount reports whether matching rows exist. Each public method grows its
 * SQL text and a parallel params list together, then binds the list in order. JDBC objects are
 * released through close in a finally block. Query errors are only logged, so the caller gets
 * whatever result was reached, while errors from close propagate.
 */
package rmt.dashboard;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.lorberen.rdb.DBSource;

import rmt.common.DateManager;

public class DashboardManager {

	protected final static Log logger = LogFactory.getLog(DashboardManager.class);

	/**
	 * Type codes for gubun: hasCount compares against SCHEDULE and ACTUAL, while getSum tests the
	 * literal "A" directly.
	 */
	public final static String SCHEDULE = "S";
	public final static String PLAN = "P";
	public final static String ACTUAL = "A";


	/**
	 * 프로젝트 정보 가지고 오기
	 * 
	 * @param pfm_id
	 */
	public List<DashboardRecord> getProjectList(String pfm_id) throws Exception {
		if (logger.isDebugEnabled())
			logger.debug("getProjectList() 시작");

		DBSource dbSource = new DBSource();
		String sql = "";
		List<String> params = new ArrayList<String>();

		// Takes the union of project ids found in ecf_rmt_trk and ecf_rmt_rsp. The (+) outer join
		// keeps projects with no ecf_code row, giving a null status_name. Oracle treats substr
		// position 0 as 1, so start_mm and finish_mm are the first six characters.
		sql = 
		"select t.pfm_id,\n" +
		"       t.pfm_req_title,\n" +
		"       t.pfm_mm,\n" +
		"       t1.cod_name status_name,\n" +
		"       substr(t.pfm_planstart_dttm, 0, 6) start_mm,\n" + 
		"       substr(t.pfm_planfinish_dttm, 0, 6) finish_mm\n" +
		"  From eso_pfm t, ecf_code t1\n" +
		" where t.pfm_status = t1.cod_id(+)\n" +
		"   and pfm_id in (select pfm_id\n" +
		"                    from (select distinct (a.trk_pfm_id) pfm_id\n" +
		"                            from ecf_rmt_trk a, eso_pfm b\n" +
		"                           where a.trk_pfm_id = b.pfm_id\n";

		if (!pfm_id.equals("")) {
			sql = sql +
			"                             and a.trk_pfm_id = ?\n";
			// The same id is added again for the rsp branch, so params holds two entries exactly
			// when a project filter is used.
			params.add(pfm_id);
		}

		sql = sql +
		"                          union\n" +
		"                          select distinct (a.rsp_pfm_id) pfm_id\n" +
		"                            from ecf_rmt_rsp a, eso_pfm b\n" +
		"                           where a.rsp_pfm_id = b.pfm_id\n";
		
		if (!pfm_id.equals("")) {
			sql = sql +
			"                             and a.rsp_pfm_id = ?\n";
			params.add(pfm_id);
		}
		
		sql = sql +
		"\t\t\t\t\t))\n" +
		" order by t.pfm_req_title";

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;

		List<DashboardRecord> list = new ArrayList<DashboardRecord>();
		try {
			conn = dbSource.getConnection("egene");
			pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			// JDBC parameters are 1-based, so element i fills placeholder i + 1; params must be
			// added in the order the ? marks appear.
			for (int i = 0; i < params.size(); i++)
				pstmt.setString(i + 1, params.get(i));
			rs = pstmt.executeQuery();

			DashboardRecord rc;
			while (rs.next()) {
				rc = new DashboardRecord();
				rc.setPfm_id(rs.getString("pfm_id"));
				rc.setPfm_name(rs.getString("pfm_req_title"));
				rc.setMm(rs.getFloat("pfm_mm"));
				rc.setStatus_name(rs.getString("status_name"));
				rc.setStart_mm(rs.getString("start_mm"));
				rc.setFinish_mm(rs.getString("finish_mm"));
				list.add(rc);
			}

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getProjectList() 종료");
			}

		} catch (SQLException se) {
			logger.error(se);
		} catch (Exception e) {
			logger.error(e);
		} finally {
			close(conn, pstmt, rs);
		}

		return list;
	}


	/**
	 * 투입현황/계획 구하기
	 */
	public float getSum(String pfm_id, String s_date, String gubun) throws Exception {
		// Stays 0 if the query fails; getFloat also returns 0 for the NULL that sum gives over no
		// rows.
		float result = 0;

		if (logger.isDebugEnabled())
			logger.debug("getSum() 시작");

		DBSource dbSource = new DBSource();
		String sql = "";
		List<String> params = new ArrayList<String>();
		DateManager dateManager = new DateManager();
		int bizDayCount = 0;
		int bizWeekCount = 0;
		
		// Any gubun other than "A" is read as a plan total from ecf_rmt_rsp; actual hours count
		// only timesheets with ts_appr_yn 'Y'.
		if (gubun.equals("A")) {
			bizDayCount = dateManager.getBizDayCount(s_date, s_date, s_date);
			sql = 
			"select sum(a.trk_sun + a.trk_mon + a.trk_tue + a.trk_wed + a.trk_thr +\n" +
			"           a.trk_fri + a.trk_sat) rt_sum\n" +
			"  from ecf_rmt_trk a, ecf_rmt_ts b\n" +
			" where a.ts_id = b.ts_id\n" +
			"   and b.ts_appr_yn = 'Y'\n";

			if (!pfm_id.equals("")) {
				sql = sql +
				"   and a.trk_pfm_id = ?\n";
				params.add(pfm_id);
			}
			// s_date is compared with the year and month columns concatenated, so it must use
			// their text form.
			sql = sql +
			"   and a.trk_year || a.trk_month = ?";
			params.add(s_date);
		} else {
			bizWeekCount = dateManager.getWeekCntByMonth(s_date, s_date, s_date);
			sql =
			"select sum(a.rsp_dvsn_time) rt_sum\n" +
			"  from ecf_rmt_rsp a\n";

			if (!pfm_id.equals("")) {
				sql = sql +
				" where a.rsp_pfm_id = ?\n" +
				"   and a.rsp_year || a.rsp_month = ?";
				params.add(pfm_id);
				params.add(s_date);
			} else {
				sql = sql +
				" where a.rsp_year || a.rsp_month = ?\n";
				params.add(s_date);
			}
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;

		try {
			conn = dbSource.getConnection("egene");
			pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			for (int i = 0; i < params.size(); i++)
				pstmt.setString(i + 1, params.get(i));
			rs = pstmt.executeQuery();

			while (rs.next()) {
				result = rs.getFloat("rt_sum");
			}

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getSum() 종료");
			}

			// 실적은 영업일수와 8시간으로, 계획은 주 수로 나눈다
			if (gubun.equals("A")) {
				// Example: 320 approved hours over 20 business days gives 320 / 20 / 8 = 2.0, and
				// a plan of 40 over 4 weeks gives 10. A zero count leaves the sum undivided.
				if (result != 0 && bizDayCount != 0) result = result / bizDayCount / 8;
			} else {
				if (result != 0 && bizWeekCount != 0) result = result / bizWeekCount;
			}

		} catch (SQLException se) {
			logger.error(se);
		} catch (Exception e) {
			logger.error(e);
		} finally {
			close(conn, pstmt, rs);
		}
		
		return result;
	}

	/**
	 * 값 존재유무 체크
	 */
	public boolean hasCount(String pfm_id, String s_date, String gubun) throws Exception {
		boolean result = false;

		if (logger.isDebugEnabled())
			logger.debug("hasCount() 시작");

		DBSource dbSource = new DBSource();

		String sql = "";
		List<String> params = new ArrayList<String>();
		// Counts projects whose planned start-to-finish month range contains s_date. The stored
		// dates are parsed as yyyymmdd and compared as yyyymm strings. s_date is bound first
		// because its ? precedes the pfm_id one.
		if (gubun.equals(SCHEDULE)) {
			sql = "select count(*) ret_cnt\n" +
			"  From eso_pfm t\n" + 
			"   where ? between\n" +
			"       to_char(to_date(t.pfm_planstart_dttm, 'yyyymmdd'), 'yyyymm') and\n" +
			"       to_char(to_date(t.pfm_planfinish_dttm, 'yyyymmdd'), 'yyyymm')";
			params.add(s_date);

			if (!pfm_id.equals("")) {
				sql = sql +
				"   and pfm_id = ?\n";
				params.add(pfm_id);
			}
			
		} else if (gubun.equals(ACTUAL)) {
			sql = 
			"select count(*) ret_cnt\n" +
			"  from ecf_rmt_trk a, ecf_rmt_ts b\n" + 
			" where a.ts_id = b.ts_id\n" + 
			"   and b.ts_appr_yn = 'Y'\n";
			
			if (!pfm_id.equals("")) {
				sql = sql +
				"   and a.trk_pfm_id = ?\n";
				params.add(pfm_id);
			}
			sql = sql +
			"   and a.trk_year || a.trk_month = ?";
			params.add(s_date);
		} else {
			// Any other gubun, PLAN included, counts ecf_rmt_rsp rows for the month.
			sql =
			"select count(*) ret_cnt\n" +
			"  from ecf_rmt_rsp a\n";

			if (!pfm_id.equals("")) {
				sql = sql +
				" where a.rsp_pfm_id = ?\n" +
				"   and a.rsp_year || a.rsp_month = ?";
				params.add(pfm_id);
				params.add(s_date);
			} else {
				sql = sql +
				" where a.rsp_year || a.rsp_month = ?\n";
				params.add(s_date);
			}
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;

		try {
			conn = dbSource.getConnection("egene");
			pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			for (int i = 0; i < params.size(); i++)
				pstmt.setString(i + 1, params.get(i));
			rs = pstmt.executeQuery();

			while (rs.next()) {
				// Any positive count yields true.
				result = rs.getFloat("ret_cnt") > 0;
			}

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("hasCount() 종료");
			}

		} catch (SQLException se) {
			logger.error(se);
		} catch (Exception e) {
			logger.error(e);
		} finally {
			close(conn, pstmt, rs);
		}
		return result;
	}


	/**
	 * ResultSet, PreparedStatement, Connection 을 닫는다.
	 */
	private void close(Connection con, PreparedStatement pstmt, ResultSet rs)
	throws Exception {
		// Closes objects in reverse order of opening. The null checks allow a failure partway
		// through the try block, and a SQLException reaches the caller wrapped.
		try {
			if (rs != null)
				rs.close();
			if (pstmt != null)
				pstmt.close();

			if (con != null)
				con.close();
		} catch (SQLException e) {
			throw new Exception(e);
		}
	}
}
