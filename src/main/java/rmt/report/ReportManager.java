/*
 * Runs the read-only SQL queries behind the resource-management reports and turns their rows into
 * ReportRecord lists, float totals or a flag. Each public method builds its SQL text with optional
 * filters, where an empty string means no filter. It binds the values in the same order through a
 * running index k, runs the query on a connection opened for that call, and releases everything
 * through close in a finally block. Planning figures come from ecf_rmt_rsp and are divided by a
 * week count from DateManager. Spending figures add the seven day columns of ecf_rmt_trk for
 * approved timesheets and are divided by a business-day count and by BIZ_LIMIT_COUNT. No state is
 * kept between calls apart from the constants and the logger, and query errors are logged rather
 * than thrown, so callers get an empty list, zero, false or null.
 */
package rmt.report;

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

/**
 * 
 * RMT Report DB Manager Class
 * 
 */
public class ReportManager {
	// Getting Logger
	protected static final Log logger = LogFactory.getLog(ReportManager.class);

	// Define
	/**
	 * code TYPE ID
	 */
	public static final String CATEGOTY_TYPE	= "Z01";	// code table codeType ID
	/**
	 * 부서 FIELD NAME (배정테이블)
	 */
	public static final String COL_DEPT_NAME	= "rsp_dept_id";
	/**
	 * 팀 FIELD NAME (배정테이블)
	 */
	public static final String COL_TEAM_NAME	= "rsp_team_id";
	/**
	 * 활동 FIELD NAME (배정테이블)
	 */
	public static final String RSP_ACT_NAME		= "rsp_act_id";
	/**
	 * 과제 FIELD NAME (배정테이블)
	 */
	public static final String RSP_TASK_NAME	= "rsp_task_id";
	/**
	 * 활동 FIELD NAME (투입테이블)
	 */
	public static final String TRK_ACT_NAME		= "trk_act_id";
	/**
	 * 과제 FIELD NAME (투입테이블)
	 */
	public static final String TRK_TASK_NAME	= "trk_task_id";
	/**
	 * 일별 업무시간 기준 (MAX)
	 */
	public static final int BIZ_LIMIT_COUNT		= 8;

	//------------------------------------------------------------------------------
	// Camp   : getDeptList()
	// Desc   : SELECT 부서목록
	//------------------------------------------------------------------------------
	public List<ReportRecord> getDeptList(String dept_id, String s_month, String e_month) throws Exception {
		// The debug check keeps the message and the SQL dump from being logged unless debug output
		// is enabled; the same guard opens and closes every method.
		if (logger.isDebugEnabled()) {
			logger.debug("getDeptList() 시작");
		}

		// Every call creates its own DBSource and takes a connection from it, and con.close() is
		// called in the finally block, so nothing is held open between calls.
		DBSource	dbSource	= new DBSource();
		// Lists each department and team pair that has planning rows in ecf_rmt_rsp, with names
		// taken from ecf_dept and ecf_team. The group by collapses the many monthly rows of one
		// pair into a single row.
		String		sql			= ""
			+ "select a.rsp_dept_id,\n"
			+ "       b.dpt_name rsp_dept_name,\n"
			+ "       a.rsp_team_id,\n"
			+ "       c.tm_name rsp_team_name\n"
			+ "  from ecf_rmt_rsp a, ecf_dept b, ecf_team c\n"
			+ " where a.rsp_dept_id = b.dpt_id\n"
			+ "   and a.rsp_team_id = c.tm_id\n";

		// An empty dept_id drops the department filter and lists every department. These equals
		// calls run before the try block, so a null dept_id or s_month throws NullPointerException
		// straight to the caller instead of being logged.
		if (!dept_id.equals("")) {
			sql += "   and rsp_dept_id = ?\n";
		}

		// The range joins rsp_year and rsp_month into a yyyymm date and keeps months from s_month
		// to e_month, both ends included. Only s_month decides whether the clause is added; once
		// it is, e_month is bound whatever its value.
		if (!s_month.equals("")) {
			sql += "   and to_date(a.rsp_year||a.rsp_month, 'yyyymm') between to_date(?, 'yyyymm') and to_date(?, 'yyyymm')\n";
		}

		sql		+= ""
			+ " group by a.rsp_dept_id,\n"
			+ "          b.dpt_name,\n"
			+ "          a.rsp_team_id,\n"
			+ "          c.tm_name\n"
			+ " order by rsp_dept_name";

		PreparedStatement	pstmt	= null;
		ResultSet			rs		= null;
		Connection			conn	= null;
	
		List<ReportRecord>	list	= new ArrayList<ReportRecord>();
		
		try {
			// Every method asks for the same named connection and prepares a scroll-insensitive,
			// read-only statement, although only next() is used to walk the rows.
			conn	= dbSource.getConnection("egene");	
			pstmt	= conn.prepareStatement(
						sql,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

			// k numbers the placeholders from 1 in the order they appear in the SQL text. Each
			// bind below uses the same condition as its appended clause, so a skipped filter also
			// skips its bind and the numbers stay aligned. For example, with dept_id empty and
			// s_month set, s_month goes to index 1 and e_month to 2.
			int	k	= 0;

			if (!dept_id.equals("")) {
				pstmt.setString(++k, dept_id);
			}

			if (!s_month.equals("")) {
				pstmt.setString(++k, s_month);
				pstmt.setString(++k, e_month);
			}

			rs	= pstmt.executeQuery();
			// list set
			while (rs.next()) {
				// A new record is made for each row, so the list never holds one instance twice.
				ReportRecord rc	= new ReportRecord();

				rc.setR_dept_id(rs.getString("rsp_dept_id"));
				rc.setR_dept_name(rs.getString("rsp_dept_name"));
				rc.setR_team_id(rs.getString("rsp_team_id"));
				rc.setR_team_name(rs.getString("rsp_team_name"));
	
				list.add(rc);
			}

			// The SQL is written to the debug log only after the query has run without error.
			if (logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getDeptList() 종료");
			}

			// A return inside try still runs the finally block, so the result set, statement and
			// connection are closed before the caller receives the list.
			return	list;

		} catch(SQLException se) {
			// SQL failures are logged, not rethrown. The method then falls through to the last
			// return with whatever rows were added before the failure, which is often none.
			logger.error(se);
		} catch(Exception e) {
			logger.error(e);
		} finally {
			close(conn, pstmt, rs);
		}

		return	list;
	}

	//------------------------------------------------------------------------------
	// Camp   : getSpendingDeptList()
	// Desc   : SELECT 부서목록 (투입시간)
	//------------------------------------------------------------------------------
	public List<ReportRecord> getSpendingDeptList(String dept_id, String s_month, String e_month) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("getSpendingDeptList() 시작");
		}

		DBSource	dbSource	= new DBSource();
		// Lists departments that have at least one approved timesheet (ts_appr_yn 'Y') with
		// tracking rows. distinct removes the repeats that the join to ecf_rmt_trk produces, one
		// per tracking row. The parentheses around b.ts_dept_id do not limit distinct to that
		// column: it applies to the whole selected row.
		String		sql			= ""
			+ "select distinct (b.ts_dept_id), c.dpt_name\n"
			+ "  from ecf_rmt_trk a, ecf_rmt_ts b, ecf_dept c\n"
			+ " where a.ts_id = b.ts_id\n"
			+ "   and b.ts_dept_id = c.dpt_id\n"
			+ "   and b.ts_appr_yn = 'Y'\n";

		if (!dept_id.equals("")) {
			sql += "   and b.ts_dept_id = ?\n";
		}

		if (!s_month.equals("")) {
			// The month range here is read from the timesheet's ts_year and ts_month, not from the
			// tracking rows.
			sql += "   and to_date(b.ts_year||b.ts_month, 'yyyymm') between to_date(?, 'yyyymm') and to_date(?, 'yyyymm')\n";
		}

		sql		+= " order by c.dpt_name";

		PreparedStatement	pstmt	= null;
		ResultSet			rs		= null;
		Connection			conn	= null;
	
		List<ReportRecord>	list	= new ArrayList<ReportRecord>();
		
		try {
			conn	= dbSource.getConnection("egene");	
			pstmt	= conn.prepareStatement(
						sql,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

			int	k	= 0;

			// The bind order follows the clauses above: department first, then the two month
			// bounds.
			if (!dept_id.equals("")) {
				pstmt.setString(++k, dept_id);
			}

			if (!s_month.equals("")) {
				pstmt.setString(++k, s_month);
				pstmt.setString(++k, e_month);
			}

			rs	= pstmt.executeQuery();
			// list set
			while (rs.next()) {
				ReportRecord rc	= new ReportRecord();

				// Only id and name are set here; the team fields of these records are left
				// untouched.
				rc.setR_dept_id(rs.getString("ts_dept_id"));
				rc.setR_dept_name(rs.getString("dpt_name"));
	
				list.add(rc);
			}

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getSpendingDeptList() 종료");
			}

			return	list;

		} catch(SQLException se) {
			logger.error(se);
		} catch(Exception e) {
			logger.error(e);
		} finally {
			close(conn, pstmt, rs);
		}

		return	list;
	}

	//------------------------------------------------------------------------------
	// Camp   : getDeptRowList()
	// Desc   : SELECT 부서 rowspan count 목록
	//------------------------------------------------------------------------------
	public List<ReportRecord> getDeptRowList(String dept_id, String s_month, String e_month) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("getDeptRowList() 시작");
		}

		DBSource	dbSource	= new DBSource();
		// The inner query is the same department and team grouping as getDeptList. The outer query
		// counts how many of those pairs each department has, which is the number of table rows a
		// department cell spans. For example, a department planned under two teams with one row
		// per team for each of three months has six rsp rows, which become two inner rows and
		// row_cnt 2.
		String		sql			= ""
			+ "select rsp_dept_id, rsp_dept_name, count(*) row_cnt\n"
			+ "  from (select a.rsp_dept_id,\n"
			+ "               b.dpt_name rsp_dept_name,\n"
			+ "               a.rsp_team_id,\n"
			+ "               c.tm_name rsp_team_name\n"
			+ "          from ecf_rmt_rsp a, ecf_dept b, ecf_team c\n"
			+ "         where a.rsp_dept_id = b.dpt_id\n"
			+ "           and a.rsp_team_id = c.tm_id\n";

		// The filter and the range sit inside the subquery, so they limit which pairs are counted.
		// An empty dept_id or s_month drops them, as in getDeptList.
		if (!dept_id.equals("")) {
			sql			+= "           and rsp_dept_id = ?\n";
		}

		if (!s_month.equals("")) {
			sql +=		   "           and to_date(a.rsp_year||a.rsp_month, 'yyyymm') between to_date(?, 'yyyymm') and to_date(?, 'yyyymm')\n";
		}

		sql		+= ""
			+ "         group by a.rsp_dept_id, b.dpt_name, a.rsp_team_id, c.tm_name)\n"
			+ " group by rsp_dept_id, rsp_dept_name\n"
			+ " order by rsp_dept_name";

		PreparedStatement	pstmt	= null;
		ResultSet			rs		= null;
		Connection			conn	= null;
	
		List<ReportRecord>	list	= new ArrayList<ReportRecord>();
		
		try {
			conn	= dbSource.getConnection("egene");	
			pstmt	= conn.prepareStatement(
						sql,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

			int	k	= 0;

			if (!dept_id.equals("")) {
				pstmt.setString(++k, dept_id);
			}

			if (!s_month.equals("")) {
				pstmt.setString(++k, s_month);
				pstmt.setString(++k, e_month);
			}

			rs	= pstmt.executeQuery();
			// list set
			while (rs.next()) {
				ReportRecord rc	= new ReportRecord();

				rc.setR_dept_id(rs.getString("rsp_dept_id"));
				rc.setR_dept_name(rs.getString("rsp_dept_name"));
				// count(*) is a whole number, so it is read with getInt.
				rc.setR_row_count(rs.getInt("row_cnt"));
	
				list.add(rc);
			}

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getDeptRowList() 종료");
			}

			return	list;

		} catch(SQLException se) {
			logger.error(se);
		} catch(Exception e) {
			logger.error(e);
		} finally {
			close(conn, pstmt, rs);
		}

		return	list;
	}



	//------------------------------------------------------------------------------
	// Camp   : getPlanningSum()
	// Desc   : SELECT 배정테이블 합계
	//------------------------------------------------------------------------------
	public float getPlanningSum(
		String dept_id, String str_id, String year, String month,
		String col_name, String s_month, String e_month)
		throws Exception {

		if (logger.isDebugEnabled()) {
			logger.debug("getPlanningSum() 시작");
		}

		DBSource	dbSource	= new DBSource();
		// Sums rsp_dvsn_time for one year and month where the column named by col_name equals
		// str_id. col_name is joined into the SQL text rather than bound, so it has to be an
		// ecf_rmt_rsp column such as RSP_ACT_NAME, RSP_TASK_NAME, COL_DEPT_NAME or COL_TEAM_NAME.
		// nvl turns a month with no matching rows into 0 instead of null.
		String		sql			= ""
			+ "select nvl(sum(c.rsp_dvsn_time), 0) f_sum\n"
			+ "  from ecf_rmt_rsp c\n"
			+ " where c." + col_name + " = ?\n"
			+ "   and c.rsp_year = ?\n"
			+ "   and c.rsp_month = ?";
		// The optional department clause is appended last, so its bind also comes last, after
		// str_id, year and month.
		if (!dept_id.equals("")) {
			sql		+= "   and c.rsp_dept_id = ?";
		}

		PreparedStatement	pstmt	= null;
		ResultSet			rs		= null;
		Connection			conn	= null;

		// result starts at 0, and 0 is what the caller gets if the query fails.
		float				result			= 0;
		DateManager			dateManager		= new DateManager();
		int					bizWeekCount	= 0;

		try {
			conn	= dbSource.getConnection("egene");
			pstmt	= conn.prepareStatement(
						sql,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

			int	k	= 0;

			// Statement set
			pstmt.setString(++k, str_id);
			pstmt.setString(++k, year);
			pstmt.setString(++k, month);

			if (!dept_id.equals("")) {
				pstmt.setString(++k, dept_id);
			}

			rs	= pstmt.executeQuery();
			// set value
			while (rs.next()) {
				// An aggregate without group by returns exactly one row, so this loop runs once.
				result	= rs.getFloat("f_sum");
			}

			// DateManager receives the report range and the target month, built as year + month,
			// the same concatenation the SQL ranges use in yyyymm form.
			bizWeekCount	= dateManager.getWeekCntByMonth(s_month, e_month, year + month);

			// Dividing turns the monthly total into a per-week figure: 40 hours over 4 weeks gives
			// 10.0. A zero sum is returned as it is. A zero week count leaves the raw monthly
			// total instead of a float division that would give Infinity.
			if (result != 0 && bizWeekCount != 0) {
				result	/= (float)bizWeekCount;
			}

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getPlanningSum() 종료");
			}

			return	result;

		} catch(SQLException se) {
			logger.error(se);
		} catch(Exception e) {
			logger.error(e);
		} finally {
			close(conn, pstmt, rs);
		}

		return	result;
	}

	//------------------------------------------------------------------------------
	// Camp   : getDeptPlanningSum()
	// Desc   : SELECT 배정테이블 합계 (활동, 부서)
	//------------------------------------------------------------------------------
	public float getDeptPlanningSum(String act_id, String year, String month, String dept_id, String s_month, String e_month) throws Exception {
		if (logger.isDebugEnabled()) {
			// These debug messages use the getPlanningSum text, so log lines from the two methods
			// look the same.
			logger.debug("getPlanningSum() 시작");
		}

		DBSource	dbSource	= new DBSource();
		// Activity and department are fixed filters here. dept_id has no empty-string shortcut and
		// is always bound as the second placeholder.
		String		sql			= ""
			+ "select nvl(sum(c.rsp_dvsn_time), 0) f_sum\n"
			+ "  from ecf_rmt_rsp c\n"
			+ " where c.rsp_act_id = ?\n"
			+ "   and c.rsp_dept_id = ?\n"
			+ "   and c.rsp_year = ?\n"
			+ "   and c.rsp_month = ?";

		PreparedStatement	pstmt	= null;
		ResultSet			rs		= null;
		Connection			conn	= null;

		float				result			= 0;
		DateManager			dateManager		= new DateManager();
		int					bizWeekCount	= 0;

		try {
			conn	= dbSource.getConnection("egene");
			pstmt	= conn.prepareStatement(
						sql,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

			int	k	= 0;

			// Statement set
			pstmt.setString(++k, act_id);
			// The binds follow the where clause: act_id, dept_id, year, month.
			pstmt.setString(++k, dept_id);
			pstmt.setString(++k, year);
			pstmt.setString(++k, month);

			rs	= pstmt.executeQuery();
			// set value
			while (rs.next()) {
				result	= rs.getFloat("f_sum");
			}

			// The same per-week scaling as getPlanningSum is applied.
			bizWeekCount	= dateManager.getWeekCntByMonth(s_month, e_month, year + month);

			if (result != 0 && bizWeekCount != 0) {
				result	/= (float)bizWeekCount;
			}

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getPlanningSum() 종료");
			}

			return	result;

		} catch(SQLException se) {
			logger.error(se);
		} catch(Exception e) {
			logger.error(e);
		} finally {
			close(conn, pstmt, rs);
		}

		return	result;
	}







	//------------------------------------------------------------------------------
	// Camp   : getSpendingSum()
	// Desc   : SELECT 투입테이블 합계
	//------------------------------------------------------------------------------
	public float getSpendingSum(
		String str_id, String year, String month, String s_month, String e_month,
		String dept_id, String col_name)
		throws Exception {

		if (logger.isDebugEnabled()) {
			logger.debug("getSpendingSum() 시작");
		}

		DBSource	dbSource	= new DBSource();
		// Adds the seven day columns of each tracking row and sums them over approved timesheets
		// for one month. Rows are filtered by the ecf_rmt_trk column named in col_name, such as
		// TRK_ACT_NAME or TRK_TASK_NAME. col_name is joined into the text, not bound.
		String		sql			= ""
			+ "select nvl(sum(c.trk_mon + c.trk_tue + c.trk_wed + c.trk_thr + c.trk_fri +\n"
			+ "               c.trk_sat + c.trk_sun),\n"
			+ "           0) f_sum\n"
			+ "  from ecf_rmt_trk c, ecf_rmt_ts d\n"
			+ " where c.ts_id = d.ts_id\n"
			+ "   and d.ts_appr_yn = 'Y'\n"
			+ "   and c." + col_name + " = ?\n";

		// The department clause sits between the col_name test and the year and month tests. The
		// binds below follow the same order: str_id, optional dept_id, year, month.
		if (!dept_id.equals("")) {
			sql		+= "           and d.ts_dept_id = ?\n";
		}

		sql			+= ""
			+ "   and c.trk_year = ?\n"
			+ "   and c.trk_month = ?";

		PreparedStatement	pstmt	= null;
		ResultSet			rs		= null;
		Connection			conn	= null;

		float				result			= 0;
		DateManager			dateManager		= new DateManager();
		int					bizDayCount		= 0;

		try {
			conn	= dbSource.getConnection("egene");
			pstmt	= conn.prepareStatement(
						sql,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

			int	k	= 0;

			// Statement set
			pstmt.setString(++k, str_id);

			if (!dept_id.equals("")) {
				pstmt.setString(++k, dept_id);
			}

			pstmt.setString(++k, year);
			pstmt.setString(++k, month);

			rs	= pstmt.executeQuery();
			// set value
			while (rs.next()) {
				result	= rs.getFloat("f_sum");
			}

			// Spending is divided by the business-day count from DateManager, not by the week
			// count used for planning.
			bizDayCount		= dateManager.getBizDayCount(s_month, e_month, year + month);

			// Hours are divided by business days and then by the 8-hour day in BIZ_LIMIT_COUNT:
			// 320 hours over 20 days gives 320 / 20 / 8 = 2.0.
			if (result != 0 && bizDayCount != 0) {
				result	= result / bizDayCount / BIZ_LIMIT_COUNT;
			}

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getSpendingSum() 종료");
			}

			return	result;

		} catch(SQLException se) {
			logger.error(se);
		} catch(Exception e) {
			logger.error(e);
		} finally {
			close(conn, pstmt, rs);
		}

		return	result;
	}

	//------------------------------------------------------------------------------
	// Camp   : getPlanningTotalSum()
	// Desc   : SELECT 배정테이블 합계와 공수합계
	//------------------------------------------------------------------------------
	public ReportRecord getPlanningTotalSum(String year, String month, String s_month, String e_month, String dept_id) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("getPlanningTotalSum() 시작");
		}

		DBSource	dbSource	= new DBSource();
		// Cross-joins two one-row aggregates: planning_sum from ecf_rmt_rsp and man_sum from
		// ecf_rmt_tr for the same year and month. SQL computes gap as man_sum minus planning_sum.
		String		sql			= ""
			+ "select planning_sum, man_sum, man_sum - planning_sum gap\n"
			+ "  from (select nvl(sum(c.rsp_dvsn_time), 0) planning_sum\n"
			+ "          from ecf_rmt_rsp c\n"
			+ "         where c.rsp_year = ?\n";

		// The department clause goes between the year and month tests in each subquery, which is
		// why the binds run year, dept, month twice.
		if (!dept_id.equals("")) {
			sql		+= "           and c.rsp_dept_id = ?\n";
		}

		sql			+= ""
			+ "           and c.rsp_month = ?) a,\n"
			+ "       (select nvl(sum(c.tr_dvsn_time), 0) man_sum\n"
			+ "          from ecf_rmt_tr c\n"
			+ "         where c.tr_year = ?\n"
			;

		if (!dept_id.equals("")) {
			sql		+= "           and c.tr_dept_id = ?\n";
		}

		sql			+= ""
			+ "           and c.tr_month = ?) b";

		PreparedStatement	pstmt	= null;
		ResultSet			rs		= null;
		Connection			conn	= null;

		// rc stays null until a row is read, so a failure before the loop makes the method return
		// null.
		ReportRecord		rc				= null;
		DateManager			dateManager		= new DateManager();
		int					bizWeekCount	= 0;

		try {
			conn	= dbSource.getConnection("egene");
			pstmt	= conn.prepareStatement(
						sql,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

			int	k	= 0;

			// Statement set
			pstmt.setString(++k, year);

			// With dept_id set, six values are bound: year, dept_id and month for the ecf_rmt_rsp
			// subquery, then the same three for ecf_rmt_tr. With dept_id empty, only four are
			// bound.
			if (!dept_id.equals("")) {
				pstmt.setString(++k, dept_id);
			}

			pstmt.setString(++k, month);
			pstmt.setString(++k, year);

			if (!dept_id.equals("")) {
				pstmt.setString(++k, dept_id);
			}

			pstmt.setString(++k, month);

			rs	= pstmt.executeQuery();
			// set value
			while (rs.next()) {
				rc	= new ReportRecord();
				rc.setR_planning_sum(rs.getFloat("planning_sum"));
				rc.setR_man_sum(rs.getFloat("man_sum"));
				rc.setR_gap(rs.getFloat("gap"));
			}

			// Both sums are divided by this one week count, so they stay comparable after scaling.
			bizWeekCount	= dateManager.getWeekCntByMonth(s_month, e_month, year + month);

			// The cross join of two one-row aggregates always yields exactly one row, so rc is set
			// by the loop above. Each sum is divided by weeks only when it is nonzero. Gap is set
			// from the scaled values; for example, planning 20 and man 30 over 4 weeks become 5.0
			// and 7.5, and gap 2.5.
			if (rc.getR_planning_sum() != 0 && bizWeekCount != 0) {
				rc.setR_planning_sum(rc.getR_planning_sum() / bizWeekCount);
			}

			if (rc.getR_man_sum() != 0 && bizWeekCount != 0) {
				rc.setR_man_sum(rc.getR_man_sum() / bizWeekCount);
			}
			rc.setR_gap(rc.getR_man_sum() - rc.getR_planning_sum());

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getPlanningTotalSum() 종료");
			}

			return	rc;

		} catch(SQLException se) {
			logger.error(se);
		} catch(Exception e) {
			logger.error(e);
		} finally {
			close(conn, pstmt, rs);
		}

		return	rc;
	}

	//------------------------------------------------------------------------------
	// Camp   : getSpendingTotalSum()
	// Desc   : SELECT 투입테이블 합계와 공수합계
	//------------------------------------------------------------------------------
	public ReportRecord getSpendingTotalSum(String year, String month, String s_month, String e_month, String dept_id) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("getSpendingTotalSum() 시작");
		}

		DBSource	dbSource	= new DBSource();
		// Pairs the planning total with the approved spending total for the month. The SQL gap
		// here is planning minus spending, the reverse of getPlanningTotalSum, and it is
		// recomputed below in the same direction after scaling.
		String		sql			= ""
			+ "select planning_sum, spending_sum, planning_sum - spending_sum gap\n"
			+ "  from (select nvl(sum(c.rsp_dvsn_time), 0) planning_sum\n"
			+ "          from ecf_rmt_rsp c\n"
			+ "         where c.rsp_year = ?\n";

		// As in getPlanningTotalSum, a department clause goes between year and month in both
		// subqueries. The second one filters on the timesheet's ts_dept_id.
		if (!dept_id.equals("")) {
			sql		+= "           and c.rsp_dept_id = ?\n";
		}

		sql			+= ""
			+ "           and c.rsp_month = ?) a,\n"
			+ "       (select nvl(sum(c.trk_mon + c.trk_tue + c.trk_wed + c.trk_thr +\n"
			+ "                       c.trk_fri + c.trk_sat + c.trk_sun),\n"
			+ "                   0) spending_sum\n"
			+ "          from ecf_rmt_trk c, ecf_rmt_ts d\n"
			+ "         where c.ts_id = d.ts_id\n"
			+ "  \t\t   and d.ts_appr_yn = 'Y'\n"
			+ "          and c.trk_year = ?\n";

		if (!dept_id.equals("")) {
			sql		+= "           and d.ts_dept_id = ?\n";
		}

		sql			+= ""
			+ "           and c.trk_month = ?) b";

		PreparedStatement	pstmt	= null;
		ResultSet			rs		= null;
		Connection			conn	= null;

		ReportRecord		rc				= null;
		DateManager			dateManager		= new DateManager();
		// Two counts are kept because the planning sum and the spending sum are scaled
		// differently.
		int					bizDayCount		= 0;
		int					bizWeekCount	= 0;

		try {
			conn	= dbSource.getConnection("egene");
			pstmt	= conn.prepareStatement(
						sql,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

			int	k	= 0;

			// Statement set
			pstmt.setString(++k, year);

			// Binds run year, optional dept_id, month for the planning subquery, then year,
			// optional dept_id, month for the spending subquery.
			if (!dept_id.equals("")) {
				pstmt.setString(++k, dept_id);
			}

			pstmt.setString(++k, month);
			pstmt.setString(++k, year);

			if (!dept_id.equals("")) {
				pstmt.setString(++k, dept_id);
			}

			pstmt.setString(++k, month);

			rs	= pstmt.executeQuery();
			// set value
			while (rs.next()) {
				rc	= new ReportRecord();
				rc.setR_planning_sum(rs.getFloat("planning_sum"));
				rc.setR_spending_sum(rs.getFloat("spending_sum"));
				rc.setR_gap(rs.getFloat("gap"));
			}

			bizDayCount		= dateManager.getBizDayCount(s_month, e_month, year + month);
			bizWeekCount	= dateManager.getWeekCntByMonth(s_month, e_month, year + month);

			// Spending hours are divided by business days and by the 8-hour day, while planning is
			// divided by weeks. For example, spending 320 over 20 days gives 320/20/8 = 2.0, and
			// planning 10 over 5 weeks gives 2.0, so gap becomes 0.0. Gap is recomputed from the
			// scaled values here. Each sum is scaled on its own; a zero count leaves that sum raw.
			if (rc.getR_planning_sum() != 0 && bizWeekCount != 0) {
				rc.setR_planning_sum(rc.getR_planning_sum() / bizWeekCount);
			}
			if (rc.getR_spending_sum() != 0 && bizDayCount != 0) {
				rc.setR_spending_sum(rc.getR_spending_sum() / bizDayCount / BIZ_LIMIT_COUNT);
			}
			rc.setR_gap(rc.getR_planning_sum() - rc.getR_spending_sum());

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getSpendingTotalSum() 종료");
			}

			return	rc;

		} catch(SQLException se) {
			logger.error(se);
		} catch(Exception e) {
			logger.error(e);
		} finally {
			close(conn, pstmt, rs);
		}

		return	rc;
	}

	//------------------------------------------------------------------------------
	// Camp   : getPlanningCategoryList()
	// Desc   : SELECT 배정테이블 category 목록
	//------------------------------------------------------------------------------
	public List<ReportRecord> getPlanningCategoryList(String dept_id, String s_month, String e_month) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("getPlanningCategoryList() 시작");
		}

		DBSource	dbSource	= new DBSource();
		// Lists the level-1 codes of type CATEGOTY_TYPE that appear as rsp_act_id in planning
		// rows. The type is joined into the text as a literal, not bound, so the placeholders
		// start with dept_id. cod_order is in the group by because the result is ordered by it.
		String		sql			= ""
			+ "select b.cod_id, b.cod_name\n"
			+ "  from ecf_rmt_rsp a, ecf_code b\n"
			+ " where a.rsp_act_id = b.cod_id\n"
			+ "   and b.cod_cty_id = '" + CATEGOTY_TYPE + "'\n"
			+ "   and b.cod_level = 1\n";

		if (!dept_id.equals("")) {
			sql		+= "   and a.rsp_dept_id = ?\n";
		}

		// This is the same inclusive yyyymm month range as getDeptList, applied to the planning
		// rows.
		if (!s_month.equals("")) {
			sql		+= "   and to_date(a.rsp_year||a.rsp_month, 'yyyymm') between to_date(?, 'yyyymm') and to_date(?, 'yyyymm')\n";
		}

		sql			+= ""
			+ " group by cod_id, cod_name, cod_order\n"
			+ " order by cod_order";

		PreparedStatement	pstmt	= null;
		ResultSet			rs		= null;
		Connection			conn	= null;

		List<ReportRecord>	list	= new ArrayList<ReportRecord>();
		
		try {
			conn	= dbSource.getConnection("egene");	
			pstmt	= conn.prepareStatement(
						sql,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

			int	k	= 0;

			if (!dept_id.equals("")) {
				pstmt.setString(++k, dept_id);
			}

			if (!s_month.equals("")) {
				pstmt.setString(++k, s_month);
				pstmt.setString(++k, e_month);
			}

			rs	= pstmt.executeQuery();
			// list set
			while (rs.next()) {
				ReportRecord rc	= new ReportRecord();

				// Each distinct code becomes one record holding only its id and name, in
				// cod_order.
				rc.setR_code_id(rs.getString("cod_id"));
				rc.setR_code_name(rs.getString("cod_name"));

				list.add(rc);
			}

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getPlanningCategoryList() 종료");
			}

			return	list;
	
		} catch(SQLException se) {
			logger.error(se);
		} catch(Exception e) {
			logger.error(e);
		} finally {
			close(conn, pstmt, rs);
		}

		return	list;
	}

	//------------------------------------------------------------------------------
	// Camp   : getSpendingCategoryList()
	// Desc   : SELECT 투입테이블 category 목록
	//------------------------------------------------------------------------------
	public List<ReportRecord> getSpendingCategoryList(String dept_id, String s_month, String e_month) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("getSpendingCategoryList() 시작");
		}

		DBSource	dbSource	= new DBSource();
		// Builds the same code list from approved tracking rows through trk_act_id. No
		// CATEGOTY_TYPE or level test is applied here, so any code that trk_act_id matches is
		// listed.
		String		sql			= ""
			+ "select b.cod_id, b.cod_name\n"
			+ "  from ecf_rmt_trk a, ecf_code b, ecf_rmt_ts c\n"
			+ " where a.trk_act_id = b.cod_id\n"
			+ "   and a.ts_id = c.ts_id\n"
			+ "   and c.ts_appr_yn = 'Y'\n";

		// The department and the month range both come from the timesheet side of the join, not
		// from the tracking row.
		if (!dept_id.equals("")) {
			sql		+= "   and ts_dept_id = ?\n";
		}

		if (!s_month.equals("")) {
			sql		+= "   and to_date(c.ts_year||c.ts_month, 'yyyymm') between to_date(?, 'yyyymm') and to_date(?, 'yyyymm')\n";
		}

		sql			+= ""
			+ " group by cod_id, cod_name, cod_order\n"
			+ " order by cod_order";

		PreparedStatement	pstmt	= null;
		ResultSet			rs		= null;
		Connection			conn	= null;

		List<ReportRecord>	list	= new ArrayList<ReportRecord>();
		
		try {
			conn	= dbSource.getConnection("egene");	
			pstmt	= conn.prepareStatement(
						sql,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

			int	k	= 0;

			if (!dept_id.equals("")) {
				pstmt.setString(++k, dept_id);
			}

			if (!s_month.equals("")) {
				pstmt.setString(++k, s_month);
				pstmt.setString(++k, e_month);
			}

			rs	= pstmt.executeQuery();
			// list set
			while (rs.next()) {
				ReportRecord rc	= new ReportRecord();

				rc.setR_code_id(rs.getString("cod_id"));
				rc.setR_code_name(rs.getString("cod_name"));

				list.add(rc);
			}

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getSpendingCategoryList() 종료");
			}

			return	list;

		} catch(SQLException se) {
			logger.error(se);
		} catch(Exception e) {
			logger.error(e);
		} finally {
			close(conn, pstmt, rs);
		}

		return	list;
	}






	//------------------------------------------------------------------------------
	// Camp   : getProjectList()
	// Desc   : SELECT 프로젝트 목록
	//------------------------------------------------------------------------------
	public List<ReportRecord> getProjectList(String dept_id, String act_id) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("getProjectList() 시작");
		}

		DBSource	dbSource	= new DBSource();
		// Subquery b pairs codes whose parent cod_pid is act_id with the eso_pfm projects whose
		// pfm_cla_cd matches the code's cod_shlbl. A planning row is kept when both its task and
		// its project match a pair. The group by folds repeated months into one row per activity,
		// task and project, ordered by project id.
		String		sql			= ""
			+ "select a.rsp_act_id, a.rsp_task_id, a.rsp_pfm_id, b.pfm_req_title\n"
			+ "  from ecf_rmt_rsp a,\n"
			+ "       (select t.cod_id, t1.pfm_id, t1.pfm_req_title\n"
			+ "          from ecf_code t, eso_pfm t1\n"
			+ "         where t.cod_shlbl = t1.pfm_cla_cd\n"
			+ "           and t.cod_pid = ?) b\n"
			+ " where a.rsp_task_id = b.cod_id\n"
			+ "   and a.rsp_pfm_id = b.pfm_id\n";

		if (!dept_id.equals("")) {
			sql		+= "   and a.rsp_dept_id = ?\n";
		}

		sql			+= ""
			+ " group by a.rsp_act_id, a.rsp_task_id, a.rsp_pfm_id, b.pfm_req_title\n"
			+ "order by a.rsp_pfm_id";

		PreparedStatement	pstmt	= null;
		ResultSet			rs		= null;
		Connection			conn	= null;

		List<ReportRecord>	list	= new ArrayList<ReportRecord>();
		
		try {
			conn	= dbSource.getConnection("egene");	
			pstmt	= conn.prepareStatement(
						sql,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

			int	k	= 0;

			// act_id is always the first placeholder because the subquery comes first in the text,
			// and it has no empty-string shortcut.
			pstmt.setString(++k, act_id);

			if (!dept_id.equals("")) {
				pstmt.setString(++k, dept_id);
			}

			rs	= pstmt.executeQuery();
			// list set
			while (rs.next()) {
				ReportRecord rc	= new ReportRecord();

				rc.setR_act_id(rs.getString("rsp_act_id"));
				rc.setR_task_id(rs.getString("rsp_task_id"));
				rc.setR_pfm_id(rs.getString("rsp_pfm_id"));
				rc.setR_pfm_name(rs.getString("pfm_req_title"));

				list.add(rc);
			}

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getProjectList() 종료");
			}

			return	list;

		} catch(SQLException se) {
			logger.error(se);
		} catch(Exception e) {
			logger.error(e);
		} finally {
			close(conn, pstmt, rs);
		}

		return	list;
	}

	//------------------------------------------------------------------------------
	// Camp   : getProjectSum()
	// Desc   : SELECT 프로젝트 합계
	//------------------------------------------------------------------------------
	public float getProjectSum(String dept_id, String act_id, String pfm_id, String year, String month) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("getProjectSum() 시작");
		}

		DBSource	dbSource	= new DBSource();
		// Sums planned hours over the same task and project pairing as getProjectList, then
		// narrows the rows by whichever of dept_id, act_id, pfm_id, year and month are non-empty.
		// An empty year or month drops that filter, so the sum can then cover several months.
		String		sql			= ""
			+ "select nvl(sum(a.rsp_dvsn_time), 0) f_sum\n"
			+ "  from ecf_rmt_rsp a,\n"
			+ "       (select t.cod_id, t1.pfm_id, t1.pfm_req_title\n"
			+ "          from ecf_code t, eso_pfm t1\n"
			+ "         where t.cod_shlbl = t1.pfm_cla_cd\n"
			+ "           and t.cod_pid = ?) b\n"
			+ " where a.rsp_task_id = b.cod_id\n"
			+ "   and a.rsp_pfm_id = b.pfm_id\n";

		if (!dept_id.equals("")) {
			sql		+= "   and a.rsp_dept_id = ?\n";
		}

		if (!act_id.equals("")) {
			sql		+= "   and a.rsp_act_id = ?\n";
		}

		if (!pfm_id.equals("")) {
			sql		+= "   and a.rsp_pfm_id = ?\n";
		}

		if (!year.equals("")) {
			sql		+= "   and a.rsp_year = ?\n";
		}

		if (!month.equals("")) {
			sql		+= "   and a.rsp_month = ?\n";
		}

		PreparedStatement	pstmt	= null;
		ResultSet			rs		= null;
		Connection			conn	= null;

		float				result			= 0;
		DateManager			dateManager		= new DateManager();
		int					bizWeekCount	= 0;

		try {
			conn	= dbSource.getConnection("egene");	
			pstmt	= conn.prepareStatement(
						sql,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

			int	k	= 0;

			// A non-empty act_id is bound twice: first to cod_pid in the subquery, then to
			// rsp_act_id in the optional clause. The binds after it must keep the clause order:
			// dept, act, pfm, year, month.
			pstmt.setString(++k, act_id);

			if (!dept_id.equals("")) {
				pstmt.setString(++k, dept_id);
			}

			if (!act_id.equals("")) {
				pstmt.setString(++k, act_id);
			}

			if (!pfm_id.equals("")) {
				pstmt.setString(++k, pfm_id);
			}

			if (!year.equals("")) {
				pstmt.setString(++k, year);
			}

			if (!month.equals("")) {
				pstmt.setString(++k, month);
			}

			rs	= pstmt.executeQuery();
			// set value
			while (rs.next()) {
				result	= rs.getFloat("f_sum");
			}

			// The week count is taken for the single month year + month, passed as range start,
			// range end and target alike.
			String yyyymm	= year + month;
			bizWeekCount	= dateManager.getWeekCntByMonth(yyyymm, yyyymm, yyyymm);

			// A monthly total of 30 over 5 weeks gives 6.0. A zero total or a zero week count is
			// left unscaled.
			if (result != 0 && bizWeekCount != 0) {
				result	/= (float)bizWeekCount;
			}

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getProjectSum() 종료");
			}

			return	result;

		} catch(SQLException se) {
			logger.error(se);
		} catch(Exception e) {
			logger.error(e);
		} finally {
			close(conn, pstmt, rs);
		}

		return	result;
	}



	//------------------------------------------------------------------------------
	// Camp   : getTsProjectList()
	// Desc   : SELECT 투입테이블 프로젝트 목록
	//------------------------------------------------------------------------------
	public List<ReportRecord> getTsProjectList(String dept_id, String act_id) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("getTsProjectList() 시작");
		}

		DBSource	dbSource	= new DBSource();
		// Works like getProjectList on the spending side: the same code and project pairing is
		// matched against trk_task_id and trk_pfm_id. The timesheet c is joined for its
		// department. There is no ts_appr_yn test, so projects from unapproved timesheets are
		// listed too.
		String		sql			= ""
			+ "select a.trk_act_id, a.trk_task_id, a.trk_pfm_id, b.pfm_req_title\n"
			+ "  from ecf_rmt_trk a, ecf_rmt_ts c,\n"
			+ "       (select t.cod_id, t1.pfm_id, t1.pfm_req_title\n"
			+ "          from ecf_code t, eso_pfm t1\n"
			+ "         where t.cod_shlbl = t1.pfm_cla_cd\n"
			+ "           and t.cod_pid = ?) b\n"
			+ " where a.trk_task_id = b.cod_id\n"
			+ "   and a.ts_id = c.ts_id\n"
			+ "   and a.trk_pfm_id = b.pfm_id\n";

		if (!dept_id.equals("")) {
			sql		+= "   and c.ts_dept_id = ?\n";
		}

		sql			+= ""
			+ " group by a.trk_act_id, a.trk_task_id, a.trk_pfm_id, b.pfm_req_title\n"
			+ "order by a.trk_pfm_id";

		PreparedStatement	pstmt	= null;
		ResultSet			rs		= null;
		Connection			conn	= null;

		List<ReportRecord>	list	= new ArrayList<ReportRecord>();
		
		try {
			conn	= dbSource.getConnection("egene");	
			pstmt	= conn.prepareStatement(
						sql,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

			int	k	= 0;

			// act_id fills the subquery's cod_pid placeholder, which always comes first.
			pstmt.setString(++k, act_id);

			if (!dept_id.equals("")) {
				pstmt.setString(++k, dept_id);
			}

			rs	= pstmt.executeQuery();
			// list set
			while (rs.next()) {
				ReportRecord rc	= new ReportRecord();

				rc.setR_act_id(rs.getString("trk_act_id"));
				rc.setR_task_id(rs.getString("trk_task_id"));
				rc.setR_pfm_id(rs.getString("trk_pfm_id"));
				rc.setR_pfm_name(rs.getString("pfm_req_title"));

				list.add(rc);
			}
	
			if (logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getTsProjectList() 종료");
			}

			return	list;

		} catch(SQLException se) {
			logger.error(se);
		} catch(Exception e) {
			logger.error(e);
		} finally {
			close(conn, pstmt, rs);
		}

		return	list;
	}

	//------------------------------------------------------------------------------
	// Camp   : getTsProjectSum()
	// Desc   : SELECT 투입테이블 프로젝트 합계
	//------------------------------------------------------------------------------
	public float getTsProjectSum(String dept_id, String act_id, String pfm_id, String year, String month) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("getTsProjectSum() 시작");
		}

		DBSource	dbSource	= new DBSource();
		// Adds the seven day columns over approved tracking rows for the same pairing. The
		// non-empty filters narrow the rows in the order dept, act, pfm, year, month.
		String		sql			= ""
			+ "select nvl(sum(a.trk_mon + a.trk_tue + a.trk_wed + a.trk_thr + a.trk_fri +\n"
			+ "               a.trk_sat + a.trk_sun),\n"
			+ "           0) f_sum\n"
			+ "  from ecf_rmt_trk a, ecf_rmt_ts c,\n"
			+ "       (select t.cod_id, t1.pfm_id, t1.pfm_req_title\n"
			+ "          from ecf_code t, eso_pfm t1\n"
			+ "         where t.cod_shlbl = t1.pfm_cla_cd\n"
			+ "           and t.cod_pid = ?) b\n"
			+ " where a.trk_task_id = b.cod_id\n"
			+ "   and a.ts_id = c.ts_id\n"
			+ "   and c.ts_appr_yn = 'Y'\n"
			+ "   and a.trk_pfm_id = b.pfm_id\n";

		if (!dept_id.equals("")) {
			sql		+= "   and c.ts_dept_id = ?\n";
		}

		if (!act_id.equals("")) {
			sql		+= "   and a.trk_act_id = ?\n";
		}

		if (!pfm_id.equals("")) {
			sql		+= "   and a.trk_pfm_id = ?\n";
		}

		if (!year.equals("")) {
			sql		+= "   and a.trk_year = ?\n";
		}

		if (!month.equals("")) {
			sql		+= "   and a.trk_month = ?\n";
		}

		PreparedStatement	pstmt	= null;
		ResultSet			rs		= null;
		Connection			conn	= null;

		float				result			= 0;
		DateManager			dateManager		= new DateManager();
		int					bizDayCount		= 0;

		try {
			conn	= dbSource.getConnection("egene");	
			pstmt	= conn.prepareStatement(
						sql,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

			int	k	= 0;

			// As in getProjectSum, a non-empty act_id is bound twice: first to cod_pid, then to
			// trk_act_id.
			pstmt.setString(++k, act_id);

			if (!dept_id.equals("")) {
				pstmt.setString(++k, dept_id);
			}

			if (!act_id.equals("")) {
				pstmt.setString(++k, act_id);
			}

			if (!pfm_id.equals("")) {
				pstmt.setString(++k, pfm_id);
			}

			if (!year.equals("")) {
				pstmt.setString(++k, year);
			}

			if (!month.equals("")) {
				pstmt.setString(++k, month);
			}

			rs	= pstmt.executeQuery();
			// set value
			while (rs.next()) {
				result	= rs.getFloat("f_sum");
			}

			// Business days are counted for the single month year + month, passed as range start,
			// end and target.
			String yyyymm	= year + month;
			bizDayCount		= dateManager.getBizDayCount(yyyymm, yyyymm, yyyymm);

			// Hours are divided by business days and then by the 8-hour day: 80 hours over 20 days
			// gives 80 / 20 / 8 = 0.5.
			if (result != 0 && bizDayCount != 0) {
				result	= result / bizDayCount / BIZ_LIMIT_COUNT;
			}

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getTsProjectSum() 종료");
			}

			return	result;

		} catch(SQLException se) {
			logger.error(se);
		} catch(Exception e) {
			logger.error(e);
		} finally {
			close(conn, pstmt, rs);
		}

		return	result;
	}



	//------------------------------------------------------------------------------
	// Camp   : usedProject()
	// Desc   : SELECT 프로젝트 사용여부
	//------------------------------------------------------------------------------
	public boolean usedProject(String pfm_id, String used) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("usedProject() 시작");
		}

		boolean		result	= false;
		
		DBSource	dbSource	= new DBSource();
		// Counts eso_pfm rows with this pfm_id and pfm_used value. used is compared exactly as
		// given, so the caller picks which flag value to test.
		String		sql			= ""
			+ "select count(pfm_id) cnt\n"
			+ "  from eso_pfm\n"
			+ " where pfm_id = ?\n"
			+ "   and pfm_used = ?";

		PreparedStatement	pstmt	= null;
		ResultSet			rs		= null;
		Connection			conn	= null;

		try {
			conn	= dbSource.getConnection("egene");	
			pstmt	= conn.prepareStatement(
						sql,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

			int	k	= 0;

			pstmt.setString(++k, pfm_id);
			pstmt.setString(++k, used);

			rs	= pstmt.executeQuery();
			// set value
			while (rs.next()) {
				// count without group by returns one row, so result is true exactly when at least
				// one row matches. On a query failure it stays false.
				result	= (rs.getInt("cnt") > 0);
			}

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("usedProject() 종료");
			}

			return	result;

		} catch(SQLException se) {
			logger.error(se);
		} catch(Exception e) {
			logger.error(e);
		} finally {
			close(conn, pstmt, rs);
		}

		return	result;
	}

	/**
	 * Exception 처리 close()
	 * 
	 * @param con Connection
	 * @param pstmt PreparedStatement
	 * @param rs ResultSet
	 * @throws Exception
	 */
	private void close(
		Connection con,
		PreparedStatement pstmt,
		ResultSet rs)
		throws Exception {
		// Closes in reverse order of opening: result set, then statement, then connection. Nulls
		// are skipped, which covers a failure before any of them was created. A SQLException while
		// closing is wrapped in a plain Exception. Because close runs in each method's finally
		// block, that exception reaches the caller even after a successful query and takes the
		// place of its return value.
		try {
			if (rs != null) 	rs.close();
			if (pstmt != null)	pstmt.close();
			if (con != null)	con.close();
		} catch (SQLException e) {
			throw new Exception(e);
		}
	}
}
