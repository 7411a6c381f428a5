/*
 * Reads rows of the ecf_code table through a DBSource connection and turns each row into a
 * CodeRecord. Every query method opens its own connection, binds its parameters to a
 * scroll-insensitive, read-only prepared statement and copies columns into new records. Each
 * method releases the result set, statement and connection through close in a finally block, so
 * calls share no state apart from the logger. List-returning methods keep the query's cod_order
 * ordering, and single-record methods keep the last matching row. Most methods log an SQLException
 * and return what was built so far, while getCodeListByCodLvl rethrows it wrapped in Exception.
 */
package rmt.common.code;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.lorberen.rdb.DBSource;

public class CodeManager
{
	protected static final Log logger = LogFactory.getLog(CodeManager.class);
	public static final String SERVICE_CATEGORY_CODE = "Z01";

    /**
     * 코드 목록을 조회한다.
	 * @param  String 코드유형아이디
     * @return List 코드 목록
     * @exception Exception
     */
    public List<CodeRecord> getCodeList(String type_id) throws Exception {
    	// Returns every in-use code (cod_used = '1') of the given type, ordered by cod_order. An
    	// unknown type gives an empty list. On SQLException the error is logged and the records
    	// read before the failure are returned instead of being thrown.
    	if(logger.isDebugEnabled())logger.debug("getCodeList() 시작");
    	DBSource dbSource = new DBSource();
		String   sql      = "select t0.cod_id,\n"
						   + "       t0.cod_pid,\n"
						   + "       t0.cod_val,\n"
						   + "       t0.cod_name,\n"
						   + "       t0.cod_level,\n"
						   + "       t0.cod_shlbl\n"
						   + "  from ecf_code t0\n"
						   + " where t0.cod_cty_id = ?\n"
						   + "   and t0.cod_used = '1'\n"
						   + " order by t0.cod_order";
    
		PreparedStatement pstmt  = null;
        ResultSet         rs     = null;
        Connection        conn   = null;
        // The list is created before the try so that the fallback return after the catch hands
        // back a non-null list even when the connection or query fails.
        List<CodeRecord> CodeList = new ArrayList();
        
        try {
        	conn = dbSource.getConnection("egene");
            pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            pstmt.setString (1, type_id);
            
            rs = pstmt.executeQuery();
            CodeRecord rc = null;
       
            while (rs.next()) {
            	rc = new CodeRecord();
                rc.setCod_id(rs.getString("cod_id"));
                rc.setCod_pid(rs.getString("cod_pid"));
                rc.setCod_val(rs.getString("cod_val"));
                rc.setCod_name(rs.getString("cod_name"));
                rc.setCod_level(rs.getInt("cod_level"));
                // The cod_shlbl column is stored in the record's cod_ref field, and every method
                // here that reads that column maps it the same way.
                rc.setCod_ref(rs.getString("cod_shlbl"));
                CodeList.add(rc);
            }
			if(logger.isDebugEnabled()){
				logger.debug(sql);
				logger.debug("getCodeList() 종료");
			}
            return CodeList;
        }
        catch (SQLException e) {
			logger.error(e);
        }
        finally {
        	// This runs on both the return path and the catch path. If close itself throws, that
        	// Exception replaces the normal result.
        	close(conn, pstmt, rs);
        }

        	return CodeList;
    }

    /**
     * 코드 레벨별 목록을 조회한다.
	 * @param  String 코드유형아이디
	 * @param  int 코드레벨
     * @return List 코드 목록
     * @exception Exception
     */
    public List<CodeRecord> getCodeListByCodLvl(String type_id, int cod_level) throws Exception {
    	// Returns the in-use codes of one type at exactly the given level, each joined to a
    	// cod_shlbl taken from a same-type row whose cod_pid is that code. Unlike the other list
    	// methods, an SQLException is logged and then rethrown wrapped in Exception.
    	if(logger.isDebugEnabled())logger.debug("getCodeListByCodLvl() 시작");

    	DBSource         dbSource = new DBSource();
		// The t1 subquery lists, for the type, each parent id that has a child with a non-null
		// cod_shlbl. The Oracle (+) outer join keeps codes with no such child and gives them a
		// null cod_shlbl, while a code with two such children appears twice.
		String           sql      = "select t0.cod_id,\n"
			   	   + "       t0.cod_pid,\n"
				   + "       t0.cod_val,\n"
				   + "       t0.cod_name,\n"
				   + "       t0.cod_level,\n"
				   + "       t1.cod_shlbl\n"
				   + "  from ecf_code t0,\n"
				   + "       (select cod_pid, cod_shlbl\n"
				   + "          from ecf_code a\n"
				   + "         where a.cod_shlbl is not null\n"
				   + "           and a.cod_cty_id = ?) t1\n"
				   + " where t0.cod_id = t1.cod_pid(+)\n"
				   + "   and t0.cod_cty_id = ?\n"
				   + "   and t0.cod_used = '1'\n"
				   + "   and t0.cod_level = ?\n"
				   + " order by t0.cod_order";
    	
        PreparedStatement pstmt  = null;
        ResultSet         rs     = null;
        Connection        conn   = null;
        
        try {
        	conn = dbSource.getConnection("egene");
        	pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // The SQL has two placeholders for the type, one in the subquery and one in the outer
            // filter, so type_id is bound twice; the third placeholder takes the level.
            pstmt.setString (1, type_id);
        	pstmt.setString (2, type_id);

        	pstmt.setInt (3, cod_level);
            rs = pstmt.executeQuery();
            CodeRecord rc = null;
            
            // The list lives inside the try, so there is no fallback return and a query failure
            // can only leave through the rethrow.
            List<CodeRecord> CodeList = new ArrayList();
            
            while (rs.next()) {
            	rc = new CodeRecord();
                rc.setCod_id(rs.getString("cod_id"));
                rc.setCod_pid(rs.getString("cod_pid"));
                rc.setCod_val(rs.getString("cod_val"));
                rc.setCod_name(rs.getString("cod_name"));
                rc.setCod_level(rs.getInt("cod_level"));
                rc.setCod_ref(rs.getString("cod_shlbl"));
                CodeList.add(rc);
            }
			if(logger.isDebugEnabled()){
				logger.debug(sql);
				logger.debug("getCodeListByCodLvl() 종료");
			}
			
            return CodeList;
        }
        catch (SQLException e) {
			logger.error(e);
			throw new Exception(e);
        }
        finally {
        	close(conn, pstmt, rs);
        }
    }
    
    /**
     * 레벨 1과 대체코드가 있는 코드 정보만 가져온다(RSP용).
	 * @param  String 코드유형아이디
     * @return List 코드 목록
     * @exception Exception
     */
    public List<CodeRecord> getRspCodeList(String type_id) throws Exception {
    	// Returns in-use codes of the type that are either at level 1 or inside a subtree rooted
    	// at the parent of some same-type row with a non-null cod_shlbl, ordered by cod_order. If
    	// the connection or query fails before the list is created, null is returned.
    	if(logger.isDebugEnabled())logger.debug("getRspCodeList() 시작");
    
		DBSource dbSource = new DBSource();
		// The CONNECT BY walk starts at those parents and follows cod_pid links down through all
		// descendants with no type filter inside the walk; the outer type and cod_used filters
		// then narrow the result. For example, if code B has a child with cod_shlbl set, B and all
		// of B's in-use descendants of this type are returned along with every level-1 code.
		String   sql      = "select t0.cod_id,\n"
						   + "       t0.cod_pid,\n"
						   + "       t0.cod_val,\n"
						   + "       t0.cod_name,\n"
						   + "       t0.cod_level,\n"
						   + "       t0.cod_shlbl\n"
						   + "  from ecf_code t0\n"
						   + " where t0.cod_cty_id = ?\n"
						   + "   and t0.cod_used = '1'\n"
						   + "   and (t0.cod_level = 1 or\n"
						   + "       t0.cod_id in\n"
						   + "       (select cod_id\n"
						   + "           from ecf_code t\n"
						   + "          start with cod_id in (select cod_pid\n"
						   + "                                  from ecf_code a\n"
						   + "                                 where a.cod_shlbl is not null\n"
						   + "                                   and a.cod_cty_id = ?)\n"
						   + "         connect by prior cod_id = cod_pid))\n"
						   + " order by cod_order";
		
		PreparedStatement pstmt  = null;
        ResultSet         rs     = null;
        Connection        conn   = null;
        
        List<CodeRecord> codeList = null;
        try {
        	conn = dbSource.getConnection("egene");
            pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Both placeholders take the same type, one for the outer filter and one for the
            // parents that seed the walk.
            pstmt.setString (1, type_id);
            pstmt.setString (2, type_id);
            
            rs = pstmt.executeQuery();
            CodeRecord rc = null;
            codeList = new ArrayList();
            
            while (rs.next()) {
            	rc = new CodeRecord();
            	rc.setCod_id(rs.getString("cod_id"));
            	rc.setCod_pid(rs.getString("cod_pid"));
            	rc.setCod_val(rs.getString("cod_val"));
            	rc.setCod_name(rs.getString("cod_name"));
            	rc.setCod_level(rs.getInt("cod_level"));
            	rc.setCod_ref(rs.getString("cod_shlbl"));
            	codeList.add(rc);
            }
			if(logger.isDebugEnabled()){
				logger.debug(sql);
				logger.debug("getRspCodeList() 종료");
			}
            return codeList;
        }
        catch (SQLException e) {
        	logger.error(e);
        }
        finally {
        	close(conn, pstmt, rs);
        }
        
        return codeList;
    }

    /**
     * 해당 코드의 정보를 조회한다.
     * @param  String 코드아이디
     * @return CodeRecord 코드 정보
     * @exception Exception
     */
    public CodeRecord getcodInfo(String cod_id) throws Exception {
    	// Looks up a single code by id regardless of type or cod_used and fills only the name,
    	// parent id and value. It returns null when no row matches or on SQLException, and if
    	// several rows match, the last one read wins.
    	if(logger.isDebugEnabled())logger.debug("getcodInfo() 시작");
    	DBSource dbSource = new DBSource();
    	String   sql      = "select cod_name, cod_pid, cod_val from ecf_code where cod_id = ?";
    
		PreparedStatement pstmt  = null;
        ResultSet         rs     = null;
        Connection        conn   = null;
        CodeRecord         rc     = null;
        
        try {
        	conn  =  dbSource.getConnection("egene");
        	pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            pstmt.setString (1, cod_id);
            rs    = pstmt.executeQuery();

            while (rs.next()) {
            	rc = new CodeRecord();
            	rc.setCod_name(rs.getString("cod_name"));
            	rc.setCod_pid(rs.getString("cod_pid"));
            	rc.setCod_val(rs.getString("cod_val"));
            }
            if(logger.isDebugEnabled()){
    			logger.debug(sql);
    			logger.debug("getDateList() 종료");
    		}
            return rc;
        }
        catch (SQLException e) {
			logger.error(e);
        }
        finally {
        	close(conn, pstmt, rs);
        }

        	return rc;
    }

    /**
     * 해당 코드의 하위 정보를 조회한다.
     * @param  String 부모 코드아이디
     * @param  String 하위 코드유형아이디
     * @return CodeRecord 하위 코드 정보
     * @exception Exception
     */
    public CodeRecord getChildCodInfo(String code_pid, String code_type) throws Exception {
    	// Finds a row under the given parent, of the given type, with a non-null cod_shlbl. It
    	// returns a record whose cod_id holds the parent id and whose cod_ref holds that
    	// cod_shlbl, or null when nothing matches or on SQLException.
    	if(logger.isDebugEnabled())logger.debug("getChildCodInfo() 시작");
        	DBSource dbSource = new DBSource();
    	String   sql      = "select cod_pid, cod_shlbl\n"
    			   + "  from ecf_code a\n"
    			   + " where a.cod_pid = ?\n"
    			   + "   and a.cod_shlbl is not null\n"
    			   + "   and a.cod_cty_id = ?";
    
		PreparedStatement pstmt  = null;
        ResultSet         rs     = null;
        Connection        conn   = null;
        CodeRecord         rc     = null;
        
        try {
        	conn  =  dbSource.getConnection("egene");
            pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            pstmt.setString (1, code_pid);
            pstmt.setString (2, code_type);
            
            rs = pstmt.executeQuery();

            // With several matching children the loop overwrites rc, so only the last row is kept.
            // The query has no ORDER BY, so which row that is depends on the database.
            while (rs.next()) {
            	rc = new CodeRecord();
                rc.setCod_id(rs.getString("cod_pid"));
                rc.setCod_ref(rs.getString("cod_shlbl"));
            }
            if(logger.isDebugEnabled()){
				logger.debug(sql);
				logger.debug("getChildCodInfo() 종료");
			}
           
        }
        catch (SQLException e) {
			logger.error(e);
        }
        finally {
        	close(conn, pstmt, rs);
        }

        	return rc;
    }
    
    /** 
     * 상위레벨의 모든하위레벨(1단계만)을 가져온다. 
     * @param  String 상위 코드
     * @return List 하위코드리스트
     * @exception Exception
     */
    public List<CodeRecord> getPCodeList(String cod_pid) throws Exception {
    	// Returns the direct children of the given parent ordered by cod_order, with no filter on
    	// cod_used or type. A parent without children gives an empty list, and a failure before
    	// the list exists gives null.
    	if(logger.isDebugEnabled())logger.debug("getPCodeList() 시작");
    	DBSource dbSource = new DBSource();
    	String   sql      = "select cod_id, cod_pid, cod_val, cod_name, cod_level, cod_shlbl\n"
    									   + "  from ecf_code t\n"
    									   + " where t.cod_pid = ?\n"
    									   + " order by cod_order";
    									   
		PreparedStatement pstmt  = null;
        ResultSet         rs     = null;
        Connection        conn   = null;
        List<CodeRecord> codeList = null;
        
        try {
        	conn  =  dbSource.getConnection("egene");
            pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            pstmt.setString (1, cod_pid);
            
            rs = pstmt.executeQuery();
            CodeRecord rc = null;
            codeList = new ArrayList();
            
            while (rs.next()) {
            	rc = new CodeRecord();
            	rc.setCod_id(rs.getString("cod_id"));
            	rc.setCod_pid(rs.getString("cod_pid"));
            	rc.setCod_val(rs.getString("cod_val"));
            	rc.setCod_name(rs.getString("cod_name"));
            	rc.setCod_level(rs.getInt("cod_level"));
            	rc.setCod_ref(rs.getString("cod_shlbl"));
            	codeList.add(rc);
            }
			if(logger.isDebugEnabled()){
				logger.debug(sql);
				logger.debug("getPCodeList() 종료");
			}
			
            return codeList;
        }
        catch (SQLException e) {
        	logger.error(e);
        }
        finally {
        	close(conn, pstmt, rs);
        }
        
        return codeList;
    }
    
    /** 
     * 하위 노드가 존재하는지 조회한다.
     * @param cod_pid 부모 노드(코드)
     * @return boolean [true: 하위노드 존재함, false: 존재하지 않음]
     * @throws Exception
     */
    public boolean hasChild(String cod_pid) throws Exception {
    	// Reports whether the parent has at least one direct child with a non-null cod_shlbl.
    	// Children without that value are not counted, so this can return false while getPCodeList
    	// returns rows. It returns false on SQLException.
    	if(logger.isDebugEnabled())logger.debug("hasChild() 시작");
    	DBSource dbSource = new DBSource();
    	// COUNT returns exactly one row even with no matches, so the loop runs once: two
    	// qualifying children give cnt = 2 and true, and none give 0 and false.
    	String   sql      = "select nvl(count(cod_id), 0) cnt\n"
    			  		   + "  from ecf_code a\n"
    			  		   + " where a.cod_shlbl is not null\n"
    			  		   + "   and a.cod_pid = ?";
		
		PreparedStatement pstmt  = null;
        ResultSet         rs     = null;
        Connection        conn   = null;
        
        boolean           result = false;
        
        try {
        	conn  =  dbSource.getConnection("egene");
            pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            pstmt.setString (1, cod_pid);
            
            rs = pstmt.executeQuery();
            while (rs.next()) {
               result = rs.getInt("cnt") > 0;
            }
			if(logger.isDebugEnabled()){
				logger.debug(sql);
				logger.debug("hasChild() 종료");
			}
            
            return result;
        }
        catch (SQLException e) {
        	logger.error(e);
        }
        finally {
        	close(conn, pstmt, rs);
        }
        
        return result;
    }

    /**
     * 커넥션, 스테이트먼트, 레코드셋을 닫는다.
	 * @param  Connection DB 커넥션
	 * @param  PreparedStatement 스테이트먼트
	 * @param  ResultSet 레코드셋
     * @return void   
     * @exception Exception
     */
	private void close(Connection con, PreparedStatement pstmt, ResultSet rs) throws Exception{
		// Closes in reverse order of opening and skips nulls left by an earlier failure. An
		// SQLException from any close stops the remaining closes and is rethrown wrapped in
		// Exception, which, raised from a caller's finally block, replaces that caller's result.
		try {
			if (rs != null) rs.close();
			if (pstmt != null) pstmt.close();
			if (con != null) con.close();
		}
		catch (SQLException e) {
        	throw new Exception(e);
		}
	}
}
