/*
 * Runs PvocOutQuery SQL on a caller-owned connection for records holding user_nm, company, dpt,
 * position, email and tel. It supports paged listing, counting, detail lookup, single-row insert
 * and update, multi-id delete, Excel export, and a count by userNm, company, dpt and position.
 * Reads return RecordSets. Writes bind positional strings and return the driver's row count,
 * closing each statement in finally but never the connection. Two insert paths share one query
 * text: insert reads the fields from a Data map, and insert2 takes them as separate arguments.
 */
package com.welsarel.pvoc.dao;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.query.PvocOutQuery;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

public class PvocOutDao {
	private Connection con = null;

	public PvocOutDao(Connection con) {
		this.con = con;
	}

	public RecordSet getList(int start, int end, Condition cond) throws Exception {	//목록추출 쿼리 실행
		RecordSet rs = null;
		rs = new RecordSet(PvocOutQuery.getSelectQuery(start, end, cond.getSQLString()));
		rs.executeQuery(con, null, cond);
		return rs;
	}

	public RecordSet getCount(Condition cond) throws Exception {	//카운트 결과값 가져오는 쿼리 실행
		RecordSet rs = null;
		rs = new RecordSet(PvocOutQuery.getCountQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);
		return rs;
	}

	public RecordSet getDetail(String vcId) throws Exception {	//아이디별로 상세조회
		RecordSet rs = null;
		rs = new RecordSet(PvocOutQuery.getDetailQuery());
		String vals[] = { vcId };
		rs.executeQuery(con, vals);
		return rs;
	}

	public int insert(Data data) throws Exception {	//한건 insert
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try {
			pstmt = new JPreparedStatement(con, PvocOutQuery.getInsertQuery());
			int idx = 1;
			// Seven values are bound in the insert query's placeholder order: user_nm, company,
			// dpt, position, user_id, email, tel.
			pstmt.setString(idx++, data.get("user_nm"));
			pstmt.setString(idx++, data.get("company"));
			pstmt.setString(idx++, data.get("dpt"));
			pstmt.setString(idx++, data.get("position"));
			pstmt.setString(idx++, data.get("user_id"));
			pstmt.setString(idx++, data.get("email"));
			pstmt.setString(idx++, data.get("tel"));
			cnt = pstmt.executeUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(pstmt);
		}
		return cnt;
	}

	public int update(Data data) throws Exception {	//한건 update
		JPreparedStatement pstmt = null;
		int cnt = 0;
		try {
			pstmt = new JPreparedStatement(con, PvocOutQuery.getUpdateQuery());
			int idx = 1;
			pstmt.setString(idx++, data.get("user_nm"));
			pstmt.setString(idx++, data.get("company"));
			pstmt.setString(idx++, data.get("dpt"));
			pstmt.setString(idx++, data.get("position"));
			pstmt.setString(idx++, data.get("user_id"));
			pstmt.setString(idx++, data.get("email"));
			pstmt.setString(idx++, data.get("tel"));
			// id is bound eighth, after the same seven fields as insert, to pick the row to
			// update.
			pstmt.setString(idx++, data.get("id"));
			cnt = pstmt.executeUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(pstmt);
		}
		return cnt;
	}

	public int delete(Data data) throws Exception {	//선택한 아이디들 delete
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try {
			pstmt = new JPreparedStatement(con, PvocOutQuery.getDeleteQuery());
			// One statement is reused for every id and the counts are summed; with no ids nothing
			// runs and 0 is returned.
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

	public RecordSet getExcel(Condition cond) throws Exception {	//엑셀 양식으로 추출하는 쿼리 실행
		RecordSet rs = null;
		rs = new RecordSet(PvocOutQuery.getExcelQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);
		return rs;
	}

	public int insert2(String userNm, String email, String company, String dpt, String position, String regId, String tel) throws Exception {	//파라미터로 받은 값으로 한건 insert
		JPreparedStatement pstmt = null;
		int cnt = 0;
		try {
			// This reuses insert's query, so the arguments are rebound in its placeholder order
			// rather than in this method's parameter order. email, the second parameter, is bound
			// sixth, and regId fills the user_id slot.
			pstmt = new JPreparedStatement(con, PvocOutQuery.getInsertQuery());
			int idx = 1;
			pstmt.setString(idx++, userNm);
			pstmt.setString(idx++, company);
			pstmt.setString(idx++, dpt);
			pstmt.setString(idx++, position);
			pstmt.setString(idx++, regId);
			pstmt.setString(idx++, email);
			pstmt.setString(idx++, tel);
			cnt = pstmt.executeUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(pstmt);
		}
		return cnt;
	}

	public RecordSet getCount2(String userNm, String company, String dpt, String position) throws Exception {	//이름, 회사, 부서, 직급으로 건수 조회
		RecordSet rs = null;
		// All four values go into the query text through getCountQuery2, so executeQuery receives
		// only the connection, with no bind values or Condition.
		rs = new RecordSet(PvocOutQuery.getCountQuery2(userNm, company, dpt, position));
		rs.executeQuery(con);
		return rs;
	}
}
