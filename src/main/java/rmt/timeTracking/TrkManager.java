/*
 * Reads and writes weekly time-tracking data kept in two tables. ecf_rmt_ts holds one header row
 * per user and week, with proposal and approval flags. ecf_rmt_trk holds that week's work lines,
 * with hours for each weekday. Inserts first find or create the week header and then add lines
 * under its ts_id: one record at a time, one record repeated over a span of weeks, or a whole week
 * posted from a form, which replaces that week entirely. Queries join both tables with user, team,
 * department and code tables, mostly restricted to the ISO weeks between two dates. Public methods
 * open their own connection from DBSource, while insertTsData and deleteTsData use a connection
 * passed in and so join the caller's transaction.
 */
package rmt.timeTracking;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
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
 * Stateless apart from the shared logger, so one instance can serve any number of calls. Every
 * method gets the "egene" connection from a new DBSource and closes it through the close helpers.
 * The only exceptions are the two helpers that take a Connection argument.
 */
public class TrkManager {
    /**
     * Log instance
     */
    protected static final Log logger = LogFactory.getLog(TrkManager.class);

    /**
     * Flag values for ts_prop_yn and ts_appr_yn. The methods below compare against and write the
     * literal "N" and "Y" directly, so changing these constants alone does not change what is
     * stored.
     */
    public static final String PROPOSAL_Y = "Y";
    public static final String PROPOSAL_N = "N";
    public static final String APPROVAL_Y = "Y";
    public static final String APPROVAL_N = "N";

    /* ==================================================================
     * 주차 및 상세항목에 대한 기본정보 입력(datainsert) 
     ================================================================== */

    /* --------------------------------------------------------
     * insertTSData : 주차 및 상세항목 공통
	 * t - timesheet
     --------------------------------------------------------- */
    private String insertTsData(TrkRecord trkRc, Connection conn) throws Exception {
        // Inserts one week header on the caller's connection and does not commit, so the row
        // becomes permanent only when the caller commits. The key is a fresh random UUID string.
        // The caller gets that id back only after executeUpdate returns. A SQLException is
        // rethrown so the caller can roll back, while any other exception is logged and yields an
        // empty string.
        if (logger.isDebugEnabled()) {
            logger.debug("insertTSData() 시작");
        }
		// 주차별 상세실적 등록시 'ts' 테이블에 기본정보 입력(저장)
		UUID uuid = UUID.randomUUID(); // 주차별 상세실적 고유번호 부여
		String ts_id=uuid.toString();

		PreparedStatement pstmt = null;

        String result = "";
        String sql = "insert into ecf_rmt_ts\n" +
                "  (ts_id,\n" +
                "   ts_dept_id,\n" +
                "   ts_dept_name,\n" +
                "   ts_team_id,\n" +
                "   ts_user_id,\n" +
                "   ts_year,\n" +
                "   ts_month,\n" +
                "   ts_week,\n" +
                "   ts_begin_date,\n" +
                "   ts_end_date,\n" +
                "   ts_appr_yn,\n" +
                "   ts_prop_yn)\n" +
                "values\n" +
                "  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; //단건 insert

        try {
            pstmt = conn.prepareStatement(sql);
            int k = 1;
            // The twelve placeholders are filled in the column order of the insert above. The
            // header's begin and end dates come from the record's ts_s_date and ts_e_date fields.
            pstmt.setString(k++, ts_id);   		//주차정보 고유ID
            pstmt.setString(k++, trkRc.getTs_dept_id());
            pstmt.setString(k++, trkRc.getTs_dept_name());
            pstmt.setString(k++, trkRc.getTs_team_id());
            pstmt.setString(k++, trkRc.getTs_user_id());
            pstmt.setString(k++, trkRc.getTs_year());
            pstmt.setString(k++, trkRc.getTs_month());
            pstmt.setString(k++, trkRc.getTs_week());
            pstmt.setString(k++, trkRc.getTs_s_date());
            pstmt.setString(k++, trkRc.getTs_e_date());
            pstmt.setString(k++, trkRc.getTs_appr_yn());
            pstmt.setString(k++, trkRc.getTs_prop_yn());

            int retVal = pstmt.executeUpdate();

            if (logger.isDebugEnabled()) {
                logger.debug(sql);
                logger.debug("insertTSData() 종료");
            }

        } catch (SQLException se) {
            logger.error(se);
            throw se;
        } catch (Exception e) {
            logger.error(e);
            return result;
        } finally {
            pstmt.close();
        }

        // The id is assigned only after the insert has run, so callers can treat a non-empty
        // return as "header row written in this transaction".
        result = ts_id;
        return result;
    }

    /* --------------------------------------------------------
     * updateTrkData : 주차상세개별
	 * trk - timetracking
     --------------------------------------------------------- */
    public boolean updateTrkData(TrkRecord trkRc)
            throws Exception {

        // Overwrites the editable fields of one work line, matched by trk_id. Group id, ts_id,
        // year, month, week and repeat flag are left unchanged. Runs in auto-commit on its own
        // connection. It returns true when at least one row matched, and false on no match or on
        // any exception, which is logged and not rethrown.
        if (logger.isDebugEnabled()) {
            logger.debug("updateTSData() 시작");
        }

        Connection conn = null;
        PreparedStatement pstmt = null;
        String sql =
                "update ecf_rmt_trk\n" +
                        "   set trk_act_id    = ?,\n" +
                        "       trk_task_id   = ?,\n" +
                        "       trk_task_name = ?,\n" +
                        "       trk_desc      = ?,\n" +
                        "       trk_sun       = ?,\n" +
                        "       trk_mon       = ?,\n" +
                        "       trk_tue       = ?,\n" +
                        "       trk_wed       = ?,\n" +
                        "       trk_thr       = ?,\n" +
                        "       trk_fri       = ?,\n" +
                        "       trk_sat       = ?\n" +
                        " where trk_id = ?";
        boolean result = false;

        try {
            // 단건 update
            conn = new DBSource().getConnection("egene");
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, trkRc.getTrk_act_id());
            pstmt.setString(2, trkRc.getTrk_task_id());
            pstmt.setString(3, trkRc.getTrk_task_name());
            pstmt.setString(4, trkRc.getTrk_desc());
            // This method binds the day columns Sunday to Saturday, the same order as the
            // single-line insert. The form-based bulk insert uses Monday to Sunday instead.
            pstmt.setFloat(5, trkRc.getTrk_sun());
            pstmt.setFloat(6, trkRc.getTrk_mon());
            pstmt.setFloat(7, trkRc.getTrk_tue());
            pstmt.setFloat(8, trkRc.getTrk_wed());
            pstmt.setFloat(9, trkRc.getTrk_thr());
            pstmt.setFloat(10, trkRc.getTrk_fri());
            pstmt.setFloat(11, trkRc.getTrk_sat());
            pstmt.setString(12, trkRc.getTrk_id());
            if (pstmt.executeUpdate() > 0) {
                result = true;
            }

            if (logger.isDebugEnabled()) {
                logger.debug(sql);
                logger.debug("updateTrkData() 종료");
            }

        } catch (SQLException se) {
            logger.error(se);
            return result;
        } catch (Exception e) {
            logger.error(e);
            return result;
        } finally {
            close(conn, pstmt);
        }
        return result;
    }

    /* --------------------------------------------------------
     * insertTrkData : 주차상세개별
     --------------------------------------------------------- */
    public boolean insertTrkData(TrkRecord trkRc)
            throws Exception {
        // Adds one work line for the week identified by the record's ts_user_id, ts_year, ts_month
        // and ts_week. If that week has no header yet, one is created from the record's ts_*
        // fields in the same transaction. Both writes are committed together or rolled back
        // together. The result is true only when the line row was inserted.
        if (logger.isDebugEnabled()) {
            logger.debug("insertTRKData() 시작");
        }

        PreparedStatement pstmt = null;

        boolean result = false;
        Connection conn = null;
        String sql = "insert into ecf_rmt_trk\n" +
                "  (trk_id,\n" + //1
                "   ts_id,\n" +
                "   trk_group_id,\n" +//3
                "   trk_act_id,\n" +//4
                "   trk_task_id,\n" +//5
                "   trk_task_name,\n" + //6
                "   trk_desc,\n" +//7
                "   trk_year,\n" + //8
                "   trk_month,\n" + //9
                "   trk_week,\n" + //10
                "   trk_sun,\n" +  //11
                "   trk_mon,\n" +  //12
                "   trk_tue,\n" +
                "   trk_wed,\n" +
                "   trk_thr,\n" +
                "   trk_fri,\n" +
                "   trk_sat,\n" +   //17
                "   trk_rpt_yn, trk_pfm_id)\n" + //18~19
                "values (trk_seq.nextval, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; //단건 insert
        String ts_id = "";
        String ts_prop_yn = "N";
        try {
            conn = new DBSource().getConnection("egene");
	        // Auto-commit is turned off so the header insert and the line insert below commit or
	        // roll back as one unit.
	        conn.setAutoCommit(false);  // for execute transaction
            //ts_id 추출/////////////////////////////////////////////////////////////////
            TrkRecord tsRc = getTs_id(trkRc.getTs_user_id(), trkRc.getTs_year(), trkRc.getTs_month(), trkRc.getTs_week());
            if(tsRc != null){
                ts_id = tsRc.getTs_id();
                ts_prop_yn = tsRc.getTs_prop_yn();
            }

            // An empty ts_id means no header row for that user and week was found, so one is
            // inserted now. Its new id becomes the parent key of the line.
            if(ts_id.equals("")){ 	// ts 테이블에 해당되는 주차의 정보가 저장안되었을 경우
                ts_id = insertTsData(trkRc, conn);
            }

            //데이터 입력//////////////////////////////////////////////////////////////////

            if(ts_prop_yn.equals("N")){
                pstmt = conn.prepareStatement(sql);
                int k = 1;
                pstmt.setString(k++, ts_id);   		//1.주차정보 고유ID, ts테이블의 데이터가 없으면 먼저 저장후 리턴받은 ts_id사용
                pstmt.setString(k++, trkRc.getTrk_group_id()); 			//2.주차별상세 실적(ds) 그룹ID, 고유키 역할
                pstmt.setString(k++, trkRc.getTrk_act_id());     	//3.업무구분
                pstmt.setString(k++, trkRc.getTrk_task_id());   	//4.업무항목
                pstmt.setString(k++, trkRc.getTrk_task_name()); 	//5.제목
                pstmt.setString(k++, trkRc.getTrk_desc()); 			//6.내용
                pstmt.setString(k++, trkRc.getTrk_year()); 			//7.달력 년도
                pstmt.setString(k++, trkRc.getTrk_month()); 		//8.월
                pstmt.setString(k++, trkRc.getTrk_week()); 			//9.주차

                pstmt.setFloat(k++, trkRc.getTrk_sun()); 			//10.일요일 總시간
                pstmt.setFloat(k++, trkRc.getTrk_mon()); 			//11.월요일 總시간
                pstmt.setFloat(k++, trkRc.getTrk_tue()); 			//12.화요일 總시간
                pstmt.setFloat(k++, trkRc.getTrk_wed()); 			//13.수요일 總시간
                pstmt.setFloat(k++, trkRc.getTrk_thr()); 			//14.목요일 總시간
                pstmt.setFloat(k++, trkRc.getTrk_fri()); 			//15.금요일 總시간
                pstmt.setFloat(k++, trkRc.getTrk_sat()); 			//16.토요일 總시간

                pstmt.setString(k++, trkRc.getTrk_rpt_yn());        //17.반복실적 여부
                pstmt.setString(k++, trkRc.getTrk_pfm_id());		//18.PFM항목 ID
            }
            // The result is true only if the insert reported at least one row. The commit below
            // makes both the header and the line permanent together.
            int retVal = pstmt.executeUpdate();
            if (retVal > 0) {
                result = true;
            }
            conn.commit();

            if (logger.isDebugEnabled()) {
                logger.debug(sql);
                logger.debug("insertTRKData() 종료");
            }

        } catch (SQLException se) {
            logger.error(se);
            // Rolling back here also discards a header row that insertTsData created earlier in
            // this same transaction.
            if(conn != null) conn.rollback();
            return result;
        } catch (Exception e) {
            logger.error(e);
            if(conn != null) conn.rollback();
            return result;
        } finally {
            close(conn, pstmt);
        }
        return result;
    }

    /* --------------------------------------------------------
     * insertTrkData : 주차상세(일괄등록)
     --------------------------------------------------------- */
    public boolean insertTrkData(HttpServletRequest request)
            throws Exception {

        // Replaces a whole week from a submitted form. It deletes the existing header and its
        // lines when ts_id is non-empty, writes a new header, then inserts one line per act_id
        // entry. Everything runs in one transaction. ts_id must be present in the request, and an
        // empty string marks a week that has no header yet. The rpt_yn, task_id, task_name,
        // pfm_id, desc and group_id arrays must be at least as long as act_id. m_no must hold
        // seven values per row.
        if (logger.isDebugEnabled()) {
            logger.debug("insertTRKData() 시작");
        }

        PreparedStatement pstmt = null;
        boolean result = false;
        Connection conn = null;
        // The day columns are listed Monday to Saturday, then Sunday, to match the order of the
        // hour values in m_no. The single-line insert above lists Sunday first.
        String sql = "insert into ecf_rmt_trk\n" +
                "  (trk_id,\n" +
                "   ts_id,\n" +
                "   trk_group_id,\n" +
                "   trk_act_id,\n" +
                "   trk_task_id,\n" +
                "   trk_task_name,\n" +
                "   trk_desc,\n" +
                "   trk_year,\n" +
                "   trk_month,\n" +
                "   trk_week,\n" +
                "   trk_mon,\n" +
                "   trk_tue,\n" +
                "   trk_wed,\n" +
                "   trk_thr,\n" +
                "   trk_fri,\n" +
                "   trk_sat,\n" +
                "   trk_sun, trk_rpt_yn, trk_pfm_id)\n" +
                "values (trk_seq.nextval, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; //단건 insert
        String tmp_id = "";

        try {
            conn = new DBSource().getConnection("egene");
            conn.setAutoCommit(false);  // for execute transaction

            TrkRecord trkRecord = new TrkRecord();

            String o_user_id = request.getParameter("o_user_id");
            String o_dept_id = request.getParameter("o_dept_id");
            String o_dept_name = request.getParameter("o_dept_name");
            String o_team_id = request.getParameter("o_team_id");


            String t_yy = request.getParameter("t_yy");
            String t_mm = request.getParameter("t_mm");
            String t_ww = request.getParameter("t_ww");
            String s_dd = request.getParameter("s_dd");
            String e_dd = request.getParameter("e_dd");
            String ts_id = request.getParameter("ts_id");
            String prop_yn = request.getParameter("prop_yn");
            String appr_yn = request.getParameter("appr_yn");

            String[] rpt_yn = request.getParameterValues("rpt_yn");
            String[] act_id = request.getParameterValues("act_id");
            String[] task_id = request.getParameterValues("task_id");
            String[] task_name = request.getParameterValues("task_name");
            String[] pfm_id = request.getParameterValues("pfm_id");
            String[] desc = request.getParameterValues("desc");
            String[] p_group_id = request.getParameterValues("group_id");
            String[] m_no = request.getParameterValues("m_no");

            // deleteTsData runs on this connection without committing, so a later failure rolls
            // the deletion back together with the inserts.
            if(!ts_id.equals("")){
                //입력된 주차의 ts_id가 존재하면 ts, trk 데이터모두 삭제
                deleteTsData(ts_id, conn);
            }

            // ts 테이블에 정보 추가//////////////////////////////////////////
            trkRecord.setTs_dept_id(o_dept_id);
            trkRecord.setTs_dept_name(o_dept_name);
            trkRecord.setTs_team_id(o_team_id);
            trkRecord.setTs_user_id(o_user_id);
            trkRecord.setTs_year(t_yy);
            trkRecord.setTs_month(t_mm);
            trkRecord.setTs_week(t_ww);
            trkRecord.setTs_s_date(s_dd);
            trkRecord.setTs_e_date(e_dd);
            trkRecord.setTs_prop_yn(prop_yn);
            trkRecord.setTs_appr_yn(appr_yn);
            // The new header always gets a new UUID, even when it replaces an existing week.
            // tmp_id is the parent key for every line inserted below.
            tmp_id = insertTsData(trkRecord, conn);

            //trk 데이터 INSERT with PreparedStatement
            int k = 1;
            int tmp = 0;

            // The row count comes from act_id alone. The other per-row arrays are indexed by the
            // same i and must line up with it.
            int total_row = act_id.length;	//일반실적 row 저장용 변수
            // One prepared statement is reused for every row. Each loop pass rebinds all eighteen
            // parameters from k = 1.
            pstmt = conn.prepareStatement(sql);

            for (int i=0; i<total_row; ++i) {

                //////////////////////////////////////////////////////////////
                // 입력 Start
                //////////////////////////////////////////////////////////////

                String group_id = "";
                k = 1;

                //set ts_id
                pstmt.setString(k++, tmp_id);

                //set group_id

                UUID uuid = UUID.randomUUID();
                group_id = uuid.toString();

                // A line that is not repeated ("N") gets a fresh group id. A repeated line keeps
                // the group id sent with the form, so it stays linked to the same repeated entry
                // in other weeks after the delete and reinsert.
                if(rpt_yn[i].equals("N")){
                    pstmt.setString(k++, group_id);
                }else{
                    //기존에 존재하던 id를 delete후 재생성시 group_id는 기존의 값을 사용하기 위함
                    pstmt.setString(k++, p_group_id[i]);
                }
                //set trk_act_id
                pstmt.setString(k++, act_id[i]);

                //set task_id
                String tmp_task_id = task_id[i];
                // The literal text "null" sent by the form is stored as an empty string.
                if(tmp_task_id.equals("null") || tmp_task_id == null){
                    tmp_task_id = "";
                }
                pstmt.setString(k++, tmp_task_id);

                //set task_name
                pstmt.setString(k++, task_name[i]);

                //set contents
                pstmt.setString(k++, UtilString.URLEncode(desc[i],"euc-kr"));

                //set tt_year
                pstmt.setString(k++, t_yy);

                //set tt_month
                pstmt.setString(k++, t_mm);

                //set tt_week
                pstmt.setString(k++, t_ww);

                //set mandays
                //m_no에는 row마다 7개(mon ~ sun)의 일별 공수가 순서대로 들어있음

                if(i >0){
                    // tmp is the offset of the current row's first hour value in m_no and grows by
                    // 7 for each row after the first. For example, row 2 has tmp 14 and reads
                    // m_no[14] through m_no[20] as Monday through Sunday.
                    tmp = tmp + 7;
                }
                // j runs 0 to 6 within the row. Both branches read the seven values in the same
                // order; they differ only in whether the tmp offset is added. A value that is not
                // a number makes parseFloat throw, which rolls back the whole week.
                int j = 0;
                if(i >0){
                    pstmt.setFloat(k++, Float.parseFloat(m_no[j+tmp]));
                    j++;
                    pstmt.setFloat(k++, Float.parseFloat(m_no[j+tmp]));
                    j++;
                    pstmt.setFloat(k++, Float.parseFloat(m_no[j+tmp]));
                    j++;
                    pstmt.setFloat(k++, Float.parseFloat(m_no[j+tmp]));
                    j++;
                    pstmt.setFloat(k++, Float.parseFloat(m_no[j+tmp]));
                    j++;
                    pstmt.setFloat(k++, Float.parseFloat(m_no[j+tmp]));
                    j++;
                    pstmt.setFloat(k++, Float.parseFloat(m_no[j+tmp]));
                }else{
                    pstmt.setFloat(k++, Float.parseFloat(m_no[j]));
                    j++;
                    pstmt.setFloat(k++, Float.parseFloat(m_no[j]));
                    j++;
                    pstmt.setFloat(k++, Float.parseFloat(m_no[j]));
                    j++;
                    pstmt.setFloat(k++, Float.parseFloat(m_no[j]));
                    j++;
                    pstmt.setFloat(k++, Float.parseFloat(m_no[j]));
                    j++;
                    pstmt.setFloat(k++, Float.parseFloat(m_no[j]));
                    j++;
                    pstmt.setFloat(k++, Float.parseFloat(m_no[j]));
                }
                //set rpt yn
                pstmt.setString(k++, rpt_yn[i]);

                //set pfm_id
                //task_id 와 pfm_id 동시 저장시 null인경우 처리방법
                String tmp_pfm_id = pfm_id[i];
                // As with task_id, the text "null" is stored as an empty string so that queries
                // decoding trk_pfm_id see no pfm link.
                if(tmp_pfm_id.equals("null") || tmp_pfm_id == null){
                    tmp_pfm_id = "";
                }
                pstmt.setString(k++, tmp_pfm_id);
                // Rows are inserted one at a time. result becomes true as soon as any row reports
                // an insert, and stays false when act_id is empty. The header is still committed
                // in that case.
                int retVal = pstmt.executeUpdate();
                if (retVal > 0) {
                    result = true;
                }
            }
            conn.commit();

            if (logger.isDebugEnabled()) {
                logger.debug(sql);
                logger.debug("insertTRKData() 종료");
            }

        } catch (SQLException se) {
            logger.error(se);
            // A failure on any row rolls back the deletion, the new header and every earlier row,
            // leaving the week as it was before the call.
            if(conn != null) conn.rollback();
            return result;
        } catch (Exception e) {
            logger.error(e);
            if(conn != null) conn.rollback();
            return result;
        } finally {
            close(conn, pstmt);
        }

        return result;
    }

    /**
     * Inserts the same work line into every week between trk_s_day and trk_e_day, one call to the
     * single-line insertTrkData per week. All copies share one new group id and are marked as
     * repeated ("Y"). Each week commits in its own transaction, so a failure in one week leaves
     * the weeks already written in place. The result is true if at least one week got its line.
     * Exceptions are logged and not rethrown.
     */
    public boolean insertRptData(TrkRecord trkRc) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("insertRptData() 시작");
        }
        boolean result = false;
        DateManager dateManager = new DateManager();

       	// One group id is generated before the loop, so every weekly copy carries the same
       	// trk_group_id. deleteRptData and getTrkInfo rely on that to find all copies later.
       	UUID uuid = UUID.randomUUID();
       	String group_id=uuid.toString();

        List<DateRecord> dateList = null;
        try {
	        // The week list comes from DateManager in ascending order. Each DateRecord supplies
	        // the year, month, ISO week number and full begin and end dates of one week.
	        dateList = dateManager.getDateList(trkRc.getTrk_s_day(), trkRc.getTrk_e_day(), "asc");

	        Iterator<DateRecord> iter = dateList.iterator();
	        while(iter.hasNext()){
				DateRecord dateRc = iter.next();

				// The same trkRc object is overwritten on every pass. Its header fields identify
				// the target week, and they are used to create the header when that week has none
				// yet.
				trkRc.setTs_year(dateRc.getYear());
				trkRc.setTs_month(dateRc.getMonth());
				trkRc.setTs_week(dateRc.getWeek_num());
				trkRc.setTs_s_date(dateRc.getFull_begin_date());
				trkRc.setTs_e_date(dateRc.getFull_end_date());
				trkRc.setTs_prop_yn("N");
				trkRc.setTs_appr_yn("N");
				trkRc.setTs_appr_yn("N");

				// trk 테이블에 정보 추가/////////////////////////////////////

				trkRc.setTrk_year(dateRc.getYear());
				trkRc.setTrk_month(dateRc.getMonth());
				trkRc.setTrk_week(dateRc.getWeek_num());
				trkRc.setTrk_group_id(group_id);	//반복실적의 그룹 아이디로 사용될 그룹ID 부여
				trkRc.setTrk_rpt_yn("Y");	//해당 주차는 반복실적 여부 Y

				// A week whose header is already proposed does not receive the line, and that is
				// not reported as an error here.
				if(insertTrkData(trkRc)){       //한건으로
					result = true;
				}
	        }
	        if (logger.isDebugEnabled()) {
	            logger.debug("insertRptData() 종료");
	        }
       	} catch (SQLException se) {
            logger.error(se);
		} catch (Exception e) {
		    logger.error(e);
		}
        return result;
    }

    /* --------------------------------------------------------
     * getTs_id: ts테이블에서 로그인자와 일자기반으로 ts_id 추출
     --------------------------------------------------------- */
    public TrkRecord getTs_id(String user_id, String year, String month, String week)
            throws Exception {

        // Finds the header of one user's week and returns a record holding only ts_id and
        // ts_prop_yn. It returns null when there is no match or when the query fails. If several
        // headers match, the last row read wins. Runs on its own connection, so it sees only
        // committed data, not rows written by a transaction still open elsewhere.
        if (logger.isDebugEnabled()) {
            logger.debug("getTs_id() 시작");
        }

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = "select ts_id, ts_prop_yn\n" +
                "  from ecf_rmt_ts\n" +
                " where ts_user_id = ?\n" +
                "   and ts_year = ?\n" +
                "   and ts_week = ?\n" +
                "   and ts_month = ?\n";
        TrkRecord rc = null;

        try {
            conn = new DBSource().getConnection("egene");
            pstmt = conn.prepareStatement(sql);
            // The binding order is user, year, week, month, matching the placeholder order of the
            // where clause rather than the parameter order of the method.
            pstmt.setString(1, user_id);
            pstmt.setString(2, year);
            pstmt.setString(3, week);
            pstmt.setString(4, month);

            rs = pstmt.executeQuery();
            while (rs.next()) {
                rc = new TrkRecord();
                rc.setTs_id(rs.getString("ts_id"));
                rc.setTs_prop_yn(rs.getString("ts_prop_yn"));
            }

            if (logger.isDebugEnabled()) {
                logger.debug(sql);
                logger.debug("getTs_id() 종료");
            }

        } catch (SQLException se) {
            logger.error(se);
            return rc;
        } catch (Exception e) {
            logger.error(e);
            return rc;
        } finally {
            close(conn, pstmt, rs);
        }

        return rc;
    }

    /* ==================================================================
     * 주차별 정보리스트(ts)
     ================================================================== */

    public List<TrkRecord> getTsList(String sdt
            , String edt
            , String dept_id
            , String team_id
            , String user_id
            , String prop_yn
            , String appr_yn)
            throws Exception {

        // Lists week headers whose ISO week falls between sdt and edt, both given as YYYY-MM-DD
        // text. Optional equality filters apply when the matching argument is non-empty. prop_yn
        // and appr_yn must not be null, because they are compared before the null-checked filters.
        // Rows are ordered by department, team and user name, then by begin and end date. On any
        // exception, the rows read so far are returned.
        if (logger.isDebugEnabled()) {
            logger.debug("getTsList() 시작");
        }

        DBSource dbSource = new DBSource();
        // Subquery t5 generates one row per ISO week, each starting on the Monday of sdt's week
        // and stepping 7 days. The row count is ((Monday of edt − Monday of sdt) + 1) / 7 + 1,
        // truncated by CONNECT BY. For Mondays 14 days apart this is 15 / 7 + 1, about 3.14, which
        // gives weeks 1, 2 and 3. The team join is outer, so headers without a team are still
        // listed.
        String sql
                = "SELECT t1.ts_id,\n"
                + "    t1.ts_dept_id,\n"
                + "    t3.dpt_name ts_dept_name,\n"
                + "    t1.ts_team_id,\n"
                + "    t2.tm_name ts_team_name,\n"
                + "    t1.ts_user_id,\n"
                + "    t4.ts_user_name,\n"
                + "    t1.ts_year,\n"
                + "    t1.ts_month,\n"
                + "    t1.ts_week,\n"
                + "    t1.ts_begin_date,\n"
                + "    t1.ts_end_date\n"
                + "  FROM ecf_rmt_ts t1, ecf_team t2 , ecf_dept t3,\n"
                + "\t\t(select a.usr_id,\n"
                + "\t\t\t\tb.emp_name ts_user_name\n"
                + "\t\t\tfrom ecf_user a, ecf_employee b\n"
                + "\t\t\twhere a.usr_emp_id = b.emp_id\n"
                + "\t\t) t4,\n"
                + "       (SELECT TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"
                + "                             ((LEVEL - 1) * 7),\n"
                + "                             'IW') ,\n"
                + "                       'YYYY') YYYY,\n"
                + "               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"
                + "                             ((LEVEL - 1) * 7),\n"
                + "                             'IW') ,\n"
                + "                       'MM') MM,\n"
                + "               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"
                + "                             ((LEVEL - 1) * 7),\n"
                + "                             'IW'),\n"
                + "                       'IW') WW,\n"
                + "               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"
                + "                             ((LEVEL - 1) * 7),\n"
                + "                             'IW'),\n"
                + "                       'dd') BEGIN_DAY,\n"
                + "               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"
                + "                             ((LEVEL - 1) * 7),\n"
                + "                             'IW') + 6,\n"
                + "                       'dd') END_DAY\n"
                + "          FROM DUAL\n"
                + "        CONNECT BY LEVEL <=\n"
                + "                   ((TRUNC(TO_DATE(?, 'YYYY-MM-DD'), 'IW')) -- 검색종료일\n"
                + "                   - (TRUNC(TO_DATE(?, 'YYYY-MM-DD'), 'IW')) -- 검색시작일\n"
                + "                   + 1) / 7 + 1) t5\n"
                + "  WHERE t1.ts_team_id = t2.tm_id(+)\n"
                + "\tand t1.ts_dept_id = t3.dpt_id\n"
                + "\tand t1.ts_user_id = t4.usr_id\n"
                + "\tand t1.ts_year = t5.YYYY\n"
                + "\tand t1.ts_week = t5.WW\n"
                + "\tand t1.ts_month = t5.MM\n";
        // The optional conditions are appended in a fixed order. The bind block below must set
        // their values in exactly that order, because the positions depend on which filters are
        // present.
        if (!prop_yn.equals("")) {
            sql += "  and t1.ts_prop_yn = ?\n";
        }
        if (!appr_yn.equals("")) {
            sql += "  and t1.ts_appr_yn = ?\n";
        }
        if (dept_id != null && !dept_id.equals("")) {
            sql += "  and t1.ts_dept_id = ?\n";
        }
        if (team_id != null && !team_id.equals("")) {
            sql += "  and t1.ts_team_id = ?\n";
        }
        if (user_id != null && !user_id.equals("")) {
            sql += "  and t1.ts_user_id = ?\n";
        }
        sql += "\tORDER BY ts_dept_name, ts_team_name, t4.ts_user_name, t1.ts_begin_date, t1.ts_end_date\n";


        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        List<TrkRecord> plist = new ArrayList<TrkRecord>();

        try {

            conn = dbSource.getConnection("egene");

	        pstmt = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);

	        int i = 1;
	        // The first five placeholders are the sdt values inside t5's select list. Then comes
	        // edt, as the end of the CONNECT BY range, and sdt again as its start.
	        pstmt.setString(i++, sdt);
	        pstmt.setString(i++, sdt);
	        pstmt.setString(i++, sdt);
	        pstmt.setString(i++, sdt);
	        pstmt.setString(i++, sdt);
	        pstmt.setString(i++, edt);
	        pstmt.setString(i++, sdt);
	        if (!prop_yn.equals("")) {
	            pstmt.setString(i++, prop_yn);
	        }
	        if (!appr_yn.equals("")) {
	            pstmt.setString(i++, appr_yn);
	        }
	        if (dept_id != null && !dept_id.equals("")) {
	            pstmt.setString(i++, dept_id);
	        }
	        if (team_id != null && !team_id.equals("")) {
	            pstmt.setString(i++, team_id);
	        }
	        if (user_id != null && !user_id.equals("")) {
	            pstmt.setString(i++, user_id);
	        }

	        rs = pstmt.executeQuery();
            TrkRecord rc = null;

            while (rs.next()) {
                rc = new TrkRecord();

		            rc.setTs_id(rs.getString("ts_id"));
		            rc.setTs_dept_id(rs.getString("ts_dept_id"));
		            rc.setTs_dept_name(rs.getString("ts_dept_name"));
                rc.setTs_team_id(rs.getString("ts_team_id"));
                rc.setTs_team_name(rs.getString("ts_team_name"));
	            rc.setTs_user_id(rs.getString("ts_user_id"));
	            rc.setTs_user_name(rs.getString("ts_user_name"));
	            rc.setTs_year(rs.getString("ts_year"));
	            rc.setTs_month(rs.getString("ts_month"));
	            rc.setTs_week(rs.getString("ts_week"));
	            rc.setTs_s_date(rs.getString("ts_begin_date"));
	            rc.setTs_e_date(rs.getString("ts_end_date"));

	            plist.add(rc);
	        }

	        if (logger.isDebugEnabled()) {
	            logger.debug(sql);
	            logger.debug("getTsList() 종료");
	        }

        } catch (SQLException se) {
            logger.error(se);
            return plist;
        } catch (Exception e) {
            logger.error(e);
            return plist;
        } finally {
            close(conn, pstmt, rs);
        }

        return plist;
    }

    /**
     * Sets ts_prop_yn to stat for every given header id in one transaction. It returns true after
     * commit whether or not any id matched, and an empty array commits nothing and still returns
     * true. Any failure, including a null array, rolls back all updates and returns false.
     */
    public boolean updateProps(String[] ts_ids, String stat)
            throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("updateProps() 시작");
        }

        String sql =
                "update ecf_rmt_ts set ts_prop_yn = ? where ts_id = ?";

        Connection conn = null;
        PreparedStatement pstmt = null;
        boolean result = false;

        try {
	        conn = new DBSource().getConnection("egene");
	        conn.setAutoCommit(false);
	        pstmt = conn.prepareStatement(sql);
	        // The per-id update counts are ignored, so unknown ids do not affect the result.
	        for(int i=0;i<ts_ids.length;i++)
	        {
	            int j = 1;
	            pstmt.setString(j++, stat);
	            pstmt.setString(j++, ts_ids[i]);
	            pstmt.executeUpdate();
	        }

            result = true;
            conn.commit();
            // Auto-commit is restored before close hands the connection back.
            conn.setAutoCommit(true);

            if (logger.isDebugEnabled()) {
                logger.debug(sql);
                logger.debug("updateProps() 종료");
            }

        } catch (SQLException se) {
            result = false;
            if(conn != null) conn.rollback();
            logger.error(se);
            return result;
        } catch (Exception e) {
            result = false;
            if(conn != null) conn.rollback();
            logger.error(e);
            return result;
        } finally {
            close(conn, pstmt);
        }

        return result;

    }

    /**
     * Same flow as updateProps, but it sets ts_appr_yn to stat and records approver_id on every
     * listed header. The result is true after commit whether or not any id matched, and false
     * after a rollback on any failure.
     */
    public boolean updateApprs(String[] ts_ids, String stat, String approver_id)
            throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("updateApprs() 시작");
        }

        String sql =
                "update ecf_rmt_ts set ts_appr_yn = ?, ts_approver_id = ? where ts_id = ?";

        Connection conn = null;
        PreparedStatement pstmt = null;
        boolean result = false;

        try {
            conn = new DBSource().getConnection("egene");
            conn.setAutoCommit(false);
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; i < ts_ids.length; i++) {
                int j = 1;
                pstmt.setString(j++, stat);
                pstmt.setString(j++, approver_id);

                pstmt.setString(j++, ts_ids[i]);
                pstmt.executeUpdate();
            }

            result = true;
            conn.commit();
            conn.setAutoCommit(true);

            if (logger.isDebugEnabled()) {
                logger.debug(sql);
                logger.debug("updateApprs() 종료");
            }

        } catch (SQLException se) {
            result = false;
            if(conn != null) conn.rollback();
            logger.error(se);
            return result;

        } catch (Exception e) {
            result = false;
            if(conn != null) conn.rollback();
            logger.error(e);
            return result;

        } finally {
            close(conn, pstmt);
        }

        return result;

    }

    /**
     * Returns every work line joined with its header, user, team, department and code names, for
     * ISO weeks between sdt and edt. dept_id, team_id and user_id must be non-null, and an empty
     * string skips the filter. Unlike the other list methods, a failure is logged and then
     * rethrown as a new exception without the original cause.
     */
    public List<TrkRecord> getTrkList(String sdt, String edt, String dept_id
            , String team_id, String user_id)
            throws Exception {

        if (logger.isDebugEnabled()) {
            logger.debug("getTrkList() 시작");
        }

        DBSource dbSource = new DBSource();
        // The task name shown is the code name of trk_task_id when trk_pfm_id is null or the text
        // "null", and the pfm request title otherwise. The typed-in name is returned separately as
        // ems_task_name. The week subquery subtracts one extra day from the start Monday, which
        // still yields n+1 weeks for Mondays 7n days apart: for 14 days, 16 / 7 + 1 gives 3.
        String sql =
			"SELECT t2.trk_id,\n" +
			"       t2.ts_id,\n" +
			"       t1.ts_dept_id,\n" +
			"       d.dpt_name,\n"+
			"       t1.ts_team_id,\n" +
			"       c.tm_name,\n" +
			"       t1.ts_user_id,\n" +
			"       b.emp_name,\n" +
			"       t1.ts_prop_yn,\n" +
			"       t1.ts_appr_yn,\n" +
			"       t2.trk_act_id,\n" +
			"       t4.cod_name trk_act_name,\n" +
			"       t2.trk_group_id,\n" +
			"       t2.trk_task_id,\n" +
			"       decode(t2.trk_pfm_id, null, t5.cod_name, 'null', t5.cod_name, t7.pfm_req_title) trk_task_name,\n" +
			"       t2.trk_task_name ems_task_name,\n" +
			"       t2.trk_desc,\n" +
			"       t2.trk_year,\n" +
			"       t2.trk_month,\n" +
			"       t2.trk_week,\n" +
			"       t2.trk_sun,\n" +
			"       t2.trk_mon,\n" +
			"       t2.trk_tue,\n" +
			"       t2.trk_wed,\n" +
			"       t2.trk_thr,\n" +
			"       t2.trk_fri,\n" +
			"       t2.trk_sat,\n" +
			"       t2.trk_rpt_yn,\n" +
			"       t2.trk_pfm_id\n" +
			"  FROM ecf_rmt_ts t1,\n" +
			"       ecf_rmt_trk t2,\n" +
			"       ecf_user a, ecf_employee b, ecf_team c, ecf_dept d,\n" +
			"       ecf_code t4,ecf_code t5, eso_pfm t7,\n" +
			"       (SELECT TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n" +		//sdt 검색일자(시작)
			"                             ((LEVEL - 1) * 7),\n" +
			"                             'IW'),\n" +
			"                       'YYYY') YYYY,\n" +
			"               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"+
			"                             ((LEVEL - 1) * 7),\n"+
			"                             'IW'),\n"+
			"                       'MM') MM,\n"+
			"               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"+
			"                             ((LEVEL - 1) * 7),\n"+
			"                             'IW'),\n"+
			"                       'IW') WW,\n"+
			"               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"+
			"                             ((LEVEL - 1) * 7),\n"+
			"                             'IW'),\n"+
			"                       'dd') BEGIN_DAY,\n"+
			"               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"+
			"                             ((LEVEL - 1) * 7),\n"+
			"                             'IW') + 6,\n"+
			"                       'dd') END_DAY\n"+
			"          FROM DUAL\n"+
			"        CONNECT BY LEVEL <=\n"+
			"                   ((TRUNC(TO_DATE(?, 'YYYY-MM-DD'), 'IW')) -- 검색종료일\n"+	//edt 검색일자(마지막)
			"                   - (TRUNC(TO_DATE(?, 'YYYY-MM-DD'), 'IW') - 1) -- 검색시작일\n"+	// sdt 검색일자(시작)
			"                   + 1) / 7 + 1) t6\n"+
			"WHERE t1.ts_id = t2.ts_id\n"+
			"  AND t1.ts_year = t2.trk_year\n"+
			"  AND t1.ts_week = t2.trk_week\n"+
			"  AND t1.ts_user_id = a.usr_id\n"+
			"  and a.usr_emp_id = b.emp_id\n"+
			"  and t1.ts_team_id =c.tm_id(+)\n"+
			"  and t1.ts_dept_id = d.dpt_id\n"+
			"  AND t2.trk_act_id = t4.cod_id\n"+
			"  AND t2.trk_task_id = t5.cod_id(+)\n"+
			"  AND t2.trk_pfm_id = t7.pfm_id(+)\n"+
			"  AND t1.ts_year = t6.YYYY\n"+
			"  AND t1.ts_week = t6.WW\n"+
			"  AND t1.ts_month = t6.MM";

        if (!dept_id.equals("")) {
            sql += "   AND t1.ts_dept_id = ?\n";
        }
        if (!team_id.equals("")) {
            sql += "   AND t1.ts_team_id = ?\n";
        }
        if (!user_id.equals("")) {
            sql += "   AND t1.ts_user_id = ?\n";
        }
        sql += " ORDER BY d.dpt_name, c.tm_name, b.emp_name, trk_act_name, trk_task_name";

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;

        List<TrkRecord> plist = new ArrayList<TrkRecord>();

        try {
            conn = dbSource.getConnection("egene");
            pstmt = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
            int i = 1;
            // The bind order is the same as in getTsList: five sdt values for the select list,
            // then edt and sdt for the CONNECT BY range.
            pstmt.setString(i++, sdt);
            pstmt.setString(i++, sdt);
            pstmt.setString(i++, sdt);
            pstmt.setString(i++, sdt);
            pstmt.setString(i++, sdt);
            pstmt.setString(i++, edt);
            pstmt.setString(i++, sdt);

            if (!dept_id.equals("")) {
                pstmt.setString(i++, dept_id);
            }
            if (!team_id.equals("")) {
                pstmt.setString(i++, team_id);
            }
            if (!user_id.equals("")) {
                pstmt.setString(i++, user_id);
            }

            rs = pstmt.executeQuery();
            TrkRecord rc = null;

            while (rs.next()) {
                rc = new TrkRecord();
		            rc.setTrk_id(rs.getString("trk_id"));
		            rc.setTs_id(rs.getString("ts_id"));
		            rc.setTs_dept_id(rs.getString("ts_dept_id"));
		            rc.setTs_dept_name(rs.getString("dpt_name"));
		            rc.setTs_team_id(rs.getString("ts_team_id"));
		            rc.setTs_team_name(rs.getString("tm_name"));
		            rc.setTs_user_id(rs.getString("ts_user_id"));
		            rc.setTs_user_name(rs.getString("emp_name"));
		            rc.setTs_prop_yn(rs.getString("ts_prop_yn"));
		            rc.setTs_appr_yn(rs.getString("ts_appr_yn"));
		            rc.setTrk_act_id(rs.getString("trk_act_id"));
		            rc.setTrk_act_name(rs.getString("trk_act_name"));
		            rc.setTrk_group_id(rs.getString("trk_group_id"));
		            rc.setTrk_task_id(rs.getString("trk_task_id"));
		            rc.setTrk_task_name(rs.getString("trk_task_name"));
		            rc.setTrk_ems_task_name(rs.getString("ems_task_name"));
		            rc.setTrk_desc(rs.getString("trk_desc"));
		            rc.setTrk_year(rs.getString("trk_year"));
		            rc.setTrk_month(rs.getString("trk_month"));
		            rc.setTrk_week(rs.getString("trk_week"));
		            rc.setTrk_sun(rs.getFloat("trk_sun"));
		            rc.setTrk_mon(rs.getFloat("trk_mon"));
		            rc.setTrk_tue(rs.getFloat("trk_tue"));
		            rc.setTrk_wed(rs.getFloat("trk_wed"));
		            rc.setTrk_thr(rs.getFloat("trk_thr"));
		            rc.setTrk_fri(rs.getFloat("trk_fri"));
		            rc.setTrk_sat(rs.getFloat("trk_sat"));
		            rc.setTrk_rpt_yn(rs.getString("trk_rpt_yn"));
		            rc.setTrk_pfm_id(rs.getString("trk_pfm_id"));
	            plist.add(rc);
	        }

	        if (logger.isDebugEnabled()) {
	            logger.debug(sql);
	            logger.debug("getTrkList() 종료");
	        }
	        return plist;
        } catch (SQLException se) {
            logger.error(se);
            throw new SQLException();
        } catch (Exception e) {
            logger.error(e);
            throw new Exception();
        } finally {
            close(conn, pstmt, rs);
        }
    }

    /* --------------------------------------------------------
     * getTrkListByGroupId : 일자별상세리스트 기본정보
     --------------------------------------------------------- */
    public List<TrkRecord> getTrkListByGroupId(String sdt, String edt, String dept_id, String team_id, String user_id)
            throws Exception {

        // Lists one row per distinct work item in the week range rather than one per week. GROUP
        // BY collapses the weekly copies of a line that share a group id and have the same
        // activity, task, description and pfm link. Filter arguments must be non-null, and an
        // empty string skips the filter. On failure, the rows read so far are returned.
        if (logger.isDebugEnabled()) {
            logger.debug("getTrkListByGroupId() 시작");
        }

        DBSource dbSource = new DBSource();
        String sql
                = "SELECT t2.trk_group_id,\n"
                + "       t1.ts_dept_id,\n"
                + "       d.dpt_name,\n"
                + "       t1.ts_team_id,\n"
                + "       c.tm_name,\n"
                + "       t1.ts_user_id,\n"
                + "       b.emp_name,\n"
                + "       t2.trk_act_id,\n"
                + "       t4.cod_name trk_act_name,\n"
                + "       t2.trk_task_id,\n"
                + "       decode(t2.trk_pfm_id, null, t5.cod_name, 'null', t5.cod_name, t7.pfm_req_title) trk_task_name,\n"
                + "       t2.trk_task_name ems_task_name,\n"
                + "       t2.trk_desc,\n"
                + "       t2.trk_pfm_id\n"
                + "  FROM ecf_rmt_ts t1,\n"
                + "       ecf_rmt_trk t2,\n"
                + "       ecf_user a, ecf_employee b, ecf_team c, ecf_dept d,\n"
                + "       ecf_code t4,ecf_code t5, eso_pfm t7,\n"
                + "       (SELECT TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"
                + "                             ((LEVEL - 1) * 7),\n"
                + "                             'IW'),\n"
                + "                       'YYYY') YYYY,\n"
                + "               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"
                + "                             ((LEVEL - 1) * 7),\n"
                + "                             'IW'),\n"
                + "                       'MM') MM,\n"
                + "               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"
                + "                             ((LEVEL - 1) * 7),\n"
                + "                             'IW'),\n"
                + "                       'IW') WW,\n"
                + "               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"
                + "                             ((LEVEL - 1) * 7),\n"
                + "                             'IW'),\n"
                + "                       'dd') BEGIN_DAY,\n"
                + "               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"
                + "                             ((LEVEL - 1) * 7),\n"
                + "                             'IW') + 6,\n"
                + "                       'dd') END_DAY\n"
                + "          FROM DUAL\n"
                + "        CONNECT BY LEVEL <=\n"
                + "                   ((TRUNC(TO_DATE(?, 'YYYY-MM-DD'), 'IW')) -- 검색종료일\n"
                + "                   - (TRUNC(TO_DATE(?, 'YYYY-MM-DD'), 'IW') - 1) -- 검색시작일\n"
                + "                   + 1) / 7 + 1) t6\n"
                + " WHERE t1.ts_id = t2.ts_id\n"
                + "   AND t1.ts_year = t2.trk_year\n"
                + "   AND t1.ts_week = t2.trk_week\n"
                + "   AND t1.ts_user_id = a.usr_id\n"
                + "   and a.usr_emp_id = b.emp_id\n"
                + "   and t1.ts_team_id =c.tm_id(+)\n"
                + "   and t1.ts_dept_id = d.dpt_id\n"
                + "   AND t2.trk_act_id = t4.cod_id\n"
                + "   AND t2.trk_task_id = t5.cod_id(+)\n"
                + "   AND t2.trk_pfm_id = t7.pfm_id(+)\n"
                + "   AND t1.ts_year = t6.YYYY\n"
                + "   AND t1.ts_week = t6.WW\n"
                + "   AND t1.ts_month = t6.MM\n";
        if (!dept_id.equals("")) {
            sql += "   AND t1.ts_dept_id = ?\n";
        }
        if (!team_id.equals("")) {
            sql += "   AND t1.ts_team_id = ?\n";
        }
        if (!user_id.equals("")) {
            sql += "   AND t1.ts_user_id = ?\n";
        }

        // Every non-aggregated column of the select list, including t5.cod_name and
        // t7.pfm_req_title used inside the decode, must appear here or Oracle rejects the query.
        // Lines in the same group that differ in any of these columns still come out as separate
        // rows.
        sql += "group by t2.trk_group_id,\n"
                + "       t1.ts_dept_id,\n"
                + "       d.dpt_name,\n"
                + "       t1.ts_team_id,\n"
                + "       c.tm_name,\n"
                + "       t1.ts_user_id,\n"
                + "       b.emp_name,\n"
                + "       t2.trk_act_id,\n"
                + "       t4.cod_name,\n"
                + "       t2.trk_task_id,\n"
                + "       t5.cod_name,\n"
                + "       t7.pfm_req_title,\n"
                + "       t2.trk_task_name,\n"
                + "       t2.trk_desc,\n"
                + "       t2.trk_pfm_id\n"
        ;

        sql += " ORDER BY d.dpt_name, c.tm_name, b.emp_name, trk_act_name, trk_task_name";

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;

        List<TrkRecord> plist = new ArrayList<TrkRecord>();

        try {

            conn = dbSource.getConnection("egene");

	        pstmt = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);

	        int i = 1;
	        // The bind order is the same as in the other range queries: five sdt values, then edt,
	        // then sdt.
	        pstmt.setString(i++, sdt);
	        pstmt.setString(i++, sdt);
	        pstmt.setString(i++, sdt);
	        pstmt.setString(i++, sdt);
	        pstmt.setString(i++, sdt);
	        pstmt.setString(i++, edt);
	        pstmt.setString(i++, sdt);

	        if (!dept_id.equals("")) {
	            pstmt.setString(i++, dept_id);
	        }
	        if (!team_id.equals("")) {
	            pstmt.setString(i++, team_id);
	        }
	        if (!user_id.equals("")) {
	            pstmt.setString(i++, user_id);
	        }

	        rs = pstmt.executeQuery();
            TrkRecord rc = null;

            while (rs.next()) {
                rc = new TrkRecord();
	            rc.setTrk_group_id(rs.getString("trk_group_id"));
	            rc.setTs_dept_id(rs.getString("ts_dept_id"));
	            rc.setTs_dept_name(rs.getString("dpt_name"));
	            rc.setTs_team_id(rs.getString("ts_team_id"));
	            rc.setTs_team_name(rs.getString("tm_name"));
	            rc.setTs_user_id(rs.getString("ts_user_id"));
	            rc.setTs_user_name(rs.getString("emp_name"));
	            rc.setTrk_act_id(rs.getString("trk_act_id"));
	            rc.setTrk_act_name(rs.getString("trk_act_name"));
	            rc.setTrk_task_id(rs.getString("trk_task_id"));
	            rc.setTrk_task_name(rs.getString("trk_task_name"));
	            rc.setTrk_ems_task_name(rs.getString("ems_task_name"));
	            rc.setTrk_desc(rs.getString("trk_desc"));
	            rc.setTrk_pfm_id(rs.getString("trk_pfm_id"));

	            plist.add(rc);
	        }

	        if (logger.isDebugEnabled()) {
	            logger.debug(sql);
	            logger.debug("getTrkListByGroupId() 종료");
	        }

        } catch (SQLException se) {
            logger.error(se);
            return plist;
        } catch (Exception e) {
            logger.error(e);
            return plist;
        } finally {
            close(conn, pstmt, rs);
        }

        return plist;
    }


    /* --------------------------------------------------------
     * getTrkListByTsId : 주차별,업무별(주차, 반복)리스트
     --------------------------------------------------------- */
    public List<TrkRecord> getTrkListByTsId(String ts_id)
            throws Exception {

        // Returns all work lines of one header, with the same joined names and task-name decode as
        // getTrkList. Rows are ordered by activity and task name. It has no week-range subquery
        // because the header id already fixes the week. On failure, the rows read so far are
        // returned.
        if (logger.isDebugEnabled()) {
            logger.debug("getTrkListByTsId() 시작");
        }

        DBSource dbSource = new DBSource();
        String sql
                = "SELECT t2.trk_id,\n"
                + "       t2.ts_id,\n"
                + "       t1.ts_dept_id,\n"
                + "       d.dpt_name,\n"
                + "       t1.ts_team_id,\n"
                + "       c.tm_name,\n"
                + "       t1.ts_user_id,\n"
                + "       b.emp_name,\n"
                + "       t1.ts_prop_yn,\n"
                + "       t1.ts_appr_yn,\n"
                + "       t2.trk_act_id,\n"
                + "       t4.cod_name trk_act_name,\n"
                + "       t2.trk_group_id,\n"
                + "       t2.trk_task_id,\n"
                + "       decode(t2.trk_pfm_id, null, t5.cod_name, 'null', t5.cod_name, t7.pfm_req_title) trk_task_name,\n"
                + "       t2.trk_task_name ems_task_name,\n"
                + "       t2.trk_desc,\n"
                + "       t2.trk_year,\n"
                + "       t2.trk_month,\n"
                + "\t\tt2.trk_week,\n"
                + "\t\tt2.trk_sun,\n"
                + "\t\tt2.trk_mon,\n"
                + "\t\tt2.trk_tue,\n"
                + "\t\tt2.trk_wed,\n"
                + "\t\tt2.trk_thr,\n"
                + "\t\tt2.trk_fri,\n"
                + "\t\tt2.trk_sat,\n"
                + "\t\tt2.trk_rpt_yn\n"	/* 해당항목은 반복항목 여부에 대한 결과 */
                + "  FROM ecf_rmt_ts t1,\n"
                + "       ecf_rmt_trk t2,\n"
                + "       ecf_user a, ecf_employee b, ecf_team c, ecf_dept d,\n"
                + "       ecf_code t4,ecf_code t5, eso_pfm t7\n"
                + " WHERE t1.ts_id = t2.ts_id\n"
                + "   AND t1.ts_year = t2.trk_year\n"
                + "   AND t1.ts_week = t2.trk_week\n"
                + "   AND t1.ts_user_id = a.usr_id\n"
                + "   and a.usr_emp_id = b.emp_id\n"
                + "   and t1.ts_team_id =c.tm_id(+)\n"
                + "   and t1.ts_dept_id = d.dpt_id\n"
                + "   AND t2.trk_act_id = t4.cod_id\n"
                + "   AND t2.trk_task_id = t5.cod_id(+)\n"
                + "   AND t2.trk_pfm_id = t7.pfm_id(+)\n"
                + "   AND t1.ts_id = ?\n"
        ;

        sql += " ORDER BY trk_act_name, trk_task_name";

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;

        List<TrkRecord> plist = new ArrayList<TrkRecord>();

        try {

            conn = dbSource.getConnection("egene");

	        pstmt = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);

	        int i = 1;
	        pstmt.setString(i++, ts_id);

	        rs = pstmt.executeQuery();
            TrkRecord rc = null;

            while (rs.next()) {
                rc = new TrkRecord();
		            rc.setTrk_id(rs.getString("trk_id"));
		            rc.setTs_id(rs.getString("ts_id"));
		            rc.setTs_dept_id(rs.getString("ts_dept_id"));
		            rc.setTs_dept_name(rs.getString("dpt_name"));
		            rc.setTs_team_id(rs.getString("ts_team_id"));
		            rc.setTs_team_name(rs.getString("tm_name"));
		            rc.setTs_user_id(rs.getString("ts_user_id"));
		            rc.setTs_user_name(rs.getString("emp_name"));
		            rc.setTs_prop_yn(rs.getString("ts_prop_yn"));
		            rc.setTs_appr_yn(rs.getString("ts_appr_yn"));
		            rc.setTrk_group_id(rs.getString("trk_group_id"));
		            rc.setTrk_act_id(rs.getString("trk_act_id"));
		            rc.setTrk_act_name(rs.getString("trk_act_name"));
		            rc.setTrk_task_id(rs.getString("trk_task_id"));
		            rc.setTrk_task_name(rs.getString("trk_task_name"));
		            rc.setTrk_ems_task_name(rs.getString("ems_task_name"));
		            rc.setTrk_desc(rs.getString("trk_desc"));
		            rc.setTrk_year(rs.getString("trk_year"));
		            rc.setTrk_month(rs.getString("trk_month"));
		            rc.setTrk_week(rs.getString("trk_week"));
		            rc.setTrk_sun(rs.getFloat("trk_sun"));
		            rc.setTrk_mon(rs.getFloat("trk_mon"));
		            rc.setTrk_tue(rs.getFloat("trk_tue"));
		            rc.setTrk_wed(rs.getFloat("trk_wed"));
		            rc.setTrk_thr(rs.getFloat("trk_thr"));
		            rc.setTrk_fri(rs.getFloat("trk_fri"));
		            rc.setTrk_sat(rs.getFloat("trk_sat"));
		            rc.setTrk_rpt_yn(rs.getString("trk_rpt_yn"));

		            plist.add(rc);
	        }

	        if (logger.isDebugEnabled()) {
	            logger.debug(sql);
	            logger.debug("getTrkListByTsId() 종료");
	        }

        } catch (SQLException se) {
            logger.error(se);
            return plist;
        } catch (Exception e) {
            logger.error(e);
            return plist;
        } finally {
            close(conn, pstmt, rs);
        }

        return plist;
    }

    /* --------------------------------------------------------
     * getTrkInfo : 그룹ID 기준 요일별 공수 조회
     --------------------------------------------------------- */
    public List<TrkRecord> getTrkInfo(String trk_id, String year, String week)
            throws Exception {

        // Returns the seven daily hour values of every line whose trk_group_id equals the first
        // argument, despite its trk_id name. An empty year or week drops that condition, so with
        // both empty every weekly copy of a repeated group is returned. Both must be non-null.
        // Each record has only the day fields set.
        if (logger.isDebugEnabled()) {
            logger.debug("getTrkInfo() 시작");
            logger.debug("trk_id:" + trk_id + ", year:" + year + ", week:" + week);
        }

        DBSource dbSource = new DBSource();
        String sql = "SELECT\n" +
                "       t1.trk_mon,\n" +
                "       t1.trk_tue,\n" +
                "       t1.trk_wed,\n" +
                "       t1.trk_thr,\n" +
                "       t1.trk_fri,\n" +
                "       t1.trk_sat,\n" +
                "       t1.trk_sun\n" +
                "  FROM ecf_rmt_trk t1\n" +
                " WHERE t1.trk_group_id = ?\n";

        // Placeholders are added only for non-empty filters. The bind block below must follow the
        // same conditions in the same order so the positions stay aligned.
        if (!year.equals("")) {
            sql += "  AND t1.trk_year = ?\n";
        }
        if (!week.equals("")) {
            sql += "  AND t1.trk_week = ?\n";
        }

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;

        List<TrkRecord> plist = new ArrayList<TrkRecord>();

        try {

            conn = dbSource.getConnection("egene");

	        pstmt = conn.prepareStatement(sql);

	        int i = 1;
	        pstmt.setString(i++, trk_id);
	        if (!year.equals("")) {
	            pstmt.setString(i++, year);
	        }
	        if (!week.equals("")) {
	            pstmt.setString(i++, week);
	        }

	        rs = pstmt.executeQuery();

            TrkRecord rc = null;

            while (rs.next()) {
                rc = new TrkRecord();

		            rc.setTrk_mon(rs.getFloat("trk_mon"));
		            rc.setTrk_tue(rs.getFloat("trk_tue"));
		            rc.setTrk_wed(rs.getFloat("trk_wed"));
		            rc.setTrk_thr(rs.getFloat("trk_thr"));
		            rc.setTrk_fri(rs.getFloat("trk_fri"));
		            rc.setTrk_sat(rs.getFloat("trk_sat"));
		            rc.setTrk_sun(rs.getFloat("trk_sun"));

		            plist.add(rc);
	        }

	        if (logger.isDebugEnabled()) {
	            logger.debug(sql);
	            logger.debug("getTrkInfo() 종료");
	        }

        } catch (SQLException se) {
            logger.error(se);
            return plist;
        } catch (Exception e) {
            logger.error(e);
            return plist;
        } finally {
            close(conn, pstmt, rs);
        }

        return plist;
    }

    /* --------------------------------------------------------
     * deleteRptData : 반복일정 작업시 반복업무 삭제처리 - group_id 기준
     --------------------------------------------------------- */
    public boolean deleteRptData(String[] group_id, String sdt)
            throws Exception {

        // Deletes the weekly copies of each given group whose header is not yet proposed and whose
        // week begins on or after sdt. sdt uses YYYY-MM-DD, the same format as ts_begin_date. All
        // groups are handled in one transaction. It returns true if any row was deleted. A null
        // array commits nothing and returns false.
        if (logger.isDebugEnabled()) {
            logger.debug("deleteRPTData() 시작");
        }

        Connection conn = null;
        PreparedStatement pstmt = null;
        boolean result = false;
        // The subquery selects the lines to delete through their header, because the proposal flag
        // and begin date live on ecf_rmt_ts. Headers are left in place even when they lose all
        // their lines.
        String sql =
                "delete from ecf_rmt_trk\n" +
				" where trk_id in (select t2.trk_id\n" +
				"                   from ecf_rmt_ts t1, ecf_rmt_trk t2\n" +
				"                  where t1.ts_id = t2.ts_id\n" +
				"                    and t1.ts_prop_yn = 'N'\n" +
				"                    and t2.trk_group_id = ?\n" +
				"                    and to_date(t1.ts_begin_date, 'YYYY-MM-DD') >= to_date(?, 'YYYY-MM-DD'))";

        try {

	        conn = new DBSource().getConnection("egene");
	        conn.setAutoCommit(false);  // for execute transaction
	        pstmt = conn.prepareStatement(sql);
	        if(group_id != null){
	            for(int i=0; i < group_id.length; i++){
	                pstmt.setString(1, group_id[i]);
	                pstmt.setString(2, sdt);
	                if (pstmt.executeUpdate() > 0 ) {
	                    result = true;
	                }
	            }
	        }

            conn.commit();

            if (logger.isDebugEnabled()) {
                logger.debug(sql);
                logger.debug("deleteRPTData() 종료");
            }

	    } catch (SQLException se) {
            if(conn != null) conn.rollback();
            logger.error(se);
            return result;
        } catch (Exception e) {
            if(conn != null) conn.rollback();
            logger.error(e);
            return result;
        } finally {
	        close(conn, pstmt);
        }

        return result;
    }

    /* --------------------------------------------------------
     * deleteTrkData : 반복항목 주차별/상세별 삭제
     --------------------------------------------------------- */
    public boolean deleteTrkData(String[] group_id, String ts_id)
            throws Exception {

        // Deletes the lines of each given group within one header only, in a single transaction.
        // It returns true if any row was deleted. A failure rolls back all groups and returns
        // false. The header row is not touched.
        if (logger.isDebugEnabled()) {
            logger.debug("deleteTrkData() 시작");
        }

        String sql =
                "delete from ecf_rmt_trk t\n" +
                        " where t.trk_group_id = ?\n" +
                        "   and t.ts_id = ?";

        Connection conn = null;
        PreparedStatement pstmt = null;
        boolean result = false;

        try {
	        conn = new DBSource().getConnection("egene");
	        conn.setAutoCommit(false);  // for execute transaction

	        pstmt = conn.prepareStatement(sql);
	        for(int i=0; i < group_id.length; i++){
	            pstmt.setString(1, group_id[i]);
	            pstmt.setString(2, ts_id);
	            if (pstmt.executeUpdate() > 0 ) {
	                result = true;
	            }
	        }

            conn.commit();
            if (logger.isDebugEnabled()) {
                logger.debug(sql);
                logger.debug("deleteTrkData() 종료");
            }

        } catch (SQLException se) {
            if(conn != null) conn.rollback();
            logger.error(se);
            return result;
        } catch (Exception e) {
            if(conn != null) conn.rollback();
            logger.error(e);
            return result;
        } finally {
            close(conn, pstmt);
        }

        return result;
    }

    /**
     * Deletes a header and all its lines on the given connection without committing, so the caller
     * decides when to commit or roll back. Lines are deleted before their header. The result is
     * true only when both deletes removed rows. A SQLException is rethrown so the caller's
     * transaction can roll back, while other exceptions are logged and return false.
     */
    public boolean deleteTsData(String ts_id, Connection conn)
            throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("deleteTsData() 시작");
        }

        String sql_1 =
                "delete from ecf_rmt_trk where ts_id = ?";

        String sql_2 =
                "delete from ecf_rmt_ts where ts_id = ?";

        PreparedStatement pstmt_1 = null;
        PreparedStatement pstmt_2 = null;
        boolean result = false;
        try {
            // With a null connection, a new one is fetched here. It stays in its default commit
            // mode and is not closed by this method.
            if (conn == null) {
                conn = new DBSource().getConnection("egene");
            }

            pstmt_1 = conn.prepareStatement(sql_1);
            pstmt_1.setString(1, ts_id);
            pstmt_2 = conn.prepareStatement(sql_2);
            pstmt_2.setString(1, ts_id);


            // Both deletes run (&, not &&), so a timesheet without lines loses its header too.
            if (pstmt_1.executeUpdate() > 0 & pstmt_2.executeUpdate() > 0) {
                result = true;
            }

            if (logger.isDebugEnabled()) {
                logger.debug(sql_1);
                logger.debug(sql_2);
                logger.debug("deleteTSData() 종료");
            }

        } catch (SQLException se) {
            logger.error(se);
            throw se;
        } catch (Exception e) {
            logger.error(e);
            return result;
        } finally {
            pstmt_1.close();
            pstmt_2.close();
        }

        return result;
    }

    /**
     * 자원해제 method
     *
     * @param con Connection
     * @param pstmt PreparedStatement
     * @throws Exception
     */
    private void close(Connection con, PreparedStatement pstmt) throws Exception {
        // Delegates with no ResultSet, for methods that only run updates.
        close(con, pstmt, null);
    }

	/**
	 * 자원해제 method
	 *
	 * @param con Connection
	 * @param pstmt PreparedStatement
	 * @param rs ResultSet
	 * @throws Exception
	 */
	private void close(Connection con, PreparedStatement pstmt, ResultSet rs) throws Exception {
	    // Closes the result set first, then the statement, then the connection. Null arguments are
	    // skipped. A SQLException is rethrown wrapped in a plain Exception with the original as
	    // its cause.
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
	        throw new Exception(e);
	    }
	}

}
