/*
 * Builds calendar lists for reporting from Oracle hierarchical queries on DUAL: Monday-to-Sunday
 * weeks between two dates, week counts per month, single days, months, and month counts per year.
 * Each query method creates a DBSource, opens a connection, and runs one SELECT whose CONNECT BY
 * LEVEL produces one row per week, day or month. It maps the rows into DateRecord objects or an
 * int and releases everything through close in a finally block. A week belongs to the year and
 * month of its Monday, the ISO-week start that TRUNC(..., 'IW') yields. getBizDayCount chains two
 * queries, first getAZDayByMonth for a month's week span, then a weekday count minus holidays.
 * SQLExceptions are logged and swallowed, so failures surface as null lists, a null record or 0.
 */
package rmt.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.lorberen.rdb.DBSource;

public class DateManager{

	/**
	 * Shared by all instances; each debug call below sits inside isDebugEnabled, so the
	 * concatenated messages are only built and logged when debug logging is on.
	 */
	protected static final Log logger = LogFactory.getLog(DateManager.class);

	// 기간의 년/월/주차/시작일자/종료일자를 조회하는 메소드
    public List<DateRecord> getDateList(String sdt, String edt, String sort) throws Exception 
    {
    	
    	if(logger.isDebugEnabled())
    	{
    		logger.debug("getDateList() 시작");
    		logger.debug("sdt ====> " + sdt);
            logger.debug("edt ====> " + edt);
    	}

	    DBSource dbSource = new DBSource();
	    // Row LEVEL n takes sdt plus (n-1)*7 days and truncates it to that week's Monday, so rows
	    // are consecutive Mondays starting with sdt's week, and END_DAY adds 6 to reach the
	    // Sunday. YYYY and MM come from the Monday, so a week crossing a month end is listed under
	    // the earlier month, and a week-1 Monday in late December keeps the earlier year while WW
	    // reads 01. Only the word desc, in any case, makes the order descending; any other sort
	    // value, null included, gives ascending, and sort itself never enters the SQL text.
	    String sql = "SELECT TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"
              +"                     ((LEVEL - 1) * 7),\n"
              +"                     'IW'),\n"
              +"               'YYYY') YYYY,\n"
              +" TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"
              +"                     ((LEVEL - 1) * 7),\n"
              +"                     'IW'),\n"
              +"               'MM') MM,\n"
              +"       TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"
              +"                     ((LEVEL - 1) * 7),\n"
              +"                     'IW'),\n"
              +"               'IW') WW,\n"
              +"       TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') + ((LEVEL - 1) * 7), 'IW') , 'dd') BEGIN_DAY,\n"
              +"       TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') + ((LEVEL - 1) * 7), 'IW') + 6, 'dd') END_DAY,\n"
              +"       TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') + ((LEVEL - 1) * 7), 'IW') , 'yyyymmdd') FULL_BEGIN_DAY,\n"
              +"       TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') + ((LEVEL - 1) * 7), 'IW') + 6, 'yyyymmdd') FULL_END_DAY\n"
              +"  FROM DUAL\n"
              +"CONNECT BY LEVEL <= ((TRUNC(TO_DATE(?, 'YYYY-MM-DD'), 'IW')) -- 검색종료일\n"
              +"           - (TRUNC(TO_DATE(?, 'YYYY-MM-DD'), 'IW') - 1) -- 검색시작일\n"
              +"           + 1) / 7 + 1\n"
	      +" order by full_begin_day "+("desc".equalsIgnoreCase(sort) ? "desc" : "asc");
	    
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    Connection conn = null;
	    List<DateRecord> dateList = null;
	    	    
	    try {
	    	conn = dbSource.getConnection("egene");
	        pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	        // Placeholders 1 to 7 are all the start date, one for each column expression that
	        // rebuilds the same week start.
	        pstmt.setString(1, sdt);
	        pstmt.setString(2, sdt);
	        pstmt.setString(3, sdt);
	        pstmt.setString(4, sdt); 
	        pstmt.setString(5, sdt);
            pstmt.setString(6, sdt);
            pstmt.setString(7, sdt);
	        // Placeholders 8 and 9 are the end and start dates in the CONNECT BY bound. With their
	        // Mondays 14 days apart, the bound is (14 + 1 + 1) / 7 + 1, about 3.29, so LEVEL runs
	        // 1 to 3, giving one row per week with both end weeks included.
	        pstmt.setString(8, edt);
	        pstmt.setString(9, sdt);
	        rs = pstmt.executeQuery();
	        
	        // The list is created only after the query has run, so a SQLException while connecting
	        // or executing makes the method return null, while one during the loop returns the
	        // rows read so far.
	        dateList = new ArrayList<DateRecord>();
	        
	    	while(rs.next()) 
	    	{
	    		// Begin and end days are two-digit day-of-month strings; the full dates are
	    		// yyyymmdd.
	    		DateRecord rc = new DateRecord();   
	    		rc.setYear(rs.getString("YYYY"));
                rc.setMonth(rs.getString("MM"));
	    		rc.setWeek_num(rs.getString("WW"));
	    		rc.setBegin_date(rs.getString("BEGIN_DAY"));
	    		rc.setEnd_date(rs.getString("END_DAY"));
	    		rc.setFull_begin_date(rs.getString("FULL_BEGIN_DAY"));
                rc.setFull_end_date(rs.getString("FULL_END_DAY"));
	    		
	    		dateList.add(rc);
	        }
	    	
	    	if(logger.isDebugEnabled()) {logger.debug(sql); 
	    	                             logger.debug("getDateList() 종료");}
	    	
	    }
	    catch (SQLException e) { logger.error(e); }
	    finally { close(conn, pstmt, rs); }
	    return dateList;
    }
    
    
    // 기간의 년월과 해당년월의 주차 개수를 조회하는 메소드
    public List<DateRecord> getMonthGrpList(String sdt, String edt) throws Exception 
    {
        
        if(logger.isDebugEnabled())
        {
            logger.debug("getMonthGrpList() 시작");
        }

        DBSource dbSource = new DBSource();
        
        // Uses the same Monday series as getDateList, but the dates are spliced into the text
        // through escapeSql rather than bound. Weeks are grouped by the Monday's year and month
        // and counted, and each group is labelled as year digits and month digits with Korean
        // suffixes. Its bound (diff + 1) / 7 + 1 gives the same count as getDateList, e.g. 3 weeks
        // for Mondays 14 days apart. The digits are fixed width, so ordering by the label is
        // chronological, e.g. a 2023 December group sorts before a 2024 January group.
        String sql = "SELECT YYYY || '년' || MM || '월' as YYYYMM, CNT\n"
                    +"  FROM (SELECT TO_CHAR(TRUNC(TO_DATE('"+escapeSql(sdt)+"', 'YYYY-MM-DD') +\n"
                    +"                             ((LEVEL - 1) * 7),\n"
                    +"                             'IW'),\n"
                    +"                       'YYYY') YYYY,\n"
                    +"               TO_CHAR(TRUNC(TO_DATE('"+escapeSql(sdt)+"', 'YYYY-MM-DD') +\n"
                    +"                             ((LEVEL - 1) * 7),\n"
                    +"                             'IW'),\n"
                    +"                       'MM') MM,\n"
                    +"               count(*) CNT\n"
                    +"          FROM DUAL\n"
                    +"        CONNECT BY LEVEL <=\n"
                    +"                   ((TRUNC(TO_DATE('"+escapeSql(edt)+"', 'YYYY-MM-DD'), 'IW')) -- 검색종료일\n"
                    +"                   - (TRUNC(TO_DATE('"+escapeSql(sdt)+"', 'YYYY-MM-DD'), 'IW')) -- 검색시작일\n"
                    +"                   + 1) / 7 + 1\n"
                    +"         group by TO_CHAR(TRUNC(TO_DATE('"+escapeSql(sdt)+"', 'YYYY-MM-DD') +\n"
                    +"                                ((LEVEL - 1) * 7),\n"
                    +"                                'IW'),\n"
                    +"                          'YYYY'),\n"
                    +"                  TO_CHAR(TRUNC(TO_DATE('"+escapeSql(sdt)+"', 'YYYY-MM-DD') +\n"
                    +"                                ((LEVEL - 1) * 7),\n"
                    +"                                'IW'),\n"
                    +"                          'MM'))\n"
                    +" order by YYYYMM";
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;
        List<DateRecord> dateList = null;
                    
        try {
            conn = dbSource.getConnection("egene");
            pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // No parameters are bound here; every value is already in the SQL text.
            rs = pstmt.executeQuery();
            
            dateList = new ArrayList<DateRecord>();
            
            while(rs.next()) 
            {
                DateRecord rc = new DateRecord();   
                rc.setYear_month(rs.getString("YYYYMM"));
                rc.setGrp_cnt(rs.getInt("CNT"));
                
                dateList.add(rc);
            }
            
            if(logger.isDebugEnabled()) {logger.debug(sql); 
                                         logger.debug("getMonthGrpList() 종료");}
            
        }
        catch (SQLException e) { logger.error(e); }
        finally { close(conn, pstmt, rs); }
        return dateList;
    }
	    
    
    // 요청한 년월의 주차 개수를 조회하는 메소드
    public int getWeekCntByMonth(String s_month, String e_month, String w_month) throws Exception 
    {
        
        if(logger.isDebugEnabled())
        {
            logger.debug("getWeekCntByMonth() 시작");
        }
        
        // Appending 01 turns a yyyyMM month into the first day of that month, e.g. 202403 becomes
        // 20240301, the start of the week series.
        s_month = s_month+"01";
        // e_month is replaced by the date DateUtils returns for it, formatted yyyyMMdd, which
        // serves as the end bound of the week series.
        e_month = DateUtils.getDateTimeByPattern(DateUtils.getEndDateOfMonth(e_month), "yyyyMMdd");

        DBSource dbSource = new DBSource();
        
        // Builds the per-month week counts over the span and keeps only the group whose year and
        // month concatenated equal w_month. w_month must therefore be six digits, yyyymm, and CNT
        // is the number of weeks whose Monday falls in that month.
        String sql = "SELECT CNT\n"
                    +"  FROM (SELECT TO_CHAR(TRUNC(TO_DATE('"+escapeSql(s_month)+"', 'YYYY-MM-DD') +\n"
                    +"                             ((LEVEL - 1) * 7),\n"
                    +"                             'IW'),\n"
                    +"                       'YYYY') YYYY,\n"
                    +"               TO_CHAR(TRUNC(TO_DATE('"+escapeSql(s_month)+"', 'YYYY-MM-DD') +\n"
                    +"                             ((LEVEL - 1) * 7),\n"
                    +"                             'IW'),\n"
                    +"                       'MM') MM,\n"
                    +"               count(*) CNT\n"
                    +"          FROM DUAL\n"
                    +"        CONNECT BY LEVEL <=\n"
                    +"                   ((TRUNC(TO_DATE('"+escapeSql(e_month)+"', 'YYYY-MM-DD'), 'IW')) -- 검색종료일\n"
                    +"                   - (TRUNC(TO_DATE('"+escapeSql(s_month)+"', 'YYYY-MM-DD'), 'IW')) -- 검색시작일\n"
                    +"                   + 1) / 7 + 1\n"
                    +"         group by TO_CHAR(TRUNC(TO_DATE('"+escapeSql(s_month)+"', 'YYYY-MM-DD') +\n"
                    +"                                ((LEVEL - 1) * 7),\n"
                    +"                                'IW'),\n"
                    +"                          'YYYY'),\n"
                    +"                  TO_CHAR(TRUNC(TO_DATE('"+escapeSql(s_month)+"', 'YYYY-MM-DD') +\n"
                    +"                                ((LEVEL - 1) * 7),\n"
                    +"                                'IW'),\n"
                    +"                          'MM'))\n"
                    +" where YYYY || MM = '"+escapeSql(w_month)+"'";
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;
        int result = 0;
                    
        try {
            conn = dbSource.getConnection("egene");
            pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = pstmt.executeQuery();

            // Grouping leaves at most one row for w_month; if none matches, or a SQLException is
            // logged, result stays 0.
            while(rs.next()) {
                
                result = rs.getInt("CNT");
            }
            
            if(logger.isDebugEnabled()) {logger.debug(sql); 
                                         logger.debug("getWeekCntByMonth() 종료");}
            
        }
        catch (SQLException e) { logger.error(e); }
        finally { close(conn, pstmt, rs); }
        return result;
    }
	    
	
	// 시작일자와 종료일자 사이의 날짜를 조회하는 메소드
    public List<DateRecord> getDayList(String sdt, String edt) throws Exception 
    {
        
        if(logger.isDebugEnabled())
        {
            logger.debug("getDayList() 시작");
        }

        DBSource dbSource = new DBSource();
        
        // Produces one row per calendar day from sdt through edt inclusive: LEVEL n is sdt + n -
        // 1, RGDD is its two-digit day of month and FDAY its yyyymmdd form. Oracle returns the
        // LEVEL 1 root row before testing the CONNECT BY condition, so an edt earlier than sdt
        // still yields one row, for sdt.
        String sql = "SELECT TO_CHAR(TRUNC(TO_DATE('"+escapeSql(sdt)+"', 'YYYY-MM-DD') + LEVEL - 1), 'DD') RGDD,\n"
                    +"       TO_CHAR(TRUNC(TO_DATE('"+escapeSql(sdt)+"', 'YYYY-MM-DD') + LEVEL - 1),\n"
                    +"               'YYYYMMDD') FDAY\n"
                    +"  FROM DUAL\n"
                    +"CONNECT BY (TO_DATE('"+escapeSql(sdt)+"') + LEVEL - 1) <= TO_DATE('"+escapeSql(edt)+"')";
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;
        List<DateRecord> dateList = null;
                    
        try {
            conn = dbSource.getConnection("egene");
            pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = pstmt.executeQuery();
            
            dateList = new ArrayList<DateRecord>();
            
            while(rs.next()) 
            {
            	DateRecord rc = new DateRecord();   
                rc.setDays(rs.getString("RGDD"));
                rc.setFull_date(rs.getString("FDAY"));
                
                dateList.add(rc);
            }
            
            if(logger.isDebugEnabled()) {logger.debug(sql); 
                                         logger.debug("getDayList() 종료");}
            
        }
        catch (SQLException e) { logger.error(e); }
        finally { close(conn, pstmt, rs); }
        return dateList;
    }
	    
	    
	    
	// 시작년월과 종료년월 사이의 년, 그리고 해당년의 월 개수를 조회하는 메소드
	public List<DateRecord> getYearGrpList(String s_month, String e_month) throws Exception 
	{
	    if(logger.isDebugEnabled())
	    {
	        logger.debug("getYearGrpList() 시작");
	    }

	    DBSource dbSource = new DBSource();
	    // Generates one row per month from s_month to e_month inclusive using add_months, with
	    // both bounds parsed by the YYYY-MM mask. The rows are then grouped by year and the months
	    // counted, e.g. 2023-11 to 2024-02 gives 2023 with 2 and 2024 with 2.
	    String sql = "select YYYY as YYYY, count(*) CNT\n"
	      +"  from (select to_char(add_months(to_date(?, 'YYYY-MM'), (level - 1)),\n"
	      +"                       'YYYY') as YYYY,\n"
	      +"               to_char(add_months(to_date(?, 'YYYY-MM'), (level - 1)),\n"
	      +"                       'MM') as MM\n"
	      +"          from dual\n"
	      +"        connect by add_months(to_date(?, 'YYYY-MM'), (level - 1)) <=\n"
	      +"                   to_date(?, 'YYYY-MM'))\n"
	      +" group by YYYY order by YYYY asc";

	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    Connection conn = null;
	    List<DateRecord> dateList = null;

	    try {
	        conn = dbSource.getConnection("egene");
	        pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	        // Placeholders 1 to 3 are the start month in each add_months expression; 4 is the end
	        // month in the CONNECT BY bound.
	        pstmt.setString(1, s_month);
	        pstmt.setString(2, s_month);
	        pstmt.setString(3, s_month);
	        pstmt.setString(4, e_month);
	        rs = pstmt.executeQuery();

	        dateList = new ArrayList<DateRecord>();

	        while(rs.next())
	        {
	            DateRecord rc = new DateRecord();
	            rc.setYear(rs.getString("YYYY"));
	            rc.setGrp_cnt(rs.getInt("CNT"));

	            dateList.add(rc);
	        }

	        if(logger.isDebugEnabled()) {logger.debug(sql); 
	                                     logger.debug("getYearGrpList() 종료");}

	    }
	    catch (SQLException e) { logger.error(e); }
	    finally { close(conn, pstmt, rs); }
	    return dateList;
	}
	    
    
    
    // 시작년월과 종료년월 사이의 년월을 조회하는 메소드
    public List<DateRecord> getMonthList(String s_month, String e_month) throws Exception 
    {
        
        if(logger.isDebugEnabled())
        {
            logger.debug("getMonthList() 시작");
        }

        DBSource dbSource = new DBSource();
        
        // Uses the same month series as getYearGrpList without grouping, giving one row per month
        // with a four-digit year and two-digit month. There is no ORDER BY, so the row order is
        // whatever the hierarchical query yields.
        String sql = "select to_char(add_months(to_date(?, 'YYYY-MM'), (level - 1)),\n"
                    +"               'YYYY') as YYYY,\n"
                    +"       to_char(add_months(to_date(?, 'YYYY-MM'), (level - 1)), 'MM') as MM\n"
                    +"  from dual\n"
                    +"connect by add_months(to_date(?, 'YYYY-MM'), (level - 1)) <=\n"
                    +"           to_date(?, 'YYYY-MM')";
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;
        List<DateRecord> dateList = null;
                    
        try {
            conn = dbSource.getConnection("egene");
            pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            pstmt.setString(1, s_month);
            pstmt.setString(2, s_month);
            pstmt.setString(3, s_month);
            pstmt.setString(4, e_month);
            rs = pstmt.executeQuery();
            
            dateList = new ArrayList<DateRecord>();
            
            while(rs.next()) 
            {
                DateRecord rc = new DateRecord();   
                rc.setYear(rs.getString("YYYY"));
                rc.setMonth(rs.getString("MM"));
                
                dateList.add(rc);
            }
            
            if(logger.isDebugEnabled()) {logger.debug(sql); 
                                         logger.debug("getMonthList() 종료");}
        }
        catch (SQLException e) { logger.error(e); }
        finally { close(conn, pstmt, rs); }
        return dateList;
    }
	    
    
    
    
	    
    // 요청한 년월의 주차 날짜(a 시작일자 ~ z 종료일자)를 구하는 메소드 
    public DateRecord getAZDayByMonth(String s_month, String e_month, String w_month) throws Exception 
    {
        
        if(logger.isDebugEnabled())
        {
            logger.debug("getAZDayByMonth() 시작");
        }

        // As in getWeekCntByMonth, s_month becomes the first day of its month and e_month goes
        // through DateUtils into yyyyMMdd, so both feed the same week series.
        s_month = s_month+"01";
        e_month = DateUtils.getDateTimeByPattern(DateUtils.getEndDateOfMonth(e_month), "yyyyMMdd");
        DBSource dbSource = new DBSource();
        
        // Keeps the weeks whose Monday lies in w_month and returns the earliest Monday and the
        // latest Sunday among them, the span covering all of that month's weeks. The last Sunday
        // may fall in the following month, because only the Monday has to be in w_month.
        String sql = "select min(full_begin_day) bday, max(full_end_day) eday\n"
                    +"  from (select YYYY || MM YYYYMM, FULL_BEGIN_DAY, FULL_END_DAY\n"
                    +"          from (SELECT TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"
                    +"                                     ((LEVEL - 1) * 7),\n"
                    +"                                     'IW'),\n"
                    +"                               'YYYY') YYYY,\n"
                    +"                       TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"
                    +"                                     ((LEVEL - 1) * 7),\n"
                    +"                                     'IW'),\n"
                    +"                               'MM') MM,\n"
                    +"                       TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"
                    +"                                     ((LEVEL - 1) * 7),\n"
                    +"                                     'IW'),\n"
                    +"                               'yyyymmdd') FULL_BEGIN_DAY,\n"
                    +"                       TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"
                    +"                                     ((LEVEL - 1) * 7),\n"
                    +"                                     'IW') + 6,\n"
                    +"                               'yyyymmdd') FULL_END_DAY\n"
                    +"                  FROM DUAL\n"
                    +"                CONNECT BY LEVEL <=\n"
                    +"                           ((TRUNC(TO_DATE(?, 'YYYY-MM-DD'), 'IW')) -- 검색종료일\n"
                    +"                           - (TRUNC(TO_DATE(?, 'YYYY-MM-DD'), 'IW')) -- 검색시작일\n"
                    +"                           + 1) / 7 + 1)\n"
                    +"         where YYYY || MM = ?\n"
                    +"         order by FULL_BEGIN_DAY, FULL_END_DAY)";
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;
        DateRecord rc = null;
                    
        try {
            conn = dbSource.getConnection("egene");
            pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // k advances before each set, so the placeholders are 1 to 7 in text order. They are
            // four start-date columns, then end and start in the CONNECT BY bound, then w_month in
            // the filter.
            int k = 0;
            pstmt.setString(++k, s_month);
            pstmt.setString(++k, s_month);
            pstmt.setString(++k, s_month);
            pstmt.setString(++k, s_month); 
            pstmt.setString(++k, e_month);
            pstmt.setString(++k, s_month);
            pstmt.setString(++k, w_month);
            rs = pstmt.executeQuery();
            
            // An aggregate without GROUP BY always yields exactly one row, so rc is built whenever
            // the query runs, and both dates are null when no week matches w_month. rc stays null
            // only if a SQLException is logged.
            while(rs.next()) 
            {
                rc = new DateRecord();
                rc.setFull_begin_date(rs.getString("bday"));
                rc.setFull_end_date(rs.getString("eday"));
            }
            
            if(logger.isDebugEnabled()) {logger.debug(sql); 
                                         logger.debug("getAZDayByMonth() 종료");}
        }
        catch (SQLException e) { logger.error(e); }
        finally { close(conn, pstmt, rs); }
        return rc;
    }
	    
    
    
    // 요청한 년월의 주차 기간에서 주말과 휴일을 제외한 날짜개수 구하는 메소드
    public int getBizDayCount(String sdt, String edt, String w_month) throws Exception
    {
        if(logger.isDebugEnabled())
        {
            logger.debug("getBizDayCount() 시작");
        }
        
        DBSource dbSource = new DBSource();
        // Lists each day from the begin date to the end date and drops days whose DY abbreviation
        // matches the Korean Saturday or Sunday abbreviation, which depends on the session date
        // language. MINUS then removes dates in ecf_rmt_holiday within the same span. Because
        // MINUS is a set difference, a holiday falling on a weekend is not subtracted twice.
        String sql = "select count(*) cnt\n"
                    +"  from (select fday\n"
                    +"          from (SELECT TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n"
                    +"                                     LEVEL - 1),\n"
                    +"                               'YYYYMMDD') FDAY\n"
                    +"                  FROM DUAL\n"
                    +"                CONNECT BY (TO_DATE(?) + LEVEL - 1) <=\n"
                    +"                           TO_DATE(?))--종료일\n"
                    +"         where TO_CHAR(TO_DATE(fday, 'YYYY-MM-DD'), 'DY') not in ('토', '일')\n"
                    +"        minus\n"
                    +"        select to_char(holiday_date, 'YYYYMMDD') FDAY\n"
                    +"          from ecf_rmt_holiday\n"
                    +"         where holiday_date between TO_DATE(?, 'YYYY-MM-DD') and\n"
                    +"               TO_DATE(?, 'YYYY-MM-DD'))--종료일";
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;
        DateRecord rc = null;
        String bdate = "";
        String edate = "";
        int result = 0;
        try {
            // sdt and edt are passed on as the month bounds that getAZDayByMonth expands, so the
            // counted span covers the weeks of w_month, not the range from sdt to edt. That call
            // opens and closes its own connection before this one is opened.
            rc = getAZDayByMonth(sdt, edt, w_month);
            // The count query runs only when the lookup returned a record; otherwise result stays
            // 0 and close receives nulls.
            if(rc != null) {
                bdate = rc.getFull_begin_date();
                edate = rc.getFull_end_date(); 
                conn = dbSource.getConnection("egene");
                pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                int k = 0;
                // The binding order is the begin date twice for the day series and its bound, then
                // the end date, then begin and end for the holiday range.
                pstmt.setString(++k, bdate);
                pstmt.setString(++k, bdate);
                pstmt.setString(++k, edate);
                pstmt.setString(++k, bdate);
                pstmt.setString(++k, edate);
                rs = pstmt.executeQuery();
                
                while(rs.next()) {
                    result = rs.getInt("cnt");
                }
                
            }
            if(logger.isDebugEnabled()) {logger.debug(sql); 
                    logger.debug("getBizDayCount() 종료");}
            
        }
        catch (SQLException e) { logger.error(e); }
        finally { close(conn, pstmt, rs); }
        return result;
    }
    
    // SQL 문자열 리터럴 안에 넣을 값의 작은따옴표를 이스케이프
    private static String escapeSql(String value)
    {
        // Doubling each quote keeps a value such as a'b inside one SQL literal as a''b. A null
        // input returns null, and concatenation then writes the text null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }
	    
    /**
     * Closes in reverse order of opening, result set, then statement, then connection, and skips
     * any that is still null because an earlier step failed. A SQLException here is logged, not
     * thrown.
     */
    private void close(Connection con, PreparedStatement pstmt, ResultSet rs) throws Exception
	{
        try {
	      		if (rs != null) rs.close();
	      		if (pstmt != null) pstmt.close();
	      		if (con != null) con.close();
	    	}
        catch (SQLException e) { logger.error(e); }
    }
}
