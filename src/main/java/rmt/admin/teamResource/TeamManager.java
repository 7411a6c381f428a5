/*
 * Stores and reads weekly working-time rows in ecf_rmt_tr. Each department/team entry over a date
 * range forms a group of per-week rows that share one tr_group_id. insertData expands the range
 * into weeks through DateManager, updateData replaces a group's rows under a new group id, and
 * deleteData removes whole groups. The read methods list groups that match a range, fetch one
 * group's weekly rows, and count a group's rows per month. Each call opens its own "egene"
 * connection and frees it in finally through the private close helpers.
 */
package rmt.admin.teamResource;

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

public class TeamManager {
	protected static final Log logger = LogFactory.getLog(TeamManager.class);
	
    /**
     * insertData 부서/팀별로 기간 내 주간 가동시간을 등록함
     * @param request
     * @return boolean
     * @throws Exception
     * @brief 중복체크 안해도 됨
     */
	public boolean insertData(HttpServletRequest request) throws Exception {
    	
		if(logger.isDebugEnabled()){
            logger.debug("insertData() 시작");
        }

    	boolean result = false;
		DBSource dbSource = new DBSource();

        // Eleven placeholders follow the sequence value, bound by position in this order: group,
        // dept, team, range start and range end, then year, month, week, begin day, end day and
        // the hour value.
        String sql =
        	"insert into ecf_rmt_tr\n" +
            "  (tr_id,\n" +
            "   tr_group_id,\n" +
            "   tr_dept_id,\n" +
            "   tr_team_id,\n" +
 			"\ttr_begin_date,\n" +
			"\ttr_end_date,\n" +
            "   tr_year,\n" +
            "   tr_month,\n" +
            "   tr_week,\n" +
            "   tr_bday,\n" +
            "   tr_eday,\n" +
            "   tr_dvsn_time)\n" +
            "values\n" +
            "  (tr_seq.nextval, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		
        PreparedStatement pstmt = null;
        Connection conn = null;
        
        try{
            conn = dbSource.getConnection("egene");
            pstmt = conn.prepareStatement(sql);

            // sdt and edt go to DateManager.getDateList, and they are also stored on every
            // inserted row as tr_begin_date and tr_end_date.
            String sdt = UtilString.empty(request.getParameter("sdt"));
            String edt = UtilString.empty(request.getParameter("edt"));

            DateManager du = new DateManager();
            // list holds DateRecord entries in ascending order. Each entry supplies the year,
            // month, week number and begin/end day for one row, and its size sets how many m_no
            // values each department consumes.
            List list = du.getDateList(sdt, edt, "asc");
            
            new TeamManager();
            
            // dept_ids and team_ids are paired by index, so team_ids must be at least as long as
            // dept_ids. A missing or short array throws inside the try, which leads to rollback
            // and false.
            String[] dept_ids = request.getParameterValues("dept_id");
            String[] team_ids = request.getParameterValues("team_id");
            String[] m_nos = request.getParameterValues("m_no");
            String group_id = "";
            
            int tmp = 0;
            int size = list.size();
            
            // Auto-commit is switched off before the loop, so every row of every department is
            // committed or rolled back together.
            conn.setAutoCommit(false);

            for(int j=0; j<dept_ids.length; j++){

            	// Each department/team gets its own random group id. That id later selects the
            	// rows for updateData, deleteData and getTeamInfo.
            	UUID uuid = UUID.randomUUID();
            	group_id = uuid.toString();
            	
            	pstmt.setString(1, group_id);
            	pstmt.setString(2, dept_ids[j]);
            	pstmt.setString(3, team_ids[j]);
            	pstmt.setString(4, sdt);
            	pstmt.setString(5, edt);

            	// m_no 값은 부서/팀 순서대로 주 단위 개수(size)만큼 이어서 넘어옴
            	if(j > 0)tmp += size;

            	// tmp equals j * size here, so the value index is j * size + i. For example, with
            	// 3 weeks and 2 departments, the first department takes m_nos[0..2] and the second
            	// takes m_nos[3..5]. m_nos must hold dept_ids.length * size numbers.
            	for(int i=0; i<size; i++){
            		DateRecord rc = (DateRecord)list.get(i);

            		pstmt.setString(6, rc.getYear());
            		pstmt.setString(7, rc.getMonth());
            		pstmt.setString(8, rc.getWeek_num());
            		pstmt.setString(9, rc.getBegin_date());
            		pstmt.setString(10, rc.getEnd_date());
            		// Float.parseFloat throws on a blank or non-numeric m_no, which rolls back
            		// every row inserted so far.
            		if(j > 0)pstmt.setFloat(11, Float.parseFloat(m_nos[i+tmp]));
            		else pstmt.setFloat(11, Float.parseFloat(m_nos[i]));

            		pstmt.executeUpdate();
            	}
            }
            
            result = true;

            conn.commit();
            conn.setAutoCommit(true);

            if(logger.isDebugEnabled()){
            	logger.debug(sql);
                logger.debug("insertData() 종료");
            }
            
        }catch(SQLException se){
            // Failures are logged and turned into a false result. The exception is not rethrown
            // unless rollback itself fails.
            result = false;
            if(conn != null) conn.rollback();
            logger.error(se);
        }catch(Exception e){
            result = false;
            if(conn != null) conn.rollback();
            logger.error(e);
        }finally{
            close(conn, pstmt);
        }

        return result;
    }

    /**
     * updateData 기존 그룹을 삭제하고 새 그룹으로 다시 등록함
     * @param request
     * @return boolean
     * @throws Exception
     */
	public boolean updateData(HttpServletRequest request) throws Exception {

		if(logger.isDebugEnabled()){
            logger.debug("updateData() 시작");
        }

    	boolean result = false;
    	
    	// group_id names the rows to replace. Department, team and range are single values applied
    	// to the whole new group.
    	String group_id = UtilString.empty(request.getParameter("group_id"));
    	String dept_id = UtilString.empty(request.getParameter("dept_id"));
    	String team_id = UtilString.empty(request.getParameter("team_id"));
    	String sdt = UtilString.empty(request.getParameter("sdt"));
    	String edt = UtilString.empty(request.getParameter("edt"));
    	
    	// m_no and the year, month, week, bday and eday arrays are parallel, and index i of each
    	// describes one weekly row. The loop runs over m_nos.length, so the other arrays must be
    	// at least that long.
    	String[] m_nos = request.getParameterValues("m_no");

    	String[] years = request.getParameterValues("year");
    	String[] months = request.getParameterValues("month");
    	String[] weeks = request.getParameterValues("week");
    	String[] bdays = request.getParameterValues("bday");
    	String[] edays = request.getParameterValues("eday");
    	
    	DBSource dbSource = new DBSource();

    	String del_sql = "delete from ecf_rmt_tr where tr_group_id =?";
    	String ins_sql =
    		"insert into ecf_rmt_tr\n" +
    		"  (tr_id,\n" +
    		"   tr_group_id,\n" +
    		"   tr_dept_id,\n" +
    		"   tr_team_id,\n" +
			"\ttr_begin_date,\n" +
			"\ttr_end_date,\n" +
    		"   tr_year,\n" +
    		"   tr_month,\n" +
    		"   tr_week,\n" +
    		"   tr_bday,\n" +
    		"   tr_eday,\n" +
    		"   tr_dvsn_time)\n" +
    		"values\n" +
    		"  (tr_seq.nextval, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        PreparedStatement pstmt = null;
        Connection conn = null;

        try{

        	conn = dbSource.getConnection("egene");

        	// Delete and insert share one transaction, so a failed insert restores the old rows.
        	conn.setAutoCommit(false);

        	pstmt = conn.prepareStatement(del_sql);
        	pstmt.setString(1, group_id);

        	pstmt.executeUpdate();
        	
        	pstmt.close();
        	pstmt = conn.prepareStatement(ins_sql);
            
        	// The replacement rows get a fresh group id. After a successful update, the old
        	// group_id matches nothing.
        	UUID uuid = UUID.randomUUID();
        	String uniq_group_id = uuid.toString();
        	
        	// Parameters 1 to 5 are bound once and keep their values across every executeUpdate in
        	// the loop. Only parameters 6 to 11 change per row.
        	pstmt.setString(1, uniq_group_id);
        	pstmt.setString(2, dept_id);
        	pstmt.setString(3, team_id);
        	pstmt.setString(4, sdt);
        	pstmt.setString(5, edt);
        	
        	// If m_nos is empty, the old group is deleted, nothing is inserted, and the method
        	// still commits and returns true.
        	for(int i=0; i<m_nos.length; i++){
        		pstmt.setString(6, years[i]);
        		pstmt.setString(7, months[i]);
        		pstmt.setString(8, weeks[i]);
        		pstmt.setString(9, bdays[i]);
        		pstmt.setString(10, edays[i]);
        		pstmt.setFloat(11, Float.parseFloat(m_nos[i]));
        		
        		pstmt.executeUpdate();
        	}

    		result = true;

        	conn.commit();
        	conn.setAutoCommit(true);

        	if(logger.isDebugEnabled()){
        		logger.debug(del_sql);
        		logger.debug(ins_sql);
                logger.debug("updateData() 종료");
            }

        }catch(SQLException se){
            result = false;
        	if(conn != null) conn.rollback();
        	logger.error(se);
        }catch(Exception e){
            result = false;
        	if(conn != null) conn.rollback();
        	logger.error(e);
        }finally{
			close(conn, pstmt);
        }
		return result;
	}

	/**
	 * deleteData 쿼리를 돌려 결과값을 리턴함
	 * @param group_ids
	 * @return result 결과값 (성공이면 true 실패면 false 값을 갖는다.)
	 * @throws Exception
	 */
	public boolean deleteData(String[] group_ids) throws Exception {

		if(logger.isDebugEnabled()){
            logger.debug("deleteData() 시작");
        }

		boolean result = false;
		DBSource dbSource = new DBSource();
		
		String sql = "delete from ecf_rmt_tr where tr_group_id =?";

        PreparedStatement pstmt = null;
        Connection conn = null;

        try{

        	conn = dbSource.getConnection("egene");

        	conn.setAutoCommit(false);

        	// Each group id removes all weekly rows of that group, using a new statement prepared
        	// after the previous one is closed. One transaction covers every id, so any failure
        	// rolls back the whole list. An empty array commits nothing and returns true.
        	for(int i=0; i<group_ids.length; i++){
        		if(pstmt != null) pstmt.close();
        		pstmt = conn.prepareStatement(sql);
        		pstmt.setString(1, group_ids[i]);

        		pstmt.executeUpdate();
        	}
        	
    		result = true;

        	conn.commit();
        	conn.setAutoCommit(true);

        	if(logger.isDebugEnabled()){
        		logger.debug(sql);
                logger.debug("deleteData() 종료");
            }

        }catch(SQLException se){
            result = false;
        	if(conn != null) conn.rollback();
        	logger.error(se);
        }catch(Exception e){
            result = false;
        	if(conn != null) conn.rollback();
        	logger.error(e);
        }finally{
			close(conn, pstmt);
        }
		return result;
	}

	/**
	 * getTeamList 조회 쿼리를 돌려 결과값을 리턴함
	 * @param sdt 시작일
	 * @param edt 종료일
	 * @param dept_id 부서 ID
	 * @param team_id 팀 ID
	 * @return 팀 그룹 목록
	 * @throws Exception
	 */
	public List<TeamRecord> getTeamList(String sdt, String edt, String dept_id, String team_id) throws Exception {

		if(logger.isDebugEnabled()){
			logger.debug("getTeamList() 시작");
			logger.debug("argument| sdt=" +sdt+ ", edt="+edt+ ", dept_id="+dept_id+ ", team_id="+team_id);
		}

		DBSource dbSource = new DBSource();
        // The inline view d yields one row per ISO week, starting with the Monday of sdt's week.
        // Each row gives the year, month and ISO week number of that Monday, the Monday's day of
        // month, and the day six days later.
        String sql =
        	"select a.tr_group_id,\n" +
			"\t\ta.tr_dept_id,\n" +
			"\t\tb.dpt_name tr_dept_name,\n" +
			"\t\ta.tr_team_id,\n" +
			"\t\tc.tm_name tr_team_name\n" +
			"  from ecf_rmt_tr a, ecf_dept b, ecf_team c,\n" +
			"       (SELECT TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n" +
			"                             ((LEVEL - 1) * 7),\n" +
			"                             'IW') ,\n" +
			"                       'YYYY') YYYY,\n" +
			"               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n" +
			"                             ((LEVEL - 1) * 7),\n" +
			"                             'IW') ,\n" +
			"                       'MM') MM,\n" +
			"               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n" +
			"                             ((LEVEL - 1) * 7),\n" +
			"                             'IW'),\n" +
			"                       'IW') WW,\n" +
			"               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n" +
			"                             ((LEVEL - 1) * 7),\n" +
			"                             'IW'),\n" +
			"                       'dd') BEGIN_DAY,\n" +
			"               TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n" +
			"                             ((LEVEL - 1) * 7),\n" +
			"                             'IW') + 6,\n" +
			"                       'dd') END_DAY\n" +
			"          FROM DUAL\n" +
			"        CONNECT BY LEVEL <=\n" +
			"                   ((TRUNC(TO_DATE(?, 'YYYY-MM-DD'), 'IW')) -- 검색종료일\n" +
			"                   - (TRUNC(TO_DATE(?, 'YYYY-MM-DD'), 'IW')) -- 검색시작일\n" +
			"                   + 1) / 7 + 1) d\n" +
			" where a.tr_year = d.YYYY\n" +
			"   and a.tr_week = d.WW\n" +
			"   and a.tr_month = d.MM\n" +
			"\tand a.tr_dept_id = b.dpt_id\n" +
			"\tand a.tr_team_id = c.tm_id\n";

		// dept_id and team_id must not be null. An empty string drops the filter, and the binding
		// code below tests the same conditions so the placeholder count stays aligned.
		if(!dept_id.equals(""))sql += "   and a.tr_dept_id = ?\n";
		if(!team_id.equals(""))sql += "   and a.tr_team_id = ?\n";
		
		// Grouping collapses the weekly rows into one row per group, department and team. A group
		// is listed once if any of its rows has the year, month and week of a generated week.
		sql += "\tgroup by a.tr_group_id,\n"
			 + "\ta.tr_dept_id,\n"
			 + "\tb.dpt_name,\n"
			 + "\ta.tr_team_id,\n"
			 + "\tc.tm_name\n";
		
		sql += "\torder by tr_dept_name, tr_team_name";
		
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;

        List<TeamRecord> tlist = new ArrayList();
        
        try{
        	conn = dbSource.getConnection("egene");
        	pstmt=conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

        	// Values are bound by position: five copies of sdt for the view's columns, then edt
        	// and sdt for the row-count bound, then the optional department and team filters.
        	int i = 1;
        	pstmt.setString(i, sdt);
        	i++; pstmt.setString(i, sdt);
        	i++; pstmt.setString(i, sdt);
        	i++; pstmt.setString(i, sdt);
        	i++; pstmt.setString(i, sdt);
        	// LEVEL runs up to (trunc(edt,'IW') - trunc(sdt,'IW') + 1) / 7 + 1. A range inside one
        	// week gives 1.14 and one row. Mondays 14 days apart give 3.14 and three rows.
        	i++; pstmt.setString(i, edt);
        	i++; pstmt.setString(i, sdt);

        	if(!dept_id.equals("")){
        		i++; pstmt.setString(i, dept_id);
        	}
        	if(!team_id.equals("")){
        		i++; pstmt.setString(i, team_id);
        	}
        	
        	rs = pstmt.executeQuery();

        	TeamRecord tr = null;
        	while(rs.next()){
        		tr = new TeamRecord();
        		
        		tr.setTr_group_id(rs.getString("tr_group_id"));
        		tr.setTr_dept_id(rs.getString("tr_dept_id"));
        		tr.setTr_dept_name(rs.getString("tr_dept_name"));
        		tr.setTr_team_id(rs.getString("tr_team_id"));
        		tr.setTr_team_name(rs.getString("tr_team_name"));

        		tlist.add(tr);
        	}
        	
        	if(logger.isDebugEnabled()){
        		logger.debug(sql);
        		logger.debug("getTeamList() 종료");
        	}
        	
        }catch(SQLException se){
        	// Errors are logged and rethrown here, whereas the write methods return false instead.
        	logger.error(se);
        	throw se;
        }catch(Exception e){
        	logger.error(e);
        	throw e;
        }finally{
        	close(conn, pstmt, rs);
        }
        
        return tlist;
    }

	/**
	 * getTeamInfo 팀 그룹리스트 (팀원리소스) 쿼리를 돌려 결과값을 리턴함
	 * 해당 팀그룹의 년도와 주를 가지고 팀정보를 가져온다.
	 * @param group_id
	 * @param year 년도 (비어 있으면 전체)
	 * @param week 주 (비어 있으면 전체)
	 * @return tlist
	 * @throws Exception
	 */
	public List<TeamRecord> getTeamInfo(String group_id, String year, String week) throws Exception {
		
		if(logger.isDebugEnabled()){
	        logger.debug("getTeamInfo() 시작");
	    }

		DBSource dbSource = new DBSource();
		
		String sql =
			"select a.tr_id,\n" +
			"       a.tr_group_id,\n" +
			"       a.tr_dept_id,\n" +
			"       a.tr_team_id,\n" +
			"\t\ta.tr_begin_date,\n" +
			"\t\ta.tr_end_date,\n" +
			"       a.tr_year,\n" +
			"       a.tr_month,\n" +
			"       a.tr_week,\n" +
			"       a.tr_bday,\n" +
			"       a.tr_eday,\n" +
			"       a.tr_dvsn_time,\n" +
			"       b.dpt_name as tr_dept_name,\n" +
			"       c.tm_name as tr_team_name\n" +
			"  from ecf_rmt_tr a, ecf_dept b, ecf_team c\n" +
			" where a.tr_dept_id = b.dpt_id\n" +
			"  and a.tr_team_id = c.tm_id\n" +
			"  and tr_group_id = ?\n";

		// year and week must be non-null. Empty strings skip their filters, and the paramIdx++
		// binding below follows the same conditions in the same order.
		if(!year.equals("")) sql += "   and tr_year = ?\n";
		
		if(!week.equals("")) sql += "   and tr_week = ?\n";

		sql += "  order by tr_year, tr_month, tr_week";

		PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;
        TeamRecord teamRecord = null;
        List<TeamRecord> tlist = new ArrayList();

        try{

        	conn = dbSource.getConnection("egene");
        	pstmt=conn.prepareStatement(sql);

        	int paramIdx = 1;
        	pstmt.setString(paramIdx++, group_id);
        	if(!year.equals("")) pstmt.setString(paramIdx++, year);
        	if(!week.equals("")) pstmt.setString(paramIdx++, week);

        	rs = pstmt.executeQuery();

        	while(rs.next()){
        		teamRecord = new TeamRecord();

        		teamRecord.setTr_id(rs.getString("tr_id"));
        		teamRecord.setTr_group_id(rs.getString("tr_group_id"));
        		teamRecord.setTr_dept_id(rs.getString("tr_dept_id"));
        		teamRecord.setTr_team_id(rs.getString("tr_team_id"));
				teamRecord.setTr_begin_date(rs.getString("tr_begin_date"));
				teamRecord.setTr_end_date(rs.getString("tr_end_date"));
        		teamRecord.setTr_year(rs.getString("tr_year"));
        		teamRecord.setTr_month(rs.getString("tr_month"));
        		teamRecord.setTr_week(rs.getString("tr_week"));
        		// tr_bday and tr_eday are stored through the s_day and e_day setters.
        		teamRecord.setTr_s_day(rs.getString("tr_bday"));
        		teamRecord.setTr_e_day(rs.getString("tr_eday"));
        		// tr_dvsn_time is read as a float, matching the setFloat used when the rows are
        		// written.
        		teamRecord.setTr_dvsn_time(rs.getFloat("tr_dvsn_time"));
        		teamRecord.setTr_dept_name(rs.getString("tr_dept_name"));
        		teamRecord.setTr_team_name(rs.getString("tr_team_name"));
        		
        		tlist.add(teamRecord);
        	}
        	
        	if(logger.isDebugEnabled()){
                logger.debug(sql);
                logger.debug("getTeamInfo() 종료");
            }
        	
        }catch(SQLException se){
        	logger.error(se);
        	throw se;
        }catch(Exception e){
        	logger.error(e);
        	throw e;
        }finally{
            close(conn, pstmt, rs);
        }

        return tlist;
    }

	/**
	 * getTeamMonthGrpList 팀 그룹원수 리스트 쿼리를 돌려 결과값을 리턴함
	 * <p>팀구성원 정보를 월별로 가져옴
	 * @param group_id
	 * @return 월별 건수 목록
	 * @throws Exception
	 */
	public List<DateRecord> getTeamMonthGrpList(String group_id) throws Exception{
		
		if(logger.isDebugEnabled()){
	        logger.debug("getTeamMonthGrpList() 시작");
	    }

		DBSource dbSource = new DBSource();
		// The group's rows are counted per year and month. The label joins year, 년, month and 월,
		// and sorting compares that label as text.
		String sql =
			"select tr_year || '년' || tr_month || '월' as YYYYMM, count(*) CNT\n" +
			"  from ecf_rmt_tr\n" +
			" where tr_group_id = ?\n" +
			" group by tr_year, tr_month\n" +
			" order by YYYYMM";

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;

        List<DateRecord> dateList = new ArrayList();
        try{
        	conn = dbSource.getConnection("egene");
        	pstmt=conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        	pstmt.setString(1, group_id);
        	rs = pstmt.executeQuery();
        	
        	while(rs.next()){
        		DateRecord rc = new DateRecord();
        		rc.setYear_month(rs.getString("YYYYMM"));
        		rc.setGrp_cnt(rs.getInt("CNT"));
        		
        		dateList.add(rc);
        	}

        	if(logger.isDebugEnabled()){
                logger.debug(sql);
                logger.debug("getTeamMonthGrpList() 종료");
            }

        }catch(SQLException se){
        	logger.error(se);
        	throw se;
        }catch(Exception e){
        	logger.error(e);
        	throw e;
        }finally{
        	// The SQL is also printed to standard output on every call, whether the query succeeds
        	// or fails.
        	System.out.println(sql);
            close(conn, pstmt, rs);
        }
        return dateList;
    }
	
    private void close(Connection con, PreparedStatement pstmt) throws Exception {
    	close(con, pstmt, null);
    }

    /**
     * Closes in the reverse order of opening and skips nulls. A SQLException is rethrown wrapped
     * in a plain Exception.
     */
    private void close(Connection con, PreparedStatement pstmt, ResultSet rs) throws Exception {
        try{
            if(rs != null)rs.close();
            if(pstmt != null)pstmt.close();
            if(con != null)con.close();
        }catch(SQLException e){
            throw new Exception(e);
        }
    }
}
