/*
 * Follows the same read and write pattern as the response DAO, but goes through PvocSearchQuery.
 * Its list, count and Excel reads are also filtered by an sdate/edate pair. Reads return an
 * executed RecordSet. Writes bind Data fields into a JPreparedStatement, sum the affected rows,
 * close the statement in finally and rethrow failures as they came.
 */
package com.welsarel.pvoc.dao;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.query.PvocSearchQuery;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

public class PvocSearchDao {

	/**
	 * The caller supplies and closes this connection; all methods share it.
	 */
	private Connection con = null;
	
	public PvocSearchDao(Connection con) {
		this.con = con;
	}
	
	/**
	 * 설문 목록
	 * @return RecordSet
	 * @throws Exception
	 */
	public RecordSet getList(int start, int end, Condition cond, String sdate, String edate) throws Exception  {
		RecordSet rs = null;
		// start, end, the condition's SQL fragment and both dates are all put into the query text.
		// getCount takes the same cond and dates; passing different ones counts a different
		// filter.
		rs = new RecordSet(PvocSearchQuery.getSelectQuery(start, end,cond.getSQLString(), sdate, edate));
		rs.executeQuery(con, null, cond);
		return rs;
	}
	
	/**
	 * 설문 목록 건수
	 * @return RecordSet
	 * @throws Exception
	 */
	public RecordSet getCount(Condition cond, String sdate, String edate) throws Exception  {
		RecordSet rs = null;
		rs = new RecordSet(PvocSearchQuery.getCountQuery(cond.getSQLString(), sdate, edate));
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
		rs = new RecordSet(PvocSearchQuery.getDetailQuery());
		String[] vals = new String[1];
		vals[0] = vcId;
		rs.executeQuery(con, vals);
		return rs;
	}	
	
	public int insert(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int cnt = 0;
		try{
			pstmt = new JPreparedStatement(con, PvocSearchQuery.getInsertQuery());
			
			String del = data.get("del");
			if(del.equals("")) del = "N";
			
			// key1은 '/'로 구분된 문항 번호 목록, 각 답변은 "ans"+번호 키로 전달된다
			String key1 = data.get("key1");
			// Java's split drops trailing empty entries, so "2/7/" gives two entries. A leading
			// slash gives an empty first entry, which the check below skips.
			String key2[] = key1.split("/");
			String ans = "";
			for(int i=0;i<key2.length;i++){
				ans="ans";
				ans=ans+key2[i];
				
				if(!key2[i].equals("")) {
					int idx = 1;
					pstmt.setString(idx++, data.get("user_id"));
					pstmt.setString(idx++, data.get("code_id"));
					pstmt.setString(idx++, key2[i]);
					pstmt.setString(idx++, data.get("ans_id"));
					// The answer is looked up under "ans" plus the question number, e.g. "ans7"
					// for question 7.
					pstmt.setString(idx++, data.get(ans));
					pstmt.setString(idx++, data.get("m_id"));
					// Each row reruns the one rebound statement, and the counts are added.
					cnt += pstmt.executeUpdate();
				}
			}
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
			pstmt = new JPreparedStatement(con, PvocSearchQuery.getUpdateQuery());
			
			int idx = 1;
			
			String del = data.get("del");
			if(del.equals("")) del = "N";
			
			System.out.println("data.get(g_name)==> " + data.get("g_name"));
			System.out.println("data.get(g_type)==> " + data.get("g_type"));
			System.out.println("data.get(g_desc)==> " + data.get("g_desc"));
			
			System.out.println("data.get(del)==> " + data.get("del"));
			System.out.println("data.get(user_id)==> " + data.get("user_id"));
			System.out.println("data.get(id)==> " + data.get("id"));
			
			
			pstmt.setString(idx++, data.get("g_name"));
			pstmt.setString(idx++, data.get("g_type"));
			pstmt.setString(idx++, data.get("g_desc"));
			// The bound del is the defaulted one: "N" when the field came in empty.
			pstmt.setString(idx++, del);
			pstmt.setString(idx++, data.get("user_id"));
			
			// The id is bound last, so it must match the update query's final placeholder.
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
			pstmt = new JPreparedStatement(con, PvocSearchQuery.getDeleteQuery());
			String id[] = data.getArray("id");
			// Each id in the array is applied separately and the sum is returned, 0 for an empty
			// array.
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
	public RecordSet getExcel(Condition cond, String sdate, String edate) throws Exception  {
		RecordSet rs = null;
		rs = new RecordSet(PvocSearchQuery.getExcelQuery(cond.getSQLString(), sdate, edate));
		rs.executeQuery(con, null, cond);
		return rs;
	}	
	
	public RecordSet getAns(Condition cond, String ans_id) throws Exception {
		
		RecordSet rs = null;
		// Only ans_id shapes this query text; the condition's SQL fragment is not added.
		rs = new RecordSet(PvocSearchQuery.getAnsQuery(ans_id));
		rs.executeQuery(con, null, cond);
		return rs;	
	}
}
