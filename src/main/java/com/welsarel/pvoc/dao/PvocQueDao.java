/*
 * Runs PvocQueQuery SQL on a caller-owned connection, mainly to store one user's answers for an
 * m_id. insert parses key1 into question entries and writes one answer row for each single answer
 * or for each selected value of a multi-select question. It then writes one more row pairing m_id
 * with user_id. The remaining methods follow the sibling DAOs: Condition-based RecordSet reads, a
 * single-row update and a delete over an array of ids. Nothing here commits or rolls back, so rows
 * already written before a failure are left to the caller's transaction handling.
 */
package com.welsarel.pvoc.dao;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.query.PvocQueQuery;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

public class PvocQueDao {
	private Connection con = null;

	public PvocQueDao(Connection con) {
		this.con = con;
	}

	public RecordSet getList(Condition cond, String m_id) throws Exception {

		RecordSet rs = null;
		// m_id is passed to the query builder as text beside the Condition fragment.
		rs = new RecordSet(PvocQueQuery.getSelectQuery(cond.getSQLString(), m_id));
		rs.executeQuery(con, null, cond);
		return rs;
	}

	public RecordSet getCount(Condition cond) throws Exception {

		RecordSet rs = null;

		rs = new RecordSet(PvocQueQuery.getCountQuery(cond.getSQLString()));

		rs.executeQuery(con, null, cond);

		return rs;

	}

	public RecordSet getDetail(String vcId) throws Exception {
		RecordSet rs = null;

		rs = new RecordSet(PvocQueQuery.getDetailQuery());

		String vals[] = { vcId };

		rs.executeQuery(con, vals);
		return rs;
	}

	public int insert(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		JPreparedStatement pstmt2 = null;
		int cnt = 0;
		int cnt2 = 0;

		try {
			pstmt = new JPreparedStatement(con, PvocQueQuery.getInsertQuery());
			// Both statements are prepared before any binding and are closed together in finally.
			pstmt2 = new JPreparedStatement(con, PvocQueQuery.getInsertQuery2());

			String del = data.get("del");
			if (del.equals(""))
				del = "N";

			// key1 형식: "질문번호,복수선택여부/질문번호,복수선택여부/..."
			String key1 = data.get("key1");
			// For example, key1 "3,N/5,Y" gives the entries "3,N" and "5,Y". Empty entries, such
			// as those from a leading or doubled slash, are skipped below.
			String key_split[] = key1.split("/");
			String key[];
			String key2, key3;
			String ans = "";
			String ansId = "";
			String bbsSeq[];
			
			for (int i = 0; i < key_split.length; i++) {
				if (!key_split[i].equals("")) {

					// Each entry needs both parts. An entry without a comma leaves key[1] out of
					// range, and the insert stops with that exception.
					key = key_split[i].split(",");

					key2 = key[0];
					key3 = key[1];
					
					// The question number selects the request fields; for example, question 5
					// reads ans5 for the answer and ans_id5 for the answer id.
					ans = "ans" + key2; 
					ansId = "ans_id" + key2; 
					
					String ans_id = data.get(ansId);

					// "Y" marks a multi-select question. Every value of the ans array becomes its
					// own row, and continue skips the single-answer path below.
					if (key3.equals("Y")) {
						bbsSeq  = data.getArray(ans);
						for(int z = 0; z < bbsSeq.length; z++){
							// When the answer id is "61", the fifth value is the fixed "181" and
							// the answer moves to the seventh. Otherwise the answer fills the
							// fifth and the seventh is empty. Both layouts bind the same seven
							// positions.
							if (ans_id.equals("61")) {
								int idx = 1;
								pstmt.setString(idx++, data.get("user_id"));
								pstmt.setString(idx++, data.get("code_id"));
								pstmt.setString(idx++, key[0]);
								pstmt.setString(idx++, ans_id);
								pstmt.setString(idx++, "181");
								pstmt.setString(idx++, data.get("m_id"));
								pstmt.setString(idx++, bbsSeq[z]);
								
							} else {
								int idx = 1;
								pstmt.setString(idx++, data.get("user_id"));
								pstmt.setString(idx++, data.get("code_id"));
								pstmt.setString(idx++, key[0]);
								pstmt.setString(idx++, ans_id);
								pstmt.setString(idx++, bbsSeq[z]);
								pstmt.setString(idx++, data.get("m_id"));
								pstmt.setString(idx++, "");
								
							}
							cnt += pstmt.executeUpdate();
						}
						continue;
					}
					// This single-answer path uses the same two layouts as above, with the one
					// value of ans.
					if (ans_id.equals("61")) {
						int idx = 1;
						pstmt.setString(idx++, data.get("user_id"));
						pstmt.setString(idx++, data.get("code_id"));
						pstmt.setString(idx++, key[0]);
						pstmt.setString(idx++, ans_id);
						pstmt.setString(idx++, "181");
						pstmt.setString(idx++, data.get("m_id"));
						pstmt.setString(idx++, data.get(ans));
						
					} else {
						int idx = 1;
						pstmt.setString(idx++, data.get("user_id"));
						pstmt.setString(idx++, data.get("code_id"));
						pstmt.setString(idx++, key[0]);
						pstmt.setString(idx++, ans_id);
						pstmt.setString(idx++, data.get(ans));
						pstmt.setString(idx++, data.get("m_id"));
						pstmt.setString(idx++, "");
					}

					cnt += pstmt.executeUpdate();
				}
			}

			// Runs once after all answers. Its count goes to cnt2 and is left out of the returned
			// value, which counts only answer rows.
			int idx = 1;
			pstmt2.setString(idx++, data.get("m_id"));
			pstmt2.setString(idx++, data.get("user_id"));
			cnt2 = pstmt2.executeUpdate();

		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(pstmt);
			DBUtil.close(pstmt2);
		}
		return cnt;
	}

	public int update(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int cnt = 0;
		try {
			pstmt = new JPreparedStatement(con, PvocQueQuery.getUpdateQuery());
			int idx = 1;
			String del = data.get("del");
			if (del.equals(""))
				del = "N";
			System.out.println("data.get(g_name)==> " + data.get("g_name"));
			System.out.println("data.get(g_type)==> " + data.get("g_type"));
			System.out.println("data.get(g_desc)==> " + data.get("g_desc"));
			System.out.println("data.get(del)==> " + data.get("del"));
			System.out.println("data.get(user_id)==> " + data.get("user_id"));
			System.out.println("data.get(id)==> " + data.get("id"));
			// g_name, g_type, g_desc, del and user_id are bound first, then id last to pick the
			// row.
			pstmt.setString(idx++, data.get("g_name"));
			pstmt.setString(idx++, data.get("g_type"));
			pstmt.setString(idx++, data.get("g_desc"));
			pstmt.setString(idx++, del);
			pstmt.setString(idx++, data.get("user_id"));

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

		try {
			pstmt = new JPreparedStatement(con, PvocQueQuery.getDeleteQuery());
			// One statement is rebound per id and the counts are summed; an empty array returns 0.
			String id[] = data.getArray("id");
			for (int i = 0; i < id.length; i++) {
				int idx = 1;
				pstmt.setString(idx++, id[i]);
				cnt += pstmt.executeUpdate();
			}
			return cnt;
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(pstmt);
		}
	}

	public RecordSet getExcel(Condition cond) throws Exception {
		RecordSet rs = null;
		rs = new RecordSet(PvocQueQuery.getExcelQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);
		return rs;
	}

	public RecordSet getCheckCount(String m_id, String user_id) throws Exception {
		RecordSet rs = null;
		// Takes the same m_id and user_id pair that insert writes through its second statement.
		// Both go into the query text, so no bind values are passed.
		rs = new RecordSet(PvocQueQuery.getCheckCountQuery(m_id, user_id));
		rs.executeQuery(con);
		return rs;
	}

	public RecordSet getList2(Condition cond, String m_id) throws Exception {	//받아온 조건과 m_id로 쿼리를 실행
		RecordSet rs = null;
		rs = new RecordSet(PvocQueQuery.getSelectQuery2(cond.getSQLString(), m_id));	//getSelectQuery2(조건, m_id)
		rs.executeQuery(con, null, cond);
		return rs;
	}
}
