/*
 * Runs the mail-history SQL from PvocMailDeQuery on a caller-owned connection, returning
 * RecordSets for reads and affected-row counts for writes. Reads splice the Condition's SQL
 * fragment into the text and pass the same Condition to executeQuery. Writes bind positional
 * strings on a JPreparedStatement that is closed in finally, and the connection itself is never
 * closed here.
 */
package com.welsarel.pvoc.dao;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.query.PvocMailDeQuery;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

public class PvocMailDeDao {
	private Connection con = null;

	public PvocMailDeDao(Connection con) {
		this.con = con;
	}

	public RecordSet getList(int start, int end, Condition cond, String m_id) throws Exception {	//메일 히스토리 목록 조회
		RecordSet rs = null;
		// m_id is passed to the query builder as text, together with the Condition fragment and
		// the start and end paging bounds.
		rs = new RecordSet(PvocMailDeQuery.getSelectQuery(start, end, cond.getSQLString(), m_id));
		rs.executeQuery(con, null, cond);
		return rs;
	}

	public RecordSet getCount(Condition cond) throws Exception {	//페이징처리를 위해 카운트 가져옴
		RecordSet rs = null;
		rs = new RecordSet(PvocMailDeQuery.getCountQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);
		return rs;
	}

	public RecordSet getDetail(String vcId) throws Exception {
		RecordSet rs = null;
		rs = new RecordSet(PvocMailDeQuery.getDetailQuery());
		String vals[] = { vcId };
		rs.executeQuery(con, vals);
		return rs;
	}

	public int insert(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try {
			pstmt = new JPreparedStatement(con, PvocMailDeQuery.getInsertQuery());

			// As in the mail insert, an empty del is written as "N".
			String del = data.get("del");
			if (del.equals(""))
				del = "N";
			int idx = 1;
			pstmt.setString(idx++, data.get("email_nm"));
			pstmt.setString(idx++, data.get("m_desc"));
			pstmt.setString(idx++, data.get("code_id"));
			pstmt.setString(idx++, data.get("group_id"));
			pstmt.setString(idx++, del);
			pstmt.setString(idx++, data.get("user_id"));
			// Seven values are bound in placeholder order. The last is m_date, where the mail
			// insert binds img_id and title instead.
			pstmt.setString(idx++, data.get("m_date"));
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
		try {
			pstmt = new JPreparedStatement(con, PvocMailDeQuery.getUpdateQuery());
			int idx = 1;
			// Only pid is bound; every other field in data is ignored.
			pstmt.setString(idx++, data.get("pid"));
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
			pstmt = new JPreparedStatement(con, PvocMailDeQuery.getDeleteQuery());
			// Each id is bound in turn to the one reused statement and the row counts are summed,
			// so an empty array returns 0.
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

	public RecordSet getCombo(Condition cond) throws Exception {	//콤보박스용 결과 추출
		RecordSet rs = null;
		// The combo queries leave cond's SQL fragment out of their text but still pass cond to
		// executeQuery.
		rs = new RecordSet(PvocMailDeQuery.getSelectComboQuery());
		rs.executeQuery(con, null, cond);
		return rs;
	}

	public RecordSet getCombo2(Condition cond) throws Exception {	//콤보박스용 결과 추출
		RecordSet rs = null;
		rs = new RecordSet(PvocMailDeQuery.getSelectCombo2Query());
		rs.executeQuery(con, null, cond);
		return rs;
	}

	public RecordSet getExcel(Condition cond) throws Exception {	//엑셀 추출용 쿼리 실행
		RecordSet rs = null;
		rs = new RecordSet(PvocMailDeQuery.getExcelQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);
		return rs;
	}

	public RecordSet mailGo(Condition cond, String m_id) throws Exception {
		RecordSet rs = null;
		// mailGoQuery puts m_id into the query text rather than binding it as a value.
		rs = new RecordSet(PvocMailDeQuery.mailGoQuery(cond.getSQLString(), m_id));
		rs.executeQuery(con, null, cond);
		return rs;
	}
}
