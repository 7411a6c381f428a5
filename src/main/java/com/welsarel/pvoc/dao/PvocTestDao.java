/*
 * Reads survey rows through PvocTestQuery and writes rows from a Data map, all on a connection the
 * caller owns. Read methods put the condition's SQL fragment into the query and pass the Condition
 * to executeQuery. Writes close their statement in finally and let any exception propagate.
 */
package com.welsarel.pvoc.dao;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.query.PvocTestQuery;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

public class PvocTestDao {

	private Connection con = null;
	
	public PvocTestDao(Connection con) {
		this.con = con;
	}
	
	/**
	 * 설문 목록
	 * @return RecordSet
	 * @throws Exception
	 */
	public RecordSet getList(Condition cond) throws Exception  {
		RecordSet rs = null;
		// The same Condition supplies both the fragment in the query text and the object handed to
		// executeQuery.
		rs = new RecordSet(PvocTestQuery.getSelectQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);
		return rs;
	}
	
	/**
	 * 설문 목록 건수
	 * @return RecordSet
	 * @throws Exception
	 */
	public RecordSet getCount(Condition cond) throws Exception  {
		RecordSet rs = null;
		rs = new RecordSet(PvocTestQuery.getCountQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);
		return rs;
	}	
	
	/**
	 * 설문 상세
	 * @return RecordSet
	 * @throws Exception
	 */
	public RecordSet getDetail(String vcId) throws Exception  {
		RecordSet rs = null;
		rs = new RecordSet(PvocTestQuery.getDetailQuery());
		String[] vals = new String[1];
		vals[0] = vcId;
		rs.executeQuery(con, vals);
		return rs;
	}	
	
	public int insert(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int cnt = 0;
		try{
			pstmt = new JPreparedStatement(con, PvocTestQuery.getInsertQuery());
			
			String del = data.get("del");
			// An empty del is stored as "N"; any other value is bound as given.
			if(del.equals("")) del = "N";
			
			int idx = 1;
			// Three values, bound in placeholder order, make one execution. The returned count is
			// that execution's update count.
			pstmt.setString(idx++, data.get("a_name"));
			pstmt.setString(idx++, del);
			pstmt.setString(idx++, data.get("user_id"));
			cnt = pstmt.executeUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(pstmt);
		}
		return cnt;
	}
	
	public int update(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int cnt = 0;
		try{
			pstmt = new JPreparedStatement(con, PvocTestQuery.getUpdateQuery());
			
			int idx = 1;
			
			String del = data.get("del");
			if(del.equals("")) del = "N";
			
			pstmt.setString(idx++, data.get("a_name"));
			pstmt.setString(idx++, del);
			pstmt.setString(idx++, data.get("user_id"));
			// id is the fourth and last bound value, after the same three fields that insert uses.
			pstmt.setString(idx++, data.get("id"));
			cnt = pstmt.executeUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(pstmt);
		}
		return cnt;
	}

	public int delete(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int cnt = 0;
		try{
			pstmt = new JPreparedStatement(con, PvocTestQuery.getDeleteQuery());
			String id[] = data.getArray("id");
			// Each id reruns the same statement and the counts add up; an empty array returns 0.
			for(int i = 0; i < id.length; i++) {
				int idx = 1;
				pstmt.setString(idx++, id[i]);
				cnt += pstmt.executeUpdate();
			}		
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(pstmt);
		}			
		return cnt;
	}
	
	
	/**
	 * 설문 목록 (엑셀)
	 * @return RecordSet
	 * @throws Exception
	 */
	public RecordSet getExcel(Condition cond) throws Exception  {
		RecordSet rs = null;
		// Unlike the response and search DAOs, no extra argument reaches this query, only the
		// condition's fragment.
		rs = new RecordSet(PvocTestQuery.getExcelQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);
		return rs;
	}	

}
