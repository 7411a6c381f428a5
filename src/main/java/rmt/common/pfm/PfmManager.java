/*
 * Lists rows of eso_pfm together with the owning department name, the owner's employee name and
 * the status name, and maps each row into a PfmRecord. getPfmList builds the SQL with an optional
 * classification filter and an optional used-flag filter, binds at most one parameter, and reads
 * the rows over a fresh "egene" connection. The private close helper releases the connection in
 * finally, and SQL errors reach the caller wrapped in Exception.
 */
package rmt.common.pfm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.lorberen.rdb.DBSource;

public class PfmManager {

	protected static final Log logger = LogFactory.getLog(PfmManager.class);
	

	/**
	 * 접수 리스트
	 * 
	 * @param gubun
	 *            사업구분 (empty for all)
	 * @param isUsed
	 *            only rows with pfm_used = '1'
	 * @return List
	 * @throws Exception
	 */
	public List<PfmRecord> getPfmList(String gubun,  boolean isUsed)
			throws Exception {
		
		if(logger.isDebugEnabled())logger.debug("getPfmList() 시작");
		
		DBSource dbSource = new DBSource();
		// The (+) marks make the three lookup tables Oracle outer joins, so a pfm row with no
		// matching department, owner or status code still appears, with null name columns. Each --
		// comment ends only at the "\n" appended after it; dropping one "\n" would comment out the
		// rest of the query.
		String sql = "select t.pfm_id --접수번호" + "\n"
					+ "\t,t.pfm_req_title --상품 및 프로젝트 이름" + "\n"
					+ "\t,t.pfm_cla_cd --사업구분" + "\n"
					+ "\t,t1.dpt_name --수행부서이름" + "\n"
					+ "\t,t2.emp_name --소유자이름" + "\n"
					+ "\t,t.pfm_planstart_dttm --시작일시" + "\n"
					+ "\t,t.pfm_planfinish_dttm --완료일시" + "\n"
					+ "\t,t.pfm_mm --인력" + "\n"
					+ "\t,t.pfm_fp --개발규모" + "\n"
					+ "\t,t.pfm_status --상태" + "\n"
					+ "\t,t3.cod_name pfm_status_name --상태이름" + "\n"
					+ "from eso_pfm t" + "\n"
					+ "\t,ecf_dept t1" + "\n"
					+ "\t,ecf_employee t2" + "\n"
					+ "\t,ecf_code t3" + "\n"
					+ "where t.pfm_own_emp_id = t2.emp_id (+)" + "\n"
					+ "\tand t.pfm_own_dpt_id = t1.dpt_id (+)" + "\n"
					+ "\tand t.pfm_status = t3.cod_id (+)" + "\n";
		// gubun must not be null, because the equals call would throw before any query runs.
		if(!gubun.equals(""))
		{
			sql += "\tand t.pfm_cla_cd = ?" + "\n";
		}
		// The used filter is a literal with no placeholder, so gubun stays at parameter index 1
		// whether or not isUsed is set.
		if(isUsed)
		{
			sql += "\tand t.pfm_used = '1'" + "\n";
		}
		sql += "order by t.pfm_id";
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		try
		{
			conn = dbSource.getConnection("egene");
			pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			
			if(!gubun.equals(""))
				pstmt.setString(1, gubun);
			rs = pstmt.executeQuery();
			PfmRecord rc = null;
			List<PfmRecord> pfmList = new ArrayList<PfmRecord>();
			while (rs.next())
			{
				rc = new PfmRecord();
				rc.setPfm_id(rs.getString("pfm_id"));
				rc.setPfm_name(rs.getString("pfm_req_title"));
				rc.setPfm_gubun(rs.getString("pfm_cla_cd"));
				rc.setPfm_dept_name(rs.getString("dpt_name"));
				rc.setPfm_user_name(rs.getString("emp_name"));
				rc.setPfm_s_date(rs.getString("pfm_planstart_dttm"));
				rc.setPfm_e_date(rs.getString("pfm_planfinish_dttm"));
				rc.setPfm_mm(rs.getString("pfm_mm"));
				rc.setPfm_fp(rs.getString("pfm_fp"));
				rc.setPfm_stat(rs.getString("pfm_status"));
				// pfm_status_name is the alias that the select list gives to t3.cod_name.
				rc.setPfm_stat_name(rs.getString("pfm_status_name"));

				pfmList.add(rc);
			}
			if(logger.isDebugEnabled()) {
				logger.debug(sql);
				logger.debug("getPfmList() 종료");
			}

			return pfmList;

		}
		catch (java.sql.SQLException e)
		{
			// The error is not logged here, so the caller sees it only through the wrapped
			// Exception.
			throw new Exception(e);
		}
		finally
		{
			close(conn, pstmt, rs);
		}
	}

	/**
	 * Closes the result set, then the statement, then the connection, skipping any that were never
	 * opened.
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
