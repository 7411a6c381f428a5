/*
 * Reads and maintains rows of the ecf_rmt_holiday table over connections that DBSource gives under
 * the name "egene". Listing and the holiday check only query. Inserting and deleting run inside a
 * manual transaction that is committed on success and rolled back on failure, and the outcome is
 * reported as a boolean instead of an exception. Each method opens its own connection and frees it
 * through the shared close helpers in its finally block, so no state is kept between calls.
 */
package rmt.admin.holiday;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.lorberen.rdb.DBSource;

public class HolidayManager {
    protected static final Log logger = LogFactory.getLog(HolidayManager.class);
	
    /**
     * getHolidayList 휴일 목록 (최근 일자 순)
     * @param year 조회 년도 (비어 있으면 전체)
     * @return 휴일 목록
     * @throws Exception
     */
    public List<HolidayRecord> getHolidayList(String year) throws Exception {
    	
        if(logger.isDebugEnabled()){
            logger.debug("getHolidayList() start");
        }
        
        DBSource dbSource = new DBSource();
        String sql = 
        	"select holiday_id, " +
			"to_char(holiday_date, 'yyyymmdd') as holiday_date, " +
			"holiday_name " +
			"from ecf_rmt_holiday ";
        
		// The filter compares the four-character year text of holiday_date, so year must be given
		// as four digits. A null or empty year skips the where clause and lists every holiday.
		if (year != null && !year.equals("")) {
			sql += "where to_char(holiday_date, 'yyyy')=? ";
		}
		sql += "order by holiday_date desc ";
		
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;
        
        try {
        	
        	conn = dbSource.getConnection("egene");
    		pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    		// The value is bound under the same condition that added the placeholder, so the
    		// number of bound values always matches the SQL.
    		if (year != null && !year.equals("")) {
    			pstmt.setString(1, year);
    		}
    		rs = pstmt.executeQuery();
            
            List<HolidayRecord> holidayList = new ArrayList();
            HolidayRecord rc;
            
            while(rs.next()){
                rc = new HolidayRecord();

                rc.setHoliday_id(rs.getString("holiday_id"));
                // holiday_date arrives as yyyymmdd text produced by the to_char in the select, not
                // as a date value.
                rc.setHoliday_date(rs.getString("holiday_date"));
                rc.setHoliday_name(rs.getString("holiday_name"));

                holidayList.add(rc);
            }

            if(logger.isDebugEnabled()){
            	logger.debug(sql);
                logger.debug("getHolidayList() end");
            }

            return holidayList;

        }catch(SQLException se){
        	// SQL errors are wrapped in a plain Exception, and the finally block still closes the
        	// connection.
        	throw new Exception(se);
        }finally{
            close(conn, pstmt, rs);
        }
    }
	/**
	 * isHoliady 휴일 여부
	 * 1. 휴일테이블을 통한 휴일여부 확인(공단휴일)
	 * 2. 토/일요일 여부( 쿼리 참고 )
	 * @param o_date 일자 (YYYY-MM-DD)
	 * @return boolean
	 * @throws Exception
	 */
	public boolean isHoliady(String o_date) throws Exception{

		boolean result = false;
		DBSource dbSource = new DBSource();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int cnt_1 = 0;
		int cnt_2 = 0;
		
		// sql_1 counts table entries for that exact day. o_date must be in YYYY-MM-DD form, or
		// TO_DATE fails.
		String sql_1 = 
			"select count(holiday_id) cnt1\n"
		  + "  from ecf_rmt_holiday\n"
		  + " where holiday_date = TO_DATE(?, 'YYYY-MM-DD')";
	      
		// sql_2 returns a row from dual only when the abbreviated day name equals 토 or 일, the
		// Korean abbreviations for Saturday and Sunday. The match therefore depends on the
		// session's date language producing those names.
		String sql_2 = 
			"select count(*) cnt2\n"
		  + "  from dual\n"
		  + " where TO_CHAR(TO_DATE(?, 'YYYY-MM-DD'), 'DY')"
		  + " in ('토', '일')";
		
		try{
			conn = dbSource.getConnection("egene");

			pstmt = conn.prepareStatement(sql_1);
			pstmt.setString(1, o_date);

			rs = pstmt.executeQuery();
			
			while(rs.next()){
				cnt_1 = rs.getInt("cnt1");
			}
			

			// The first result set and statement are closed here because the variables are reused,
			// and close in finally only sees the last pair.
			rs.close();
			pstmt.close();
			pstmt = conn.prepareStatement(sql_2);
			pstmt.setString(1, o_date);

			rs = pstmt.executeQuery();
			
			while(rs.next()){
				cnt_2 = rs.getInt("cnt2");
			}
		
			// Either source marks the day as a holiday, so a listed weekday holiday and a plain
			// weekend both give true.
			if(cnt_1 > 0 || cnt_2 > 0){
				result = true;
			}
		}catch(SQLException se){
			se.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			close(conn, pstmt, rs);
		}
		
		return result;
	}
	public boolean insertHoliday(HolidayRecord holidayRecord) throws Exception {
		
		boolean result = false;
		DBSource dbSource = new DBSource();
		Connection conn = null;
		PreparedStatement pstmt = null;

        String sql =
			"insert into ecf_rmt_holiday\n" +
            "\t(holiday_id,\n" +
			"\tholiday_date,\n" +
			"\tholiday_name)\n" +
			"values\n" +
			"\t(holiday_seq.nextval, to_date(?, 'yyyymmdd'), ?)";
        try{

        	conn = dbSource.getConnection("egene");
        	conn.setAutoCommit(false);
			int paramIdx = 1;
        	pstmt = conn.prepareStatement(sql);

        	pstmt.setString(paramIdx++, holidayRecord.getHoliday_date());
        	pstmt.setString(paramIdx++, holidayRecord.getHoliday_name());

        	pstmt.executeUpdate();
        	
            result = true;
            
        	conn.commit();
        	
        }catch(SQLException se){
            // On failure the insert is rolled back and false is returned. The exception is not
            // rethrown unless rollback itself throws.
            result = false;
        	if(conn != null) conn.rollback();
        	se.printStackTrace();
        }catch(Exception e){
            result = false;
        	if(conn != null) conn.rollback();
        	e.printStackTrace();
        }finally{
        	
			close(conn, pstmt);
        }
		return result;
	}	

	public boolean deleteHoliday(String[] holiday_ids) throws Exception {
		
		boolean result = false;
		DBSource dbSource = new DBSource();
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		String sql = "delete from ecf_rmt_holiday where holiday_id = ?";
		
		try{
			conn = dbSource.getConnection("egene");

			conn.setAutoCommit(false);
			
			// Each id gets a fresh statement after the previous one is closed. All deletes share
			// one transaction, so one failure undoes the whole batch. An empty array deletes
			// nothing and returns true.
			for(int i=0; i<holiday_ids.length; i++){
				if(pstmt != null) pstmt.close();
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, holiday_ids[i]);

				pstmt.executeUpdate();
			}
			
			result = true;

			conn.commit();
			conn.setAutoCommit(true);
		}catch(SQLException se){
			result = false;
			if(conn != null) conn.rollback();
			
			se.printStackTrace();
		}catch(Exception e){
			result = false;
			if(conn != null) conn.rollback();

			e.printStackTrace();
		}finally{
			close(conn, pstmt);
		}
		
		return result;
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
