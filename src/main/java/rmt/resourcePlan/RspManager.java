/*
 * Stores and reads weekly resource-plan rows in table ecf_rmt_rsp over JDBC. A plan is a group of
 * rows that share one rsp_group_id, with one row per week, and each row carries the week's details
 * and a float value in rsp_dvsn_time. insertData creates one group per submitted dept_id entry,
 * with one row for each week that DateManager yields between sdt and edt. updateData deletes a
 * group and inserts its rows again under a new group id, and deleteData removes whole groups. The
 * read methods list the groups that touch a date range, return one group's weekly rows with or
 * without joined names, and count a group's rows per month. Each public method opens its own
 * connection and releases it through the shared close helpers in finally, and the three writing
 * methods turn auto-commit off so their statements commit or roll back together.
 */
package rmt.resourcePlan;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.lorberen.rdb.DBSource;

import rmt.common.DateManager;
import rmt.common.DateRecord;
import rmt.common.UUID;
import rmt.common.UtilString;

/**
 * Has no instance fields: each call builds its own SQL text and gets its own connection, so
 * nothing carries over from one call to the next.
 */
public class RspManager {
    protected static final Log logger = LogFactory.getLog(RspManager.class);

    /**
     * Inserts one group per index j of the dept_id array, with one row for each week in the
     * sdt..edt date list. The act_id, task_id, task_name and pfm_id arrays must be at least as
     * long as dept_id, and m_no must hold dept_ids.length times the week count. Returns true once
     * the commit succeeds. On a SQLException it rolls back and returns false; any other exception
     * is rolled back, logged and followed by a new bare Exception, so the original detail appears
     * only in the log.
     */
    public boolean insertData(final HttpServletRequest request) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("insertData() 시작");
        }

        boolean result = false;
        DBSource dbSource = new DBSource();
        StringBuilder sql = new StringBuilder();
        sql.append("insert into ecf_rmt_rsp\n");
        sql.append("  (rsp_id,\n");
        sql.append("   rsp_group_id,\n");
        sql.append("\trsp_dept_id,\n");
        sql.append("   rsp_team_id,\n");
        sql.append("   rsp_act_id,\n");
        sql.append("   rsp_task_id,\n");
        sql.append("   rsp_task_name,\n");
        sql.append("   rsp_pfm_id,\n");
        sql.append("\trsp_begin_date,\n");
        sql.append("\trsp_end_date,\n");
        sql.append("   rsp_year,\n");
        sql.append("   rsp_month,\n");
        sql.append("   rsp_week,\n");
        sql.append("   rsp_bday,\n");
        sql.append("   rsp_eday,\n");
        sql.append("   rsp_dvsn_time)\n");
        sql.append("values\n");
        // rsp_id comes from the rsp_seq sequence; the fifteen placeholders are bound by position
        // 1..15 below, so their order must match the column list above.
        sql.append("  (rsp_seq.nextval, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        PreparedStatement pstmt = null;
        Connection conn = null;

        try {
            conn = dbSource.getConnection("egene");
            pstmt = conn.prepareStatement(sql.toString());

            String sdt = UtilString.empty(request.getParameter("sdt"));
            String edt = UtilString.empty(request.getParameter("edt"));

            DateManager du = new DateManager();
            // The ascending week list sets both how many rows each group gets and the stride used
            // to walk through m_no.
            List<DateRecord> list = du.getDateList(sdt, edt, "asc");

            RspManager rm = new RspManager();

            String[] dept_ids = request.getParameterValues("dept_id");
            String[] team_ids = request.getParameterValues("team_id");
            String[] act_ids = request.getParameterValues("act_id");
            String[] task_ids = request.getParameterValues("task_id");
            String[] task_names = request.getParameterValues("task_name");
            String[] pfm_ids = request.getParameterValues("pfm_id");
            String[] m_nos = request.getParameterValues("m_no");

            // getParameterValues returns null when a parameter is absent, so reading length here
            // throws a NullPointerException; the generic catch then rolls back and rethrows.
            System.out.println("dept_ids " + dept_ids.length);
            System.out.println("team_ids " + team_ids.length);
            System.out.println("act_ids " + act_ids.length);
            System.out.println("task_ids " + task_ids.length);
            System.out.println("task_names " + task_names.length);
            System.out.println("pfm_ids " + pfm_ids.length);
            System.out.println("m_nos " + m_nos.length);

            System.out.println("---1---");

            int tmp = 0;
            int size = list.size();
            // Auto-commit is switched off before the first insert so that every group in the
            // request is committed together, or rolled back together, by the handlers below.
            conn.setAutoCommit(false);
            for (int j = 0; j < dept_ids.length; j++) {
                // A fresh id per dept entry ties that entry's weekly rows together; updateData,
                // deleteData and the read methods all address a plan by this id.
                UUID uuid = UUID.randomUUID();
                String group_id = uuid.toString();
                pstmt.setString(1, group_id);
                pstmt.setString(2, dept_ids[j]);
                // The team column always gets the fixed value 0000 here, whereas updateData binds
                // the submitted team_id.
                pstmt.setString(3, "0000");
                pstmt.setString(4, act_ids[j]);
                pstmt.setString(5, UtilString.empty(task_ids[j]));
                pstmt.setString(6, task_names[j]);
                pstmt.setString(7, pfm_ids[j]);
                // The whole requested range sdt..edt is stored unchanged on every weekly row of
                // the group, next to that row's own week dates.
                pstmt.setString(8, sdt);
                pstmt.setString(9, edt);

                // m_no holds one value per week for each row, row after row
                if (j > 0) {
                    // tmp grows by one week count per entry, so it equals j times size. With 4
                    // weeks, entry j=1 starts at m_nos[4], and its week i=2 reads m_nos[6].
                    tmp += size;
                }

                for (int i = 0; i < size; i++) {
                    DateRecord rc = list.get(i);
                    pstmt.setString(10, rc.getYear());
                    pstmt.setString(11, rc.getMonth());
                    pstmt.setString(12, rc.getWeek_num());
                    pstmt.setString(13, rc.getBegin_date());
                    pstmt.setString(14, rc.getEnd_date());

                    if (j > 0) {
                        // A missing or non-numeric m_no value makes parseFloat throw a
                        // NumberFormatException, and a short m_no array makes the index throw.
                        // Both fall into the generic catch, which rolls back every row inserted so
                        // far.
                        pstmt.setFloat(15, Float.parseFloat(m_nos[(i + tmp)]));
                    } else {
                        pstmt.setFloat(15, Float.parseFloat(m_nos[i]));
                    }
                    // Each weekly row is executed on its own with the same statement; columns 1..9
                    // keep their values from the outer loop, and only 10..15 change.
                    pstmt.executeUpdate();
                }
            }

            System.out.println("---2---");

            // The flag is set before the commit, so a failing commit still ends in the
            // SQLException handler, which resets it to false.
            result = true;

            conn.commit();

            if (logger.isDebugEnabled()) {
                logger.debug(sql.toString());
                logger.debug("insertData() 종료");
            }
        } catch (final SQLException se) {
            result = false;
            if (conn != null)
                conn.rollback();
            logger.error(se);
        } catch (final Exception e) {
            result = false;
            if(conn != null) conn.rollback();
            logger.error(e);
            throw new Exception();
        } finally {
            // Runs on every path. Because close can throw, an exception raised there replaces the
            // return value or the exception from the try block.
            close(conn, pstmt);
        }

        return result;
    }

    /**
     * Replaces one group. It deletes every row that has the posted group_id, then inserts one row
     * per m_no value under a newly generated group id, all in one transaction. The year, month,
     * week, bday and eday arrays must be at least as long as m_no. Any failure is rolled back and
     * reported as false, and no exception is thrown except from close.
     */
    public boolean updateData(final HttpServletRequest request) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("updateData() 시작");
        }
        boolean result = false;

        String group_id = UtilString.empty(request.getParameter("group_id"));
        String dept_id = UtilString.empty(request.getParameter("dept_id"));
        String team_id = UtilString.empty(request.getParameter("team_id"));
        String act_id = UtilString.empty(request.getParameter("act_id"));
        String task_id = UtilString.empty(request.getParameter("task_id"));
        String task_name = UtilString.empty(request.getParameter("task_name"));
        String pfm_id = UtilString.empty(request.getParameter("pfm_id"));
        String sdt = UtilString.empty(request.getParameter("sdt"));
        String edt = UtilString.empty(request.getParameter("edt"));
        String[] m_nos = request.getParameterValues("m_no");
        String[] years = request.getParameterValues("year");
        String[] months = request.getParameterValues("month");
        String[] weeks = request.getParameterValues("week");
        String[] bdays = request.getParameterValues("bday");
        String[] edays = request.getParameterValues("eday");

        // The literal text "null" posted for a task or performance id is stored as an empty
        // string; getPlanList and getPlanJoinInfo also treat the text 'null' as no pfm id.
        if (task_id.equals("null") || task_id == null) {
            task_id = "";
        }
        if (pfm_id.equals("null") || pfm_id == null) {
            pfm_id = "";
        }

        DBSource dbSource = new DBSource();
        StringBuilder del_sql = new StringBuilder();
        StringBuilder ins_sql = new StringBuilder();
        del_sql.append("delete from ecf_rmt_rsp where rsp_group_id =?");
        ins_sql.append("insert into ecf_rmt_rsp\n");
        ins_sql.append("  (rsp_id,\n");
        ins_sql.append("   rsp_group_id,\n");
        ins_sql.append("   rsp_dept_id,\n");
        ins_sql.append("   rsp_team_id,\n");
        ins_sql.append("   rsp_act_id,\n");
        ins_sql.append("   rsp_task_id,\n");
        ins_sql.append("   rsp_task_name,\n");
        ins_sql.append("   rsp_pfm_id,\n");
        ins_sql.append("\trsp_begin_date,\n");
        ins_sql.append("\trsp_end_date,\n");
        ins_sql.append("   rsp_year,\n");
        ins_sql.append("   rsp_month,\n");
        ins_sql.append("   rsp_week,\n");
        ins_sql.append("   rsp_bday,\n");
        ins_sql.append("   rsp_eday,\n");
        ins_sql.append("   rsp_dvsn_time)\n");
        ins_sql.append("values\n");
        ins_sql.append("  (rsp_seq.nextval, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        PreparedStatement pstmt = null;
        Connection conn = null;

        try {
            conn = dbSource.getConnection("egene");
            // Auto-commit is turned off before the delete, so an insert that fails afterwards
            // rolls the deleted rows back as well.
            conn.setAutoCommit(false);
            pstmt = conn.prepareStatement(del_sql.toString());
            pstmt.setString(1, group_id);
            pstmt.executeUpdate();
            // The delete statement is closed before the variable is reused, so finally only needs
            // to close the insert statement.
            pstmt.close();

            pstmt = conn.prepareStatement(ins_sql.toString());

            // The updated rows get a new id instead of the posted one, so any caller still holding
            // the old group_id will find no rows after a successful update.
            UUID uuid = UUID.randomUUID();
            String uniq_group_id = uuid.toString();
            pstmt.setString(1, uniq_group_id);
            pstmt.setString(2, dept_id);
            pstmt.setString(3, team_id);
            pstmt.setString(4, act_id);
            pstmt.setString(5, task_id);
            pstmt.setString(6, task_name);
            pstmt.setString(7, pfm_id);
            pstmt.setString(8, sdt);
            pstmt.setString(9, edt);

            // The number of rows comes from the m_no array; index i pairs each value with the
            // year, month, week and day values posted in the same position.
            for (int i = 0; i < m_nos.length; i++) {
                pstmt.setString(10, years[i]);
                pstmt.setString(11, months[i]);
                pstmt.setString(12, weeks[i]);
                pstmt.setString(13, bdays[i]);
                pstmt.setString(14, edays[i]);
                pstmt.setFloat(15, Float.parseFloat(m_nos[i]));
                pstmt.executeUpdate();
            }

            result = true;

            conn.commit();

            if (logger.isDebugEnabled()) {
                logger.debug(del_sql.toString());
                logger.debug(ins_sql.toString());
                logger.debug("updateData() 종료");
            }
        } catch (final SQLException se) {
            result = false;
            if(conn != null) conn.rollback();
            logger.error(se);
        } catch (final Exception e) {
            result = false;
            if(conn != null) conn.rollback();
            logger.error(e);
        } finally {
            close(conn, pstmt);
        }

        return result;
    }

    /**
     * Deletes every row of each listed group, running the statement once per id and committing
     * once at the end. An empty array commits nothing and returns true. A null array throws once
     * the connection is open, and the generic handler rolls back and returns false.
     */
    public boolean deleteData(final String[] group_ids) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("deleteData() 시작");
        }
        boolean result = false;

        DBSource dbSource = new DBSource();
        StringBuilder sql = new StringBuilder();
        sql.append("delete from ecf_rmt_rsp where rsp_group_id =?");

        PreparedStatement pstmt = null;
        Connection conn = null;

        try {
            conn = dbSource.getConnection("egene");
            conn.setAutoCommit(false);

            pstmt = conn.prepareStatement(sql.toString());
            for (int i = 0; i < group_ids.length; i++) {
                pstmt.setString(1, group_ids[i]);
                pstmt.executeUpdate();
            }

            result = true;

            conn.commit();

            if (logger.isDebugEnabled()) {
                logger.debug(sql.toString());
                logger.debug("deleteData() 종료");
            }
        } catch (final SQLException se) {
            result = false;
            if(conn != null) conn.rollback();
            logger.error(se);
        } catch (final Exception e) {
            result = false;
            if(conn != null) conn.rollback();
            logger.error(e);
        } finally {
            close(conn, pstmt);
        }

        return result;
    }

    /**
     * Returns one record per group that has at least one stored week inside the ISO weeks spanned
     * by sdt..edt, optionally limited to one department and one team. sdt and edt must be in
     * YYYY-MM-DD form. dept_id and team_id must not be null because equals is called on them, and
     * an empty string means no filter.
     */
    public List<RspRecord> getPlanList(final String sdt, final String edt, final String dept_id, final String team_id) throws Exception {

        if (logger.isDebugEnabled()) {
            logger.debug("getPlanList() 시작");
        }

        DBSource dbSource = new DBSource();
        StringBuilder sql = new StringBuilder();

        sql.append("select a.rsp_group_id,\n");
        sql.append("       a.rsp_dept_id,\n");
        sql.append("       b.dpt_name rsp_dept_name,\n");
        sql.append("       a.rsp_team_id,\n");
        sql.append("       c.tm_name rsp_team_name,\n");
        sql.append("       a.rsp_act_id,\n");
        sql.append("       d.cod_name rsp_act_name,\n");
        // The task name comes from the code table (alias f) when rsp_pfm_id is NULL or the text
        // 'null'; otherwise it is the title from eso_pfm.
        sql.append("       decode(a.rsp_pfm_id, null, f.cod_name, 'null', f.cod_name, g.pfm_req_title) rsp_task_name,\n");
        sql.append("       a.rsp_pfm_id\n");
        // Inline view e builds one row per ISO week, starting with the week that contains sdt, and
        // the join below matches plan rows against those weeks.
        sql.append("  from ecf_rmt_rsp a, ecf_dept b, ecf_team c, ecf_code d, ecf_code f, eso_pfm g,\n");
        // Each level adds (LEVEL-1)*7 days to sdt and truncates to the ISO week start, a Monday.
        // The year, month and IW week number are taken from that Monday, BEGIN_DAY is its day of
        // month, and END_DAY is the day of month six days later.
        sql.append("       (SELECT TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n");
        sql.append("                             ((LEVEL - 1) * 7),\n");
        sql.append("                             'IW') ,\n");
        sql.append("                       'YYYY') YYYY,\n");
        sql.append("               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n");
        sql.append("                             ((LEVEL - 1) * 7),\n");
        sql.append("                             'IW') ,\n");
        sql.append("                       'MM') MM,\n");
        sql.append("               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n");
        sql.append("                             ((LEVEL - 1) * 7),\n");
        sql.append("                             'IW'),\n");
        sql.append("                       'IW') WW,\n");
        sql.append("               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n");
        sql.append("                             ((LEVEL - 1) * 7),\n");
        sql.append("                             'IW'),\n");
        sql.append("                       'dd') BEGIN_DAY,\n");
        sql.append("               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n");
        sql.append("                             ((LEVEL - 1) * 7),\n");
        sql.append("                             'IW') + 6,\n");
        sql.append("                       'dd') END_DAY\n");
        sql.append("          FROM DUAL\n");
        // The week count is (Monday of edt minus Monday of sdt, plus 1) / 7 + 1. If the Mondays
        // are 14 days apart, that gives 15/7 + 1, about 3.14, so levels 1 to 3 are built; a single
        // week gives 1/7 + 1, which yields one row.
        sql.append("        CONNECT BY LEVEL <=\n");
        sql.append("                   ((TRUNC(TO_DATE(?, 'YYYY-MM-DD'), 'IW')) -- 검색종료일\n");
        sql.append("                   - (TRUNC(TO_DATE(?, 'YYYY-MM-DD'), 'IW')) -- 검색시작일\n");
        sql.append("                   + 1) / 7 + 1) e\n");
        sql.append(" where a.rsp_dept_id = b.dpt_id\n");
        // Team, task code and pfm are outer joins and may be absent, but department and activity
        // are inner joins, so a row without a matching dept or act code is never listed.
        sql.append("   and a.rsp_team_id = c.tm_id(+)\n");
        sql.append("   and a.rsp_act_id = d.cod_id\n");
        sql.append("   and a.rsp_task_id = f.cod_id(+)\n");
        sql.append("   and a.rsp_pfm_id = g.pfm_id(+)\n");
        // A plan is listed only if one of its stored weeks matches a generated week. rsp_year and
        // rsp_month must equal the 'YYYY' year and month of that week's Monday, and rsp_week its
        // 'IW' number. The group by then folds the weekly rows into one line per group.
        sql.append("   and a.rsp_year = e.YYYY\n");
        sql.append("   and a.rsp_week = e.WW\n");
        sql.append("   and a.rsp_month = e.MM\n");

        // These optional conditions add placeholders after the seven date parameters; the binding
        // below must test the same conditions in the same order.
        if (!dept_id.equals("")) {
            sql.append("   and a.rsp_dept_id = ?\n");
        }
        if (!team_id.equals("")) {
            sql.append("   and a.rsp_team_id = ?\n");
        }

        // Grouping collapses the matching weekly rows of a group into one line; every selected
        // non-aggregate column must appear here.
        sql.append(" group by a.rsp_group_id,\n");
        sql.append("          a.rsp_dept_id,\n");
        sql.append("          b.dpt_name,\n");
        sql.append("          a.rsp_team_id,\n");
        sql.append("          c.tm_name,\n");
        sql.append("          a.rsp_act_id,\n");
        sql.append("          d.cod_name,\n");
        sql.append("          f.cod_name, g.pfm_req_title,\n");
        sql.append("          a.rsp_pfm_id\n");
        sql.append(" order by rsp_dept_name, rsp_team_name, rsp_act_name, rsp_task_name");

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;
        int i = 0;
        List<RspRecord> rspList = new ArrayList<RspRecord>();

        try {
            conn = dbSource.getConnection("egene");
            pstmt = conn.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // The bind order follows the placeholders in the text: sdt five times for the select
            // columns of e, then edt and sdt for the week count. The counter then continues at 8
            // for the optional filters.
            pstmt.setString(++i, sdt);
            pstmt.setString(++i, sdt);
            pstmt.setString(++i, sdt);
            pstmt.setString(++i, sdt);
            pstmt.setString(++i, sdt);
            pstmt.setString(++i, edt);
            pstmt.setString(++i, sdt);

            if (!dept_id.equals("")) {
                pstmt.setString(++i, dept_id);
            }
            if (!team_id.equals("")) {
                pstmt.setString(++i, team_id);
            }

            rs = pstmt.executeQuery();

            RspRecord rc = null;
            while (rs.next()) {
                rc = new RspRecord();
                rc.setRsp_group_id(rs.getString("rsp_group_id"));
                rc.setRsp_dept_id(rs.getString("rsp_dept_id"));
                rc.setRsp_dept_name(rs.getString("rsp_dept_name"));
                rc.setRsp_team_id(rs.getString("rsp_team_id"));
                rc.setRsp_team_name(rs.getString("rsp_team_name"));
                rc.setRsp_act_id(rs.getString("rsp_act_id"));
                rc.setRsp_act_name(rs.getString("rsp_act_name"));
                rc.setRsp_task_name(rs.getString("rsp_task_name"));
                rc.setRsp_pfm_id(rs.getString("rsp_pfm_id"));
                rspList.add(rc);
            }

            if (logger.isDebugEnabled()) {
                logger.debug(sql.toString());
                logger.debug("getPlanList() 종료");
            }
        } catch (final SQLException se) {
            logger.error(se);
            throw se;
        } catch (final Exception e) {
            logger.error(e);
        } finally {
            close(conn, pstmt, rs);
        }
        return rspList;
    }

    /**
     * Returns the weekly rows of one group, optionally narrowed by year and by week. Both must be
     * non-null, and an empty string skips that filter. The query has no ORDER BY, so the row order
     * is left to the database.
     */
    public List<RspRecord> getPlanInfo(final String group_id, final String year, final String week) throws Exception {

        if (logger.isDebugEnabled()) {
            logger.debug("getPlanInfo() 시작");
        }

        DBSource dbSource = new DBSource();
        // No joins: only the range, week and value columns are read from the plan table.
        String sql = "select rsp_begin_date,\n" + "       rsp_end_date,\n" + "       rsp_year,\n" + "       rsp_month,\n" + "       rsp_week,\n" + "       rsp_bday,\n" + "       rsp_eday,\n" + "       rsp_dvsn_time\n" +

                "  from ecf_rmt_rsp a\n" + " where rsp_group_id = ?\n";

        if (!year.equals("")) {
            sql += "   and rsp_year = ?\n";
        }
        if (!week.equals("")) {
            sql += "   and rsp_week = ?\n";
        }

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;
        int i = 0;
        List<RspRecord> rspList = new ArrayList<RspRecord>();

        try {
            conn = dbSource.getConnection("egene");
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(++i, group_id);
            if (!year.equals("")) {
                pstmt.setString(++i, year);
            }
            if (!week.equals("")) {
                pstmt.setString(++i, week);
            }
            rs = pstmt.executeQuery();

            RspRecord rc = null;
            while (rs.next()) {
                rc = new RspRecord();
                rc.setRsp_begin_date(rs.getString("rsp_begin_date"));
                rc.setRsp_end_date(rs.getString("rsp_end_date"));
                rc.setRsp_year(rs.getString("rsp_year"));
                rc.setRsp_month(rs.getString("rsp_month"));
                rc.setRsp_week(rs.getString("rsp_week"));
                rc.setRsp_s_day(rs.getString("rsp_bday"));
                rc.setRsp_e_day(rs.getString("rsp_eday"));
                // getFloat returns 0 when rsp_dvsn_time is SQL NULL.
                rc.setRsp_dvsn_time(rs.getFloat("rsp_dvsn_time"));
                rspList.add(rc);
            }

            if (logger.isDebugEnabled()) {
                logger.debug(sql);
                logger.debug("getPlanInfo() 종료");
            }
        } catch (final SQLException se) {
            logger.error(se);
            throw se;
        } catch (final Exception e) {
            logger.error(e);
        } finally {
            close(conn, pstmt, rs);
        }
        return rspList;
    }

    /**
     * Applies the same group, year and week filtering as getPlanInfo but also returns the ids and
     * the joined department, team, activity and task names for each weekly row. The task name uses
     * the same decode rule as getPlanList, and department and activity are inner joins, so rows
     * without those matches are dropped.
     */
    public List<RspRecord> getPlanJoinInfo(final String group_id, final String year, final String week) throws Exception {

        if (logger.isDebugEnabled()) {
            logger.debug("getPlanJoinInfo() 시작");
        }

        DBSource dbSource = new DBSource();
        String sql = "select rsp_id,\n" + "       rsp_group_id,\n" + "       rsp_dept_id,\n" + "       c.dpt_name rsp_dept_name,\n" + "       rsp_team_id,\n" + "       b.tm_name as rsp_team_name,\n" + "       rsp_act_id,\n" + "       d.cod_name rsp_act_name,\n" + "       rsp_task_id,\n" + "       decode(a.rsp_pfm_id, null, f.cod_name, 'null', f.cod_name, g.pfm_req_title) rsp_task_name,\n" + "       rsp_pfm_id,\n" + "       rsp_begin_date,\n" + "       rsp_end_date,\n" + "       rsp_year,\n" + "       rsp_month,\n" + "       rsp_week,\n" + "       rsp_bday,\n" + "       rsp_eday,\n" + "       rsp_dvsn_time\n" + "  from ecf_rmt_rsp a, ecf_team b, ecf_dept c, ecf_code d, ecf_code f, eso_pfm g\n" + " where a.rsp_team_id = b.tm_id(+)\n" + "   and a.rsp_dept_id = c.dpt_id\n" + "   and a.rsp_act_id = d.cod_id\n" + "   and a.rsp_task_id = f.cod_id(+)\n" + "   and a.rsp_pfm_id = g.pfm_id(+)\n" + "   and rsp_group_id = ?\n";

        if (!year.equals("")) {
            sql += "   and rsp_year = ?\n";
        }
        if (!week.equals("")) {
            sql += "   and rsp_week = ?\n";
        }
        // Appended after the optional filters so that ORDER BY stays the last clause whichever
        // conditions were added.
        sql += "  order by rsp_year, rsp_week";

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;
        int i = 0;
        List<RspRecord> rspList = new ArrayList<RspRecord>();

        try {
            conn = dbSource.getConnection("egene");
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(++i, group_id);
            if (!year.equals("")) {
                pstmt.setString(++i, year);
            }
            if (!week.equals("")) {
                pstmt.setString(++i, week);
            }
            rs = pstmt.executeQuery();

            RspRecord rc = null;
            while (rs.next()) {
                rc = new RspRecord();
                rc.setRsp_id(rs.getString("rsp_id"));
                rc.setRsp_group_id(rs.getString("rsp_group_id"));
                rc.setRsp_dept_id(rs.getString("rsp_dept_id"));
                rc.setRsp_dept_name(rs.getString("rsp_dept_name"));
                rc.setRsp_team_id(rs.getString("rsp_team_id"));
                rc.setRsp_team_name(rs.getString("rsp_team_name"));
                rc.setRsp_act_id(rs.getString("rsp_act_id"));
                rc.setRsp_act_name(rs.getString("rsp_act_name"));
                rc.setRsp_task_id(rs.getString("rsp_task_id"));
                rc.setRsp_task_name(rs.getString("rsp_task_name"));
                rc.setRsp_pfm_id(rs.getString("rsp_pfm_id"));
                rc.setRsp_begin_date(rs.getString("rsp_begin_date"));
                rc.setRsp_end_date(rs.getString("rsp_end_date"));
                rc.setRsp_year(rs.getString("rsp_year"));
                rc.setRsp_month(rs.getString("rsp_month"));
                rc.setRsp_week(rs.getString("rsp_week"));
                rc.setRsp_s_day(rs.getString("rsp_bday"));
                rc.setRsp_e_day(rs.getString("rsp_eday"));
                rc.setRsp_dvsn_time(rs.getFloat("rsp_dvsn_time"));
                rspList.add(rc);
            }

            if (logger.isDebugEnabled()) {
                logger.debug(sql);
                logger.debug("getPlanJoinInfo() 종료");
            }
        } catch (final SQLException se) {
            logger.error(se);
            throw se;
        } catch (final Exception e) {
            logger.error(e);
        } finally {
            close(conn, pstmt, rs);
        }
        return rspList;
    }

    /**
     * Counts one group's rows per year and month, which is its weeks per month since insertData
     * and updateData write one row per week. For example, three weeks in one month and two in the
     * next give two records with counts 3 and 2. The label joins the year and month values with
     * Korean year and month markers.
     */
    public List<DateRecord> getRspMonthGrpList(final String group_id) throws Exception {

        if (logger.isDebugEnabled()) {
            logger.debug("getRspMonthGrpList() 시작");
        }

        DBSource dbSource = new DBSource();
        // The result is sorted by the label text, which makes it a string sort rather than a
        // numeric one.
        String sql = "" + "select rsp_year || '년' || rsp_month || '월' as YYYYMM, count(*) CNT\n" + "  from ecf_rmt_rsp\n" + " where rsp_group_id = ?\n" + " group by rsp_year, rsp_month\n" + " order by YYYYMM";

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;
        List<DateRecord> dateList = new ArrayList<DateRecord>();

        try {
            conn = dbSource.getConnection("egene");
            pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            pstmt.setString(1, group_id);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                DateRecord rc = new DateRecord();
                rc.setYear_month(rs.getString("YYYYMM"));
                rc.setGrp_cnt(rs.getInt("CNT"));
                dateList.add(rc);
            }

            if (logger.isDebugEnabled()) {
                logger.debug(sql);
                logger.debug("getRspMonthGrpList() 종료");
            }
        } catch (final SQLException se) {
            logger.error(se);
            throw se;
        } catch (final Exception e) {
            logger.error(e);
        } finally {
            close(conn, pstmt, rs);
        }

        return dateList;

    }

    /**
     * For statements without a result set; passes null, and the three-argument version skips null
     * arguments.
     */
    private void close(final Connection con, final PreparedStatement pstmt) throws Exception {
        close(con, pstmt, null);
    }

    /**
     * Closes resources in the reverse order of opening. The first SQLException stops the remaining
     * closes in this block and is rethrown wrapped in a plain Exception.
     */
    private void close(final Connection con, final PreparedStatement pstmt, final ResultSet rs) throws Exception {
        try {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
            if (con != null)
                con.close();
        } catch (final SQLException e) {
            throw new Exception(e);
        }
    }
}
