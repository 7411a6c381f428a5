/*
 * Reads planned hours, resource hours, timesheet hours and saved simulations from the "egene"
 * database, and writes whole simulation groups back to it. Every method opens its own connection,
 * builds SQL text whose optional filters must line up with the order in which parameters are
 * bound, maps rows into SimulationRecord or DateRecord, and releases everything through close() in
 * a finally block. Read methods log SQLException and other exceptions and return what they hold so
 * far, so a failed query looks like an empty list or a zero sum. A simulation group is a set of
 * ecf_rmt_sim rows sharing one sim_group_id: insertData creates it, updateData replaces it and
 * deleteData removes it, and the get* methods read it back.
 */
package rmt.simulation;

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
 * Holds no instance state, so one instance can be shared and any method called in any order.
 */
public class SimulationManager {
	/**
	 * Shared by all methods; SQL text and start/end markers are written only when debug is
	 * enabled.
	 */
	protected static final Log logger = LogFactory.getLog(SimulationManager.class);
	
	/**
	 * Returns one record per department, team, activity and task or performance item with planned
	 * rows whose year followed by month falls between sdt and edt. dept_id must not be null,
	 * because it is tested with equals before the try block; an empty string means all
	 * departments.
	 */
	public List<SimulationRecord> getPlanList(String sdt, String edt, String dept_id) throws Exception {
		if(logger.isDebugEnabled()) logger.debug("getPlanList() 시작");
		
		DBSource dbSource = new DBSource();
		
		// DECODE treats a null pfm id as equal to null, so the task name is the code name when
		// rsp_pfm_id is null or the text 'null', and the performance request title otherwise. The
		// (+) outer joins keep rows that have no matching task code or performance item.
		String sql = "select a.rsp_dept_id,\n"
			+ "       b.dpt_name rsp_dept_name,\n"
			+ "       a.rsp_team_id,\n"
			+ "       c.tm_name rsp_team_name,\n"
			+ "       a.rsp_act_id,\n"
			+ "       d.cod_name rsp_act_name,\n"
			+ "       a.rsp_task_id,\n"
			+ "       decode(a.rsp_pfm_id, null, f.cod_name, 'null', f.cod_name, g.pfm_req_title) rsp_task_name,\n"
			+ "       a.rsp_pfm_id\n"
			+ "  from ecf_rmt_rsp a, ecf_dept b, ecf_team c, ecf_code d, ecf_code f, eso_pfm g\n"
			+ " where a.rsp_dept_id = b.dpt_id\n"
			+ "   and a.rsp_team_id = c.tm_id\n"
			+ "   and a.rsp_act_id = d.cod_id\n"
			+ "   and a.rsp_task_id = f.cod_id(+)\n"
			+ "   and a.rsp_pfm_id = g.pfm_id(+)\n"
			+ "   and a.rsp_year || a.rsp_month between ? and ?\n";
			
		// The extra placeholder is added only for a non-empty dept_id, and the binding below must
		// make the same test so the parameter count matches.
		if(!dept_id.equals("")) {
			sql += "   and a.rsp_dept_id = ?\n";
		}
		
		sql += " group by a.rsp_dept_id,\n"
			+ "          b.dpt_name,\n"
			+ "          a.rsp_team_id,\n"
			+ "          c.tm_name,\n"
			+ "          a.rsp_act_id,\n"
			+ "          d.cod_name,\n"
			+ "          a.rsp_task_id,\n"
			+ "          a.rsp_pfm_id, d.cod_order, f.cod_name, g.pfm_req_title\n";
		
		sql += " order by d.cod_name, f.cod_name, b.dpt_name, c.tm_name";
		
		PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    Connection conn = null;
	    List<SimulationRecord> rspList = new ArrayList<SimulationRecord>();
	    
	    try {
	    	conn = dbSource.getConnection("egene");
	    	// A scrollable read-only cursor; the loop only moves forward through it.
	    	pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    	
	    	// Indexes follow the placeholder order: 1 and 2 are the period bounds, and 3 is used
	    	// only when the department filter was appended.
	    	int i = 1;
	    	pstmt.setString(i, sdt);
	    	i++;
	    	pstmt.setString(i, edt);
	    	
			if(!dept_id.equals("")) {
				i++;
				pstmt.setString(i, dept_id);
			}
	    	
	        rs = pstmt.executeQuery();
	        
	        SimulationRecord rc = null;
	        
			// The rows come back in the order given by the SQL, activity name then task name,
			// department name and team name, and the caller depends on that order.
			while(rs.next()) {
				rc = new SimulationRecord();
				
				rc.setRsp_dept_id(rs.getString("rsp_dept_id"));
				rc.setRsp_dept_name(rs.getString("rsp_dept_name"));
				rc.setRsp_team_id(rs.getString("rsp_team_id"));
				rc.setRsp_team_name(rs.getString("rsp_team_name"));
				rc.setRsp_act_id(rs.getString("rsp_act_id"));
				rc.setRsp_act_name(rs.getString("rsp_act_name"));
				rc.setRsp_task_id(rs.getString("rsp_task_id"));
				rc.setRsp_task_name(rs.getString("rsp_task_name"));
				rc.setRsp_pfm_id(rs.getString("rsp_pfm_id"));
				
				rspList.add(rc);
			}
		 
			if(logger.isDebugEnabled()) {
		    	logger.debug(sql);
		    	logger.debug("getPlanList() 종료");
		    }
	    } catch (SQLException se) {
	    	logger.error(se);
	    } catch (Exception e) {
	    	logger.error(e);
	    } finally {
	    	close(conn, pstmt, rs);
	    }
	    
	    return rspList;
	}
	
	/**
	 * Lists each distinct department and team pair with planned rows in the period. GROUP BY
	 * removes duplicates, so a team planned in three months appears once.
	 */
	public List<SimulationRecord> getTotalPlanList(String sdt, String edt, String dept_id) throws Exception {
		if(logger.isDebugEnabled()) logger.debug("getTotalPlanList() 시작");
		
		DBSource dbSource = new DBSource();
		
		// The period test compares text, so sdt and edt must have the same shape as year followed
		// by month, for example "201503" through "201506".
		String sql = "select a.rsp_dept_id,\n"
			+ "       b.dpt_name rsp_dept_name,\n"
			+ "       a.rsp_team_id,\n"
			+ "       c.tm_name rsp_team_name\n"
			+ "  from ecf_rmt_rsp a, ecf_dept b, ecf_team c\n"
			+ " where a.rsp_dept_id = b.dpt_id\n"
			+ "   and a.rsp_team_id = c.tm_id\n"
			+ "   and a.rsp_year || a.rsp_month between ? and ?\n";
			
		if(!dept_id.equals("")) {
			sql += "   and a.rsp_dept_id = ?\n";
		}
		
		sql += " group by a.rsp_dept_id,\n"
			+ "          b.dpt_name,\n"
			+ "          a.rsp_team_id,\n"
			+ "          c.tm_name\n";
		
		sql += " order by b.dpt_name, c.tm_name";
		
		PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    Connection conn = null;
	    List<SimulationRecord> rspList = new ArrayList<SimulationRecord>();
	    
	    try {
	    	conn = dbSource.getConnection("egene");
	    	pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    	
	    	int i = 1;
	    	pstmt.setString(i, sdt);
	    	i++;
	    	pstmt.setString(i, edt);
	    	
			if(!dept_id.equals("")) {
				i++;
				pstmt.setString(i, dept_id);
			}
	    	
	        rs = pstmt.executeQuery();
	        
	        SimulationRecord rc = null;
	        
			while(rs.next()) {
				rc = new SimulationRecord();
				
				rc.setRsp_dept_id(rs.getString("rsp_dept_id"));
				rc.setRsp_dept_name(rs.getString("rsp_dept_name"));
				rc.setRsp_team_id(rs.getString("rsp_team_id"));
				rc.setRsp_team_name(rs.getString("rsp_team_name"));
				
				rspList.add(rc);
			}
		 
			if(logger.isDebugEnabled()) {
		    	logger.debug(sql);
		    	logger.debug("getTotalPlanList() 종료");
		    }
	    } catch (SQLException se) {
	    	logger.error(se);
	    } catch (Exception e) {
	    	logger.error(e);
	    } finally {
	    	close(conn, pstmt, rs);
	    }
	    
	    return rspList;
	}
	
	/**
	 * Same shape as getTotalPlanList but reads the resource table ecf_rmt_tr for the period and
	 * optional department.
	 */
	public List<SimulationRecord> getTotalResourceList(String sdt, String edt, String dept_id) throws Exception {
		if(logger.isDebugEnabled()) logger.debug("getTotalResourceList() 시작");
		
		DBSource dbSource = new DBSource();
		
		String sql = "select a.tr_dept_id,\n"
			+ "       b.dpt_name tr_dept_name,\n"
			+ "       a.tr_team_id,\n"
			+ "       c.tm_name tr_team_name\n"
			+ "  from ecf_rmt_tr a, ecf_dept b, ecf_team c\n"
			+ " where a.tr_dept_id = b.dpt_id\n"
			+ "   and a.tr_team_id = c.tm_id\n"
			+ "   and a.tr_year || a.tr_month between ? and ?\n";
			
		if(!dept_id.equals("")) {
			sql += "   and a.tr_dept_id = ?\n";
		}
		
		sql += " group by a.tr_dept_id,\n"
			+ "          b.dpt_name,\n"
			+ "          a.tr_team_id,\n"
			+ "          c.tm_name\n";
		
		sql += " order by b.dpt_name, c.tm_name";
		
		PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    Connection conn = null;
	    List<SimulationRecord> trList = new ArrayList<SimulationRecord>();
	    
	    try {
	    	conn = dbSource.getConnection("egene");
	    	pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    	
	    	int i = 1;
	    	pstmt.setString(i, sdt);
	    	i++;
	    	pstmt.setString(i, edt);
	    	
			if(!dept_id.equals("")) {
				i++;
				pstmt.setString(i, dept_id);
			}
	    	
	        rs = pstmt.executeQuery();
	        
	        SimulationRecord rc = null;
	        
			while(rs.next()) {
				rc = new SimulationRecord();
				
				// The tr_ columns are stored through the rsp_ setters, so callers read resource
				// rows with the same accessors as plan rows.
				rc.setRsp_dept_id(rs.getString("tr_dept_id"));
				rc.setRsp_dept_name(rs.getString("tr_dept_name"));
				rc.setRsp_team_id(rs.getString("tr_team_id"));
				rc.setRsp_team_name(rs.getString("tr_team_name"));
				
				trList.add(rc);
			}
		 
			if(logger.isDebugEnabled()) {
		    	logger.debug(sql);
		    	logger.debug("getTotalResourceList() 종료");
		    }
	    } catch (SQLException se) {
	    	logger.error(se);
	    } catch (Exception e) {
	    	logger.error(e);
	    } finally {
	    	close(conn, pstmt, rs);
	    }
	    
	    return trList;
	}
	
	/**
	 * Sums planned rsp_dvsn_time for one activity, department, team and month, then divides it by
	 * the week count DateManager returns for that month. An empty task_id drops the task filter,
	 * and a pfm_id of "" or "null" drops the performance filter.
	 */
	public float getPlanningSum(String act_id, String task_id, String pfm_id, String dept_id, String team_id, String year, String month) throws Exception {
		if(logger.isDebugEnabled()) logger.debug("getPlanningSum() 시작");
		
		DBSource dbSource = new DBSource();
		
		// NVL turns the null sum over zero matching rows into 0, so the query always returns one
		// row.
		String sql = "select nvl(sum(rsp_dvsn_time), 0) f_sum\n"
			+ "  from ecf_rmt_rsp t\n"
			+ " where t.rsp_act_id = ?\n";
		
		if(!task_id.equals("")) {
			sql += "   and t.rsp_task_id = ?\n";
		}
		
		// The text "null" counts as missing here, matching how such ids are stored by insertData
		// and shown by the DECODE in getPlanList.
		if(!pfm_id.equals("") && !pfm_id.equals("null")) {
			sql += "   and t.rsp_pfm_id = ?\n";
		}
		
		sql += "   and t.rsp_dept_id = ?\n"
			+ "   and t.rsp_team_id = ?\n"
			+ "   and t.rsp_year = ?\n"
			+ "   and t.rsp_month = ?";
		
		PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    Connection conn = null;
	    float result = 0;
	    DateManager dateManager = new DateManager();
	    int bizWeekCount = 0;
	    
	    try {
	    	conn = dbSource.getConnection("egene");
	    	pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    	
	    	// k counts placeholders in the order they were appended: activity, optional task,
	    	// optional pfm, then department, team, year and month.
	    	int k = 0;
	    	
	    	k++;
	    	pstmt.setString(k, act_id);
			
			if(!task_id.equals("")) {
				k++;
				pstmt.setString(k, task_id);
			}
			
			if(!pfm_id.equals("") && !pfm_id.equals("null")) {
				k++;
				pstmt.setString(k, pfm_id);
			}
	    	
			k++;
	    	pstmt.setString(k, dept_id);
	    	
	    	k++;
	    	pstmt.setString(k, team_id);
	    	
	    	k++;
	    	pstmt.setString(k, year);
	    	
	    	k++;
	    	pstmt.setString(k, month);
	    	
	        rs = pstmt.executeQuery();
	        
	        // The aggregate gives a single row; the loop just reads it if present.
	        while(rs.next()) {
				result = rs.getFloat("f_sum");
			}
	        
	        String yyyymm = year + month;
	        // Year and month are joined into one yyyymm string and passed as all three arguments,
	        // so the count covers that single month.
	        bizWeekCount = dateManager.getWeekCntByMonth(yyyymm, yyyymm, yyyymm);
	        
	        // Worked example: a sum of 20.0 over a month with a count of 4 gives 5.0. When the
	        // count is 0, the undivided sum is returned instead of dividing by zero.
	        if(result != 0 && bizWeekCount != 0) result = result / bizWeekCount;
		 
			if(logger.isDebugEnabled()) {
		    	logger.debug(sql);
		    	logger.debug("getPlanningSum() 종료");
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
	 * Same as getPlanningSum without activity, task or performance filters: every planned hour of
	 * the team in that month, divided by the month's week count.
	 */
	public float getTotalPlanningSum(String dept_id, String team_id, String year, String month) throws Exception {
		if(logger.isDebugEnabled()) {
			logger.debug("dept_id : " + dept_id);
			logger.debug("team_id : " + team_id);
			logger.debug("year : " + year);
			logger.debug("month : " + month);
			
			logger.debug("getTotalPlanningSum() 시작");
		}
		
		DBSource dbSource = new DBSource();
		
		// All four placeholders are required, so the binding below always sets exactly four
		// values.
		String sql = "select nvl(sum(rsp_dvsn_time), 0) f_sum\n"
			+ "  from ecf_rmt_rsp t\n"
			+ " where t.rsp_dept_id = ?\n"
			+ "   and t.rsp_team_id = ?\n"
			+ "   and t.rsp_year = ?\n"
			+ "   and t.rsp_month = ?";
		
		PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    Connection conn = null;
	    float result = 0;
	    DateManager dateManager = new DateManager();
	    int bizWeekCount = 0;
	    
	    try {
	    	conn = dbSource.getConnection("egene");
	    	pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    	
	    	int k = 0;
	    	
	    	k++;
	    	pstmt.setString(k, dept_id);
	    	
	    	k++;
	    	pstmt.setString(k, team_id);
	    	
	    	k++;
	    	pstmt.setString(k, year);
	    	
	    	k++;
	    	pstmt.setString(k, month);
	    	
	        rs = pstmt.executeQuery();
	        
	        while(rs.next()) {
				result = rs.getFloat("f_sum");
			}
	        
	        String yyyymm = year + month;
	        bizWeekCount = dateManager.getWeekCntByMonth(yyyymm, yyyymm, yyyymm);
	        
	        if(result != 0 && bizWeekCount != 0) result = result / bizWeekCount;
		 
			if(logger.isDebugEnabled()) {
		    	logger.debug(sql);
		    	logger.debug("getTotalPlanningSum() 종료");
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
	 * Sums tr_dvsn_time of ecf_rmt_tr for one department, team and month, scaled by the month's
	 * week count like the planning sums.
	 */
	public float getTotalResourceSum(String dept_id, String team_id, String year, String month) throws Exception {
		if(logger.isDebugEnabled()) {
			logger.debug("dept_id : " + dept_id);
			logger.debug("team_id : " + team_id);
			logger.debug("year : " + year);
			logger.debug("month : " + month);
			
			logger.debug("getTotalResourceSum() 시작");
		}
		
		DBSource dbSource = new DBSource();
		
		String sql = "select nvl(sum(tr_dvsn_time), 0) f_sum\n"
			+ "  from ecf_rmt_tr t\n"
			+ " where t.tr_dept_id = ?\n"
			+ "   and t.tr_team_id = ?\n"
			+ "   and t.tr_year = ?\n"
			+ "   and t.tr_month = ?";
		
		PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    Connection conn = null;
	    float result = 0;
	    DateManager dateManager = new DateManager();
	    int bizWeekCount = 0;
	    
	    try {
	    	conn = dbSource.getConnection("egene");
	    	pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    	
	    	int k = 0;
	    	
	    	k++;
	    	pstmt.setString(k, dept_id);
	    	
	    	k++;
	    	pstmt.setString(k, team_id);
	    	
	    	k++;
	    	pstmt.setString(k, year);
	    	
	    	k++;
	    	pstmt.setString(k, month);
	    	
	        rs = pstmt.executeQuery();
	        
	        while(rs.next()) {
				result = rs.getFloat("f_sum");
			}
	        
	        String yyyymm = year + month;
	        bizWeekCount = dateManager.getWeekCntByMonth(yyyymm, yyyymm, yyyymm);
	        
	        // For example 32.0 resource hours in a month with a count of 4 gives 8.0; a zero sum
	        // or zero count leaves the value as summed.
	        if(result != 0 && bizWeekCount != 0) result = result / bizWeekCount;
		 
			if(logger.isDebugEnabled()) {
		    	logger.debug(sql);
		    	logger.debug("getTotalResourceSum() 종료");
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
	 * Saves a new simulation group built from request parameters: the month range s_month/e_month,
	 * sim_name, and parallel arrays dept_id, team_id, act_id, task_id, pfm_id with one entry per
	 * row, plus m_no holding one value per row per month. Returns true only after the commit; any
	 * failure rolls back and returns false.
	 */
	public boolean insertData(HttpServletRequest request) throws Exception {
	    if(logger.isDebugEnabled()) logger.debug("insertData() 시작");
	    
	    boolean result = false;
	    DBSource dbSource = new DBSource();
	    
	    // sim_id comes from the sequence, so only twelve values are bound, numbered 1 to 12 in
	    // column order.
	    String sql = "insert into ecf_rmt_sim\n"
	    	+ "  (sim_id,\n"
	    	+ "   sim_group_id,\n"
	    	+ "   sim_name,\n"
	    	+ "\tsim_dept_id,\n"
	    	+ "   sim_team_id,\n"
	    	+ "   sim_act_id,\n"
	    	+ "   sim_task_id,\n"
	    	+ "   sim_pfm_id,\n"
	    	+ "   sim_begin_date,\n"
	    	+ "   sim_end_date,\n"
	    	+ "   sim_year,\n"
	    	+ "   sim_month,\n"
	    	+ "   sim_dvsn_time)\n"
	    	+ "values\n"
	    	+ "  (sim_seq.nextval, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	    PreparedStatement pstmt = null;
		Connection conn = null;
		
		try {
			conn = dbSource.getConnection("egene");
			
			pstmt = conn.prepareStatement(sql);
			
			// 년월
			String sdt = UtilString.empty(request.getParameter("s_month"));
	    	String edt = UtilString.empty(request.getParameter("e_month"));
	    	
	    	DateManager du = new DateManager();
	    	// Expands the range into DateRecord months; its size sets how many inserts each row
	    	// makes and how m_no is indexed.
	    	List list = du.getMonthList(sdt, edt);
			
			String sim_name = request.getParameter("sim_name");
			String[] dept_ids = request.getParameterValues("dept_id");
			String[] team_ids = request.getParameterValues("team_id");
			String[] act_ids = request.getParameterValues("act_id");
			String[] task_ids = request.getParameterValues("task_id");
			String[] pfm_ids = request.getParameterValues("pfm_id");
			String[] m_nos = request.getParameterValues("m_no");
			
			// 그룹아이디
			UUID uuid = UUID.randomUUID();
			String group_id = uuid.toString();
			
			DateRecord rc = null;
			int tmp = 0;
			int size = list.size();
			
			// Auto-commit is off so every insert below is committed or rolled back together.
			conn.setAutoCommit(false);
			
			// Parameters 1 to 9 are set once per row and stay bound under JDBC while the inner
			// loop changes only year, month and value.
			for(int j=0; j < dept_ids.length; j++) {
				pstmt.setString(1, group_id);
				pstmt.setString(2, sim_name);
				pstmt.setString(3, dept_ids[j]);
				pstmt.setString(4, team_ids[j]);
				pstmt.setString(5, act_ids[j]);
				
				// A task or pfm id sent as the text "null" is stored as an empty string.
				String tmp_task_id = task_ids[j];
				if(tmp_task_id.equals("null") || tmp_task_id == null) {
					tmp_task_id = "";
				}
				
				pstmt.setString(6, tmp_task_id);
				
				String tmp_pfm_id = pfm_ids[j];
				if(tmp_pfm_id.equals("null") || tmp_pfm_id == null) {
					tmp_pfm_id = "";
				}
				
				pstmt.setString(7, tmp_pfm_id);
				pstmt.setString(8, sdt);
				pstmt.setString(9, edt);
				
				// tmp becomes j times size, the offset of row j's block inside m_nos. With 2 rows
				// and 3 months, row 0 reads m_nos[0..2] and row 1 reads m_nos[3..5].
				if(j > 0) tmp += size;
				
				for(int i=0; i < size; i++) {
					rc = (DateRecord) list.get(i);
					
					pstmt.setString(10, rc.getYear());
					pstmt.setString(11, rc.getMonth());
					
					// At j equal to 0, tmp is still 0, so both branches read the same index; m_nos
					// must hold at least rows times months entries, or the array error is caught
					// below and everything rolls back.
					if(j > 0) {
						pstmt.setFloat(12, Float.parseFloat(m_nos[i + tmp]));
					} else {
						pstmt.setFloat(12, Float.parseFloat(m_nos[i]));
					}
					
					// One insert per row and month, so a 2-row, 3-month submission writes 6
					// records.
					pstmt.executeUpdate();
				}
			}
			
			result = true;
			
			// result is set before the commit, but a failing commit jumps to a catch that sets it
			// back to false.
			conn.commit();
			
			if(logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("insertData() 종료");
			}
		} catch (SQLException se) {
			result = false;
			if(conn != null) conn.rollback();
			
			logger.error(se);
		} catch (Exception e) {
			result = false;
			if(conn != null) conn.rollback();
			
			logger.error(e);
		} finally {
			close(conn, pstmt, null);
		}
		
		return result;
	}
	
	/**
	 * Lists saved groups, one entry per group id, name and registration date; an empty sim_name
	 * lists all groups. sim_name must not be null.
	 */
	public List<SimulationRecord> getSimulationList(String sim_name) throws Exception {
		if(logger.isDebugEnabled()) logger.debug("getSimulationList() 시작");
		
		DBSource dbSource = new DBSource();
		
		String sql = "select sim_group_id,\n"
			+ "       sim_name,\n"
			+ "       to_char(sim_reg_date, 'YYYY-MM-DD') sim_reg_date\n"
			+ "  from ecf_rmt_sim\n";
		
		// Substring match: the bound name is wrapped in % wildcards, so "plan" matches "2015 plan
		// A". Any % or _ inside the name also act as wildcards.
		if(!sim_name.equals("")) {
			sql += " where sim_name like '%' || ? || '%'\n"; 
		}
		
		// Grouping uses the stored sim_reg_date, not its formatted day, and sorts oldest first.
		sql += " group by sim_group_id, sim_name, sim_reg_date\n"
			+ " order by sim_reg_date, sim_name";
		
		PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    Connection conn = null;
	    List<SimulationRecord> rspList = new ArrayList<SimulationRecord>();
	    
	    try {
	    	conn = dbSource.getConnection("egene");
	    	pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

	    	if(!sim_name.equals("")) {
	    		pstmt.setString(1, sim_name);
	    	}

	        rs = pstmt.executeQuery();
	        
	        SimulationRecord rc = null;
	        
			while(rs.next()) {
				rc = new SimulationRecord();
				
				rc.setSim_group_id(rs.getString("sim_group_id"));
				rc.setSim_name(rs.getString("sim_name"));
				rc.setSim_reg_date(rs.getString("sim_reg_date"));
				
				rspList.add(rc);
			}
		 
			if(logger.isDebugEnabled()) {
		    	logger.debug(sql);
		    	logger.debug("getSimulationList() 종료");
		    }
	    } catch (SQLException se) {
	    	logger.error(se);
	    } catch (Exception e) {
	    	logger.error(e);
	    } finally {
	    	close(conn, pstmt, rs);
	    }
	    
	    return rspList;
	}
	
	/**
	 * Reads back the rows of one group with the same name lookups as getPlanList, so a saved
	 * simulation can be shown in the same layout as the plan. An empty dept_id means all
	 * departments.
	 */
	public List<SimulationRecord> getSimulationView(String group_id, String dept_id) throws Exception {
		if(logger.isDebugEnabled()) logger.debug("getSimulationView() 시작");
		
		DBSource dbSource = new DBSource();
		
		// The DECODE and outer joins work as in getPlanList, here on sim_pfm_id and sim_task_id.
		String sql = "select a.sim_dept_id,\n"
        	+ "       b.dpt_name sim_dept_name,\n"
        	+ "       a.sim_team_id,\n"
        	+ "       c.tm_name sim_team_name,\n"
        	+ "       a.sim_act_id,\n"
        	+ "       d.cod_name sim_act_name,\n"
        	+ "       a.sim_task_id,\n"
        	+ "       decode(a.sim_pfm_id,\n"
        	+ "              null,\n"
        	+ "              f.cod_name,\n"
        	+ "              'null',\n"
        	+ "              f.cod_name,\n"
        	+ "              g.pfm_req_title) sim_task_name,\n"
        	+ "       a.sim_pfm_id\n"
        	+ "  from ecf_rmt_sim a,\n"
        	+ "       ecf_dept    b,\n"
        	+ "       ecf_team    c,\n"
        	+ "       ecf_code    d,\n"
        	+ "       ecf_code    f,\n"
        	+ "       eso_pfm     g\n"
        	+ " where a.sim_dept_id = b.dpt_id\n"
        	+ "   and a.sim_team_id = c.tm_id\n"
        	+ "   and a.sim_act_id = d.cod_id\n"
        	+ "   and a.sim_task_id = f.cod_id(+)\n"
        	+ "   and a.sim_pfm_id = g.pfm_id(+)\n"
        	+ "   and a.sim_group_id = ?\n";
		
		// group_id is always placeholder 1, and the department, when given, is 2.
		if(!dept_id.equals("")) {
			sql += "   and a.sim_dept_id = ?\n";
		}
		
		sql += "group by a.sim_dept_id,\n"
        	+ "         b.dpt_name,\n"
        	+ "         a.sim_team_id,\n"
        	+ "         c.tm_name,\n"
        	+ "         a.sim_act_id,\n"
        	+ "         d.cod_name,\n"
        	+ "         a.sim_task_id,\n"
        	+ "         a.sim_pfm_id,\n"
        	+ "         f.cod_name,\n"
        	+ "         g.pfm_req_title,\n"
        	+ "         d.cod_order\n";
		
		sql += "order by d.cod_name, f.cod_name, b.dpt_name, c.tm_name";
		
		PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    Connection conn = null;
	    List<SimulationRecord> simList = new ArrayList<SimulationRecord>();
	    
	    try {
	    	conn = dbSource.getConnection("egene");
	    	pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    	
	    	int i = 1;
			pstmt.setString(i, group_id);
			
			if(!dept_id.equals("")) {
				i++;
				pstmt.setString(i, dept_id);
			}
			
	        rs = pstmt.executeQuery();
	        
	        SimulationRecord rc = null;
	        
			while(rs.next()) {
				rc = new SimulationRecord();
				
				rc.setSim_dept_id(rs.getString("sim_dept_id"));
				rc.setSim_dept_name(rs.getString("sim_dept_name"));
				rc.setSim_team_id(rs.getString("sim_team_id"));
				rc.setSim_team_name(rs.getString("sim_team_name"));
				rc.setSim_act_id(rs.getString("sim_act_id"));
				rc.setSim_act_name(rs.getString("sim_act_name"));
				rc.setSim_task_id(rs.getString("sim_task_id"));
				rc.setSim_task_name(rs.getString("sim_task_name"));
				rc.setSim_pfm_id(rs.getString("sim_pfm_id"));
				
				simList.add(rc);
			}
		 
			if(logger.isDebugEnabled()) {
		    	logger.debug(sql);
		    	logger.debug("getSimulationView() 종료");
		    }
	    } catch (SQLException se) {
	    	logger.error(se);
	    } catch (Exception e) {
	    	logger.error(e);
	    } finally {
	    	close(conn, pstmt, rs);
	    }
	    
	    return simList;
	}
	
	/**
	 * Distinct department and team pairs of one group, ordered by names, parallel to
	 * getTotalPlanList.
	 */
	public List<SimulationRecord> getTotalSimulationView(String group_id, String dept_id) throws Exception {
		if(logger.isDebugEnabled()) logger.debug("getTotalSimulationView() 시작");
		
		DBSource dbSource = new DBSource();
		
		String sql = "select a.sim_dept_id,\n"
        	+ "       b.dpt_name sim_dept_name,\n"
        	+ "       a.sim_team_id,\n"
        	+ "       c.tm_name sim_team_name\n"
        	+ "  from ecf_rmt_sim a, ecf_dept b, ecf_team c\n"
        	+ " where a.sim_dept_id = b.dpt_id\n"
        	+ "   and a.sim_team_id = c.tm_id\n"
        	+ "   and a.sim_group_id = ?\n";
		
		if(!dept_id.equals("")) {
			sql += "   and a.sim_dept_id = ?\n";
		}
		
		// Grouping collapses the per-month and per-activity rows of a team into one entry.
		sql += " group by a.sim_dept_id, b.dpt_name, a.sim_team_id, c.tm_name\n";
		
		sql += " order by b.dpt_name, c.tm_name";
		
		PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    Connection conn = null;
	    List<SimulationRecord> simList = new ArrayList<SimulationRecord>();
	    
	    try {
	    	conn = dbSource.getConnection("egene");
	    	pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    	
	    	int i = 1;
			pstmt.setString(i, group_id);
			
			if(!dept_id.equals("")) {
				i++;
				pstmt.setString(i, dept_id);
			}
			
	        rs = pstmt.executeQuery();
	        
	        SimulationRecord rc = null;
	        
			while(rs.next()) {
				rc = new SimulationRecord();
				
				rc.setSim_dept_id(rs.getString("sim_dept_id"));
				rc.setSim_dept_name(rs.getString("sim_dept_name"));
				rc.setSim_team_id(rs.getString("sim_team_id"));
				rc.setSim_team_name(rs.getString("sim_team_name"));
				
				simList.add(rc);
			}
		 
			if(logger.isDebugEnabled()) {
		    	logger.debug(sql);
		    	logger.debug("getTotalSimulationView() 종료");
		    }
	    } catch (SQLException se) {
	    	logger.error(se);
	    } catch (Exception e) {
	    	logger.error(e);
	    } finally {
	    	close(conn, pstmt, rs);
	    }
	    
	    return simList;
	}
	
	/**
	 * Sums stored sim_dvsn_time for one group, activity, department, team and month. Unlike the
	 * planning sums, the result is not divided by a week count, because the stored value is
	 * returned as is.
	 */
	public float getSimulationSum(String group_id, String act_id, String task_id, String pfm_id, String dept_id, String team_id, String year, String month) throws Exception {
		if(logger.isDebugEnabled()) {
			logger.debug("act_id : " + act_id);
			logger.debug("task_id : " + task_id);
			logger.debug("pfm_id : " + pfm_id);
			logger.debug("dept_id : " + dept_id);
			logger.debug("team_id : " + team_id);
			logger.debug("year : " + year);
			logger.debug("month : " + month);
			
			logger.debug("getSimulationSum() 시작");
		}
		
		DBSource dbSource = new DBSource();
		
		// NVL makes a cell with no saved value read as 0.
		String sql = "select nvl(sum(sim_dvsn_time), 0) f_sum\n"
			+ "  from ecf_rmt_sim t\n"
			+ " where t.sim_group_id = ?\n"
			+ "   and t.sim_act_id = ?";
		
		if(!task_id.equals("")) {
			sql += "   and t.sim_task_id = ?\n";
		}
		
		// Same rules as getPlanningSum: an empty task_id and a pfm_id of "" or "null" each drop
		// their filter and their placeholder.
		if(!pfm_id.equals("") && !pfm_id.equals("null")) {
			sql += "   and t.sim_pfm_id = ?\n";
		}
		
		sql += "   and t.sim_dept_id = ?\n"
			+ "   and t.sim_team_id = ?\n"
			+ "   and t.sim_year = ?\n"
			+ "   and t.sim_month = ?";
		
		PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    Connection conn = null;
	    float result = 0;
	    
	    try {
	    	conn = dbSource.getConnection("egene");
	    	pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    	
	    	int k = 0;
	    	
	    	k++;
			pstmt.setString(k, group_id);
			
			k++;
	    	pstmt.setString(k, act_id);
			
			if(!task_id.equals("")) {
				k++;
				pstmt.setString(k, task_id);
			}
			
			if(!pfm_id.equals("") && !pfm_id.equals("null")) {
				k++;
				pstmt.setString(k, pfm_id);
			}
	    	
			k++;
	    	pstmt.setString(k, dept_id);
	    	  	
	    	k++;
			pstmt.setString(k, team_id);
			
			k++;
			pstmt.setString(k, year);
			
			k++;
			pstmt.setString(k, month);
	        
	        rs = pstmt.executeQuery();
	        
	        // Placeholder order is group, activity, optional task, optional pfm, department, team,
	        // year, month.
	        while(rs.next()) {
				result = rs.getFloat("f_sum");
			}
		 
			if(logger.isDebugEnabled()) {
		    	logger.debug(sql);
		    	logger.debug("getSimulationSum() 종료");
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
	 * Total of all saved values of one team in one month of a group, with no scaling.
	 */
	public float getTotalSimulationSum(String group_id, String dept_id, String team_id, String year, String month) throws Exception {
		if(logger.isDebugEnabled()) {
			logger.debug("dept_id : " + dept_id);
			logger.debug("team_id : " + team_id);
			logger.debug("year : " + year);
			logger.debug("month : " + month);
			
			logger.debug("getTotalPlanningSum() 시작");
		}
		
		DBSource dbSource = new DBSource();
		
		String sql = "select nvl(sum(sim_dvsn_time), 0) f_sum\n"
			+ "  from ecf_rmt_sim t\n"
			+ " where t.sim_group_id = ?\n"
			+ "   and t.sim_dept_id = ?\n"
			+ "   and t.sim_team_id = ?\n"
			+ "   and t.sim_year = ?\n"
			+ "   and t.sim_month = ?";
		
		PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    Connection conn = null;
	    float result = 0;

	    try {
	    	conn = dbSource.getConnection("egene");
	    	pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    	
	    	int k = 0;
	    	
	    	k++;
			pstmt.setString(k, group_id);
			
			k++;
	    	pstmt.setString(k, dept_id);
	    	  	
	    	k++;
			pstmt.setString(k, team_id);
			
			k++;
			pstmt.setString(k, year);
			
			k++;
			pstmt.setString(k, month);
			
	        rs = pstmt.executeQuery();
	        
	        while(rs.next()) {
				result = rs.getFloat("f_sum");
			}
		 
			if(logger.isDebugEnabled()) {
		    	logger.debug(sql);
		    	logger.debug("getTotalSimulationSum() 종료");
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
	 * Returns, per year, how many distinct months the group covers. A group spanning 2015-11 to
	 * 2016-02 gives 2015 with 2 and 2016 with 2.
	 */
	public List<DateRecord> getSimMonthGrpList(String group_id) throws Exception {
		if(logger.isDebugEnabled()) logger.debug("getSimMonthGrpList() 시작");
		
		DBSource dbSource = new DBSource();
		
		// The inner query reduces the rows to distinct year and month pairs, so the outer count is
		// months, not rows.
		String sql = "select sim_year, count(*) CNT\n"
			+ "  from (select sim_year, sim_month\n"
			+ "          from ecf_rmt_sim\n"
			+ "         where sim_group_id = ?\n"
			+ "         group by sim_year, sim_month)\n"
			+ " group by sim_year\n"
			+ " order by sim_year";
		
		PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    Connection conn = null;
	    List<DateRecord> dateList = new ArrayList<DateRecord>();
	    
	    try {
	    	conn = dbSource.getConnection("egene");
	    	pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

	    	pstmt.setString(1, group_id);
	    	
	        rs = pstmt.executeQuery();
	        
			while(rs.next()) {
				DateRecord rc = new DateRecord();
				
				rc.setYear(rs.getString("sim_year"));
				rc.setGrp_cnt(rs.getInt("CNT"));
				
				dateList.add(rc);
			}
		 
			if(logger.isDebugEnabled()) {
		    	logger.debug(sql);
		    	logger.debug("getSimMonthGrpList() 종료");
		    }
	    } catch (SQLException se) {
	    	logger.error(se);
	    } catch (Exception e) {
	    	logger.error(e);
	    } finally {
	    	close(conn, pstmt, rs);
	    }
	    
	    return dateList;
	}
	
	/**
	 * Lists the months of a group in order, each with the group's begin date, end date and name.
	 */
	public List<SimulationRecord> getSimMonthList(String group_id) throws Exception {
		if(logger.isDebugEnabled()) logger.debug("getSimMonthList() 시작");
		
		DBSource dbSource = new DBSource();
		
		// insertData and updateData write the same name and begin/end dates to every row of a
		// group, so this normally yields one row per month.
		String sql = "select sim_year, sim_month, sim_begin_date, sim_end_date, sim_name\n"
			+ "  from ecf_rmt_sim\n"
			+ " where sim_group_id = ?\n"
			+ " group by sim_year, sim_month, sim_begin_date, sim_end_date, sim_name\n"
			+ " order by sim_year, sim_month";
		
		PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    Connection conn = null;
	    List<SimulationRecord> dateList = new ArrayList<SimulationRecord>();
	    
	    try {
	    	conn = dbSource.getConnection("egene");
	    	pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

	    	pstmt.setString(1, group_id);
	    	
	        rs = pstmt.executeQuery();
	        
			while(rs.next()) {
				SimulationRecord rc = new SimulationRecord();
				
				rc.setSim_year(rs.getString("sim_year"));
				rc.setSim_month(rs.getString("sim_month"));
				rc.setSim_begin_date(rs.getString("sim_begin_date"));
				rc.setSim_end_date(rs.getString("sim_end_date"));
				rc.setSim_name(rs.getString("sim_name"));
				
				dateList.add(rc);
			}
		 
			if(logger.isDebugEnabled()) {
		    	logger.debug(sql);
		    	logger.debug("getSimMonthList() 종료");
		    }
	    } catch (SQLException se) {
	    	logger.error(se);
	    } catch (Exception e) {
	    	logger.error(e);
	    } finally {
	    	close(conn, pstmt, rs);
	    }
	    
	    return dateList;
	}
	
	/**
	 * Replaces a group in place: deletes every row of group_id, then inserts the submitted rows
	 * with the same request layout as insertData, keeping the same group id.
	 */
	public boolean updateData(HttpServletRequest request) throws Exception {
	    if(logger.isDebugEnabled()) logger.debug("updateData() 시작");
	    
	    boolean result = false;
	    DBSource dbSource = new DBSource();
	    
	    // The delete and the inserts run on one connection in a single transaction, so a failure
	    // while inserting also undoes the delete.
	    String del_sql = "delete from ecf_rmt_sim where sim_group_id = ?";
	    
	    String sql = "insert into ecf_rmt_sim\n"
	    	+ "  (sim_id,\n"
	    	+ "   sim_group_id,\n"
	    	+ "   sim_name,\n"
	    	+ "\tsim_dept_id,\n"
	    	+ "   sim_team_id,\n"
	    	+ "   sim_act_id,\n"
	    	+ "   sim_task_id,\n"
	    	+ "   sim_pfm_id,\n"
	    	+ "   sim_begin_date,\n"
	    	+ "   sim_end_date,\n"
	    	+ "   sim_year,\n"
	    	+ "   sim_month,\n"
	    	+ "   sim_dvsn_time)\n"
	    	+ "values\n"
	    	+ "  (sim_seq.nextval, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	    PreparedStatement pstmt = null;
		Connection conn = null;
		
		try {
			String group_id = UtilString.empty(request.getParameter("group_id"));
			
			conn = dbSource.getConnection("egene");
			
			// Auto-commit is turned off before the delete; otherwise the old rows would be gone
			// even when the inserts fail.
			conn.setAutoCommit(false);
			
			pstmt = conn.prepareStatement(del_sql);
			
			pstmt.setString(1, group_id);
			
			pstmt.executeUpdate();
			
			// The delete statement is closed before pstmt is reused, because finally only closes
			// the statement pstmt refers to at the end.
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			
			// 년월
			String sdt = UtilString.empty(request.getParameter("s_month"));
	    	String edt = UtilString.empty(request.getParameter("e_month"));
	    	
	    	DateManager du = new DateManager();
	    	List list = du.getMonthList(sdt, edt);
			
			String sim_name = request.getParameter("sim_name");
			String[] dept_ids = request.getParameterValues("dept_id");
			String[] team_ids = request.getParameterValues("team_id");
			String[] act_ids = request.getParameterValues("act_id");
			String[] task_ids = request.getParameterValues("task_id");
			String[] pfm_ids = request.getParameterValues("pfm_id");
			String[] m_nos = request.getParameterValues("m_no");		
			
			DateRecord rc = null;
			int tmp = 0;
			int size = list.size();
			
			// Same loop and m_nos indexing as insertData: row j, month i reads m_nos[j * size +
			// i].
			for(int j=0; j < dept_ids.length; j++) {
				pstmt.setString(1, group_id);
				pstmt.setString(2, sim_name);
				pstmt.setString(3, dept_ids[j]);
				pstmt.setString(4, team_ids[j]);
				pstmt.setString(5, act_ids[j]);
				
				String tmp_task_id = task_ids[j];
				if(tmp_task_id.equals("null") || tmp_task_id == null) {
					tmp_task_id = "";
				}
				
				pstmt.setString(6, tmp_task_id);
				
				String tmp_pfm_id = pfm_ids[j];
				if(tmp_pfm_id.equals("null") || tmp_pfm_id == null) {
					tmp_pfm_id = "";
				}
				
				pstmt.setString(7, tmp_pfm_id);
				pstmt.setString(8, sdt);
				pstmt.setString(9, edt);
				
				if(j > 0) tmp += size;
				
				for(int i=0; i < size; i++) {
					rc = (DateRecord) list.get(i);
					
					pstmt.setString(10, rc.getYear());
					pstmt.setString(11, rc.getMonth());
					
					if(j > 0) {
						pstmt.setFloat(12, Float.parseFloat(m_nos[i + tmp]));
					} else {
						pstmt.setFloat(12, Float.parseFloat(m_nos[i]));
					}
					
					pstmt.executeUpdate();
				}
			}
			
			// With no months in the range, nothing is inserted, yet the delete still commits and
			// true is returned.
			result = true;
			
			conn.commit();
			
			if(logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("updateData() 종료");
			}
		} catch (SQLException se) {
			result = false;
			if(conn != null) conn.rollback();
			
			logger.error(se);
		} catch (Exception e) {
			result = false;
			if(conn != null) conn.rollback();
			
			logger.error(e);
		} finally {
			close(conn, pstmt, null);
		}
		
		return result;
	}
	
	/**
	 * Deletes every row of group_id. The result is true only when at least one row was removed, so
	 * an unknown group id returns false. No transaction calls are made here, unlike updateData.
	 */
	public boolean deleteData(HttpServletRequest request) throws Exception {
	    if(logger.isDebugEnabled()) logger.debug("deleteData() 시작");
	    
	    boolean result = false;
	    DBSource dbSource = new DBSource();
	    
	    String del_sql = "delete from ecf_rmt_sim where sim_group_id = ?";

	    PreparedStatement pstmt = null;
		Connection conn = null;
		
		try {
			String group_id = UtilString.empty(request.getParameter("group_id"));
			
			conn = dbSource.getConnection("egene");
			
			pstmt = conn.prepareStatement(del_sql);
			
			pstmt.setString(1, group_id);
			
			// executeUpdate returns the number of deleted rows.
			result = pstmt.executeUpdate() > 0;
			
			if(logger.isDebugEnabled()) {
				logger.debug(del_sql);
				logger.debug("deleteData() 종료");
			}
		} catch (SQLException se) {
			result = false;
			
			logger.error(se);
		} catch (Exception e) {
			result = false;
			
			logger.error(e);
		} finally {
			close(conn, pstmt, null);
		}
		
		return result;
	}
	
	/**
	 * Lists timesheet entries of one activity with ts_appr_yn set to 'Y', grouped by department,
	 * team and task or performance item over the month range. Empty dept_id or pfm_id drops that
	 * filter.
	 */
	public List<SimulationRecord> getTrkList(String sdt, String edt, String dept_id, String act_id, String pfm_id) throws Exception {
		if(logger.isDebugEnabled()) logger.debug("getTrkList() 시작");
		
		DBSource dbSource = new DBSource();
		
		// In Oracle '' is null, so the DECODE shows the code name when no performance item matched
		// or its id is the text 'null'.
		String sql = "select a.ts_dept_id,\n"
        	+ "       c.dpt_name,\n"
        	+ "       a.ts_team_id,\n"
        	+ "       d.tm_name,\n"
        	+ "       e.cod_id trk_task_id,\n"
        	+ "       decode(f.pfm_id, '', e.cod_name, 'null', e.cod_name, f.pfm_req_title) trk_task_name,\n"
        	+ "       f.pfm_id\n"
        	+ "  from ecf_rmt_ts  a,\n"
        	+ "       ecf_rmt_trk b,\n"
        	+ "       ecf_dept    c,\n"
        	+ "       ecf_team    d,\n"
        	+ "       ecf_code    e,\n"
        	+ "       eso_pfm     f\n"
        	+ " where a.ts_id = b.ts_id\n"
        	+ "   and a.ts_dept_id = c.dpt_id\n"
        	+ "   and a.ts_team_id = d.tm_id\n"
        	+ "   and b.trk_task_id = e.cod_id(+)\n"
        	+ "   and b.trk_pfm_id = f.pfm_id(+)\n"
        	+ "   and a.ts_appr_yn = 'Y'\n"
        	+ "   and b.trk_act_id = ?\n";
		
		// Optional filters come before the period test, so their placeholders sit between act_id
		// and the two bounds.
		if(!dept_id.equals("")) {
			sql += "   and a.ts_dept_id = ?\n";
		}
		
		if(!pfm_id.equals("")) {
			sql += "   and b.trk_pfm_id = ?\n";
		}
		
		// The same textual year-and-month range test as getPlanList, here on ts_year and ts_month.
		sql += "   and a.ts_year || a.ts_month between ? and ?\n"
    		+ "group by a.ts_dept_id,\n"
    		+ "         c.dpt_name,\n"
    		+ "         a.ts_team_id,\n"
    		+ "         d.tm_name,\n"
    		+ "         e.cod_id,\n"
    		+ "         e.cod_name,\n"
    		+ "         f.pfm_id,\n"
    		+ "         f.pfm_req_title\n"
    		+ " order by c.dpt_name, d.tm_name, trk_task_name";
		
		PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    Connection conn = null;
	    List<SimulationRecord> trkList = new ArrayList<SimulationRecord>();
	    
	    try {
	    	conn = dbSource.getConnection("egene");
	    	pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    	
	    	int i = 1;
			
			pstmt.setString(i, act_id);
			
			if(!dept_id.equals("")) {
				i++;
				pstmt.setString(i, dept_id);
			}
			
			if(!pfm_id.equals("")) {
				i++;
				pstmt.setString(i, pfm_id);
			}
			
			// The bounds are always the last two placeholders, after whichever optional ones were
			// used.
			i++;
	    	pstmt.setString(i, sdt);
	    	
	    	i++;
	    	pstmt.setString(i, edt);
	    	
	        rs = pstmt.executeQuery();
	        
	        SimulationRecord rc = null;
	        
			while(rs.next()) {
				rc = new SimulationRecord();
				
				rc.setSim_dept_id(rs.getString("ts_dept_id"));
				rc.setSim_dept_name(rs.getString("dpt_name"));
				rc.setSim_team_id(rs.getString("ts_team_id"));
				rc.setSim_team_name(rs.getString("tm_name"));
				rc.setSim_task_id(rs.getString("trk_task_id"));
				rc.setSim_task_name(rs.getString("trk_task_name"));
				rc.setSim_pfm_id(rs.getString("pfm_id"));
				
				trkList.add(rc);
			}
		 
			if(logger.isDebugEnabled()) {
		    	logger.debug(sql);
		    	logger.debug("getTrkList() 종료");
		    }
	    } catch (SQLException se) {
	    	logger.error(se);
	    } catch (Exception e) {
	    	logger.error(e);
	    } finally {
	    	close(conn, pstmt, rs);
	    }
	    
	    return trkList;
	}
	
	/**
	 * Sums the seven daily hour columns of approved timesheet rows for one activity, department,
	 * team and month, then scales the total by the month's business-day count. Empty task_id or
	 * pfm_id skips that filter.
	 */
	public float getTrkSum(String act_id, String dept_id, String team_id, String task_id, String pfm_id, String year, String month) throws Exception {
		if(logger.isDebugEnabled()) {
			logger.debug("dept_id : " + dept_id);
			logger.debug("team_id : " + team_id);
			logger.debug("year : " + year);
			logger.debug("month : " + month);
			
			logger.debug("getTrkSum() 시작");
		}
		
		DBSource dbSource = new DBSource();
		
		// Adding the day columns per row and then summing gives the month's total hours; NVL gives
		// 0 when no approved rows match.
		String sql = "select nvl(sum(c.trk_mon + c.trk_tue + c.trk_wed + c.trk_thr + c.trk_fri +\n"
			+ "               c.trk_sat + c.trk_sun),\n"
			+ "           0) f_sum\n"
			+ "  from ecf_rmt_trk c, ecf_rmt_ts d\n"
			+ " where c.ts_id = d.ts_id\n"
			+ "   and d.ts_appr_yn = 'Y'\n"
			+ "   and c.trk_act_id = ?\n"
			+ "   and d.ts_dept_id = ?\n"
			+ "   and d.ts_team_id = ?\n";
		
		// Unlike getPlanningSum, only an empty pfm_id drops its filter here; the text "null" is
		// bound as a value.
		if(!task_id.equals("")) {
			sql += "   and c.trk_task_id = ?\n";
		}
		
		if(!pfm_id.equals("")) {
			sql += "   and c.trk_pfm_id = ?\n";
		}
		
		sql += "   and d.ts_year = ?\n"
			+ "   and d.ts_month = ?";
		
		PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    Connection conn = null;
	    float result = 0;
	    DateManager dateManager = new DateManager();
	    int bizDayCount = 0;
	    
	    try {
	    	conn = dbSource.getConnection("egene");
	    	pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    	
	    	int k = 0;
	    	k++;
	    	pstmt.setString(k, act_id);
	    	k++;
	    	pstmt.setString(k, dept_id);
	    	k++;
	    	pstmt.setString(k, team_id);
			
			if(!task_id.equals("")) {
				k++;
				pstmt.setString(k, task_id);
			}
			
			if(!pfm_id.equals("")) {
				k++;
				pstmt.setString(k, pfm_id);
			}
	    	
	    	k++;
	    	pstmt.setString(k, year);
	    	k++;
	    	pstmt.setString(k, month);
	    	
	        rs = pstmt.executeQuery();
	        
	        while(rs.next()) {
				result = rs.getFloat("f_sum");
			}
			
		 	String yyyymm = year + month;
	        // The month is passed as all three arguments, like the week count in the planning
	        // sums.
	        bizDayCount = dateManager.getBizDayCount(yyyymm, yyyymm, yyyymm);
	        
	        // hours per business day, at 8 hours a day
	        if(result != 0 && bizDayCount != 0) result = (result / bizDayCount) / 8;
		 
			if(logger.isDebugEnabled()) {
		    	logger.debug(sql);
		    	logger.debug("getTrkSum() 종료");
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
	 * Releases the result set, statement and connection in that order, skipping any that are null
	 * so callers can pass what they opened.
	 */
	private void close(Connection con, PreparedStatement pstmt, ResultSet rs) throws Exception  {
	    try {
	      // A close failure goes straight to the catch, skipping the closes after it.
	      if (rs != null) rs.close();
	      if (pstmt != null) pstmt.close();
	      if (con != null) con.close();
	    } catch (SQLException e) {
	      // Wrapping the SQLException is what makes the public methods throw Exception when
	      // cleanup in their finally blocks fails.
	      throw new Exception(e);
	    }
	}
}
