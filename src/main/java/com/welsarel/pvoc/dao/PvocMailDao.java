/*
 * Runs the mail records' SQL on a caller-supplied JDBC connection, taking every SQL text from
 * PvocMailQuery and returning either a RecordSet or an affected-row count. Read methods build a
 * RecordSet from the query text and execute it; most also splice the Condition's SQL fragment into
 * that text, and all of them pass the same Condition to executeQuery. Write methods open a
 * JPreparedStatement, bind positional strings and close the statement in finally. The connection
 * is stored once at construction and never closed, committed or rolled back here, so the caller
 * owns its lifetime.
 */
package com.welsarel.pvoc.dao;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.query.PvocMailQuery;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

public class PvocMailDao {
	/**
	 * Shared by every method and set only by the constructor.
	 */
	private Connection con = null;

	public PvocMailDao(Connection con) {
		this.con = con;
	}

	public RecordSet getList(int start, int end, Condition cond) throws Exception {	//쿼리 실행하여 목록 가져옴
		RecordSet rs = null;
		// The same Condition supplies the SQL fragment for the query text and is then handed to
		// executeQuery. start and end go straight to the query builder.
		rs = new RecordSet(PvocMailQuery.getSelectQuery(start, end, cond.getSQLString()));
		rs.executeQuery(con, null, cond);
		return rs;
	}

	public RecordSet getCount(Condition cond) throws Exception {	//카운트 구하는 쿼리 실행
		RecordSet rs = null;
		rs = new RecordSet(PvocMailQuery.getCountQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);
		return rs;
	}

	public RecordSet getDetail(String vcId) throws Exception {	//메일 내용 상세 가져오기
		RecordSet rs = null;
		// The single vcId is the only positional value; no Condition is involved.
		rs = new RecordSet(PvocMailQuery.getDetailQuery());
		String vals[] = { vcId };
		rs.executeQuery(con, vals);
		return rs;
	}

	public int insert(Data data) throws Exception {	//데이터 입력
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try {
			pstmt = new JPreparedStatement(con, PvocMailQuery.getInsertQuery());

			// An empty del is stored as "N"; any other value is bound unchanged.
			String del = data.get("del");
			if (del.equals(""))
				del = "N";
			// Eight values are bound in the order the insert query's placeholders expect, so
			// reordering these calls changes which column each value reaches.
			int idx = 1;
			pstmt.setString(idx++, data.get("email_nm"));
			pstmt.setString(idx++, data.get("m_desc"));
			pstmt.setString(idx++, data.get("code_id"));
			pstmt.setString(idx++, data.get("group_id"));
			pstmt.setString(idx++, del);
			pstmt.setString(idx++, data.get("user_id"));
			pstmt.setString(idx++, data.get("img_id"));
			pstmt.setString(idx++, data.get("title"));
			// Returns the driver's row count. The catch only rethrows, and finally closes the
			// statement on both success and failure.
			cnt = pstmt.executeUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(pstmt);
		}
		return cnt;
	}

	public int update(Data data) throws Exception {	//데이터 갱신
		JPreparedStatement pstmt = null;
		int cnt = 0;
		try {
			pstmt = new JPreparedStatement(con, PvocMailQuery.getUpdateQuery());
			int idx = 1;
			String del = data.get("del");
			if (del.equals(""))
				del = "N";
			pstmt.setString(idx++, data.get("email_nm"));
			pstmt.setString(idx++, data.get("m_desc"));
			pstmt.setString(idx++, data.get("code_id"));
			pstmt.setString(idx++, data.get("group_id"));
			pstmt.setString(idx++, del);
			pstmt.setString(idx++, data.get("user_id"));
			pstmt.setString(idx++, data.get("img_id"));
			pstmt.setString(idx++, data.get("title"));
			// The same eight fields as insert come first, and id is bound ninth and last to select
			// the row being updated.
			pstmt.setString(idx++, data.get("id"));
			cnt = pstmt.executeUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(pstmt);
		}
		return cnt;
	}

	public int delete(Data data) throws Exception {	//데이터 삭제
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try {
			pstmt = new JPreparedStatement(con, PvocMailQuery.getDeleteQuery());
			// One statement is reused and rebound for each id, and the counts are summed. For
			// example, ids {"4","9"} that each match one row return 2, and an empty array runs
			// nothing and returns 0.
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

	public RecordSet getCombo(Condition cond) throws Exception {	//콤보박스용 쿼리 실행
		RecordSet rs = null;
		// Unlike the list queries, this query text does not take cond's SQL fragment, though cond
		// is still passed to executeQuery; getCombo2 and getCombo3 do the same.
		rs = new RecordSet(PvocMailQuery.getSelectComboQuery());
		rs.executeQuery(con, null, cond);
		return rs;
	}

	public RecordSet getCombo2(Condition cond) throws Exception {	//콤보박스용 쿼리 실행
		RecordSet rs = null;
		rs = new RecordSet(PvocMailQuery.getSelectCombo2Query());
		rs.executeQuery(con, null, cond);
		return rs;
	}

	public RecordSet getCombo3(Condition cond) throws Exception {	//콤보박스용 쿼리 실행
		RecordSet rs = null;
		rs = new RecordSet(PvocMailQuery.getSelectCombo3Query());
		rs.executeQuery(con, null, cond);
		return rs;
	}

	public RecordSet getExcel(Condition cond) throws Exception {	//엑셀 추출용 쿼리 실행
		RecordSet rs = null;
		rs = new RecordSet(PvocMailQuery.getExcelQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);
		return rs;
	}

	public RecordSet getExcel2(Condition cond) throws Exception {	//엑셀 추출용 쿼리 실행
		RecordSet rs = null;
		rs = new RecordSet(PvocMailQuery.getExcelQuery2(cond.getSQLString()));
		rs.executeQuery(con, null, cond);
		return rs;
	}

	public RecordSet mailGo(Condition cond, String group_id) throws Exception {	//해당 그룹아이디와 동일한 담당자메일 리스트 가져옴
		RecordSet rs = null;
		// group_id goes into the query builder as text alongside the Condition fragment rather
		// than as a bound value.
		rs = new RecordSet(PvocMailQuery.mailGoQuery(cond.getSQLString(), group_id));
		rs.executeQuery(con, null, cond);
		return rs;
	}

	public int insert2(String m_id, String userid) throws Exception {	//유저아이디와 메일아이디를 입력
		JPreparedStatement pstmt = null;
		int cnt = 0;
		try {
			pstmt = new JPreparedStatement(con, PvocMailQuery.getInsertQuery2());
			int idx = 1;
			pstmt.setString(idx++, m_id);
			pstmt.setString(idx++, userid);
			cnt = pstmt.executeUpdate();

		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(pstmt);
		}
		return cnt;
	}
	
	public int insert3(String m_id) throws Exception {	//메일아이디로 입력 쿼리 실행
		JPreparedStatement pstmt = null;
		int cnt = 0;
		System.out.println("m_id====> "+m_id);
		try {
			pstmt = new JPreparedStatement(con, PvocMailQuery.getInsertQuery3());
			int idx = 1;
			pstmt.setString(idx++, m_id);
			cnt = pstmt.executeUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(pstmt);
		}

		return cnt;
	}

	public int updateClose(Data data) throws Exception {	//메일의 상태를 종료로 업데이트
		JPreparedStatement pstmt = null;
		int cnt = 0;
		try {
			// updateClose and updateCloseOpen both bind only pid and differ only in which query
			// text they run.
			pstmt = new JPreparedStatement(con, PvocMailQuery.getUpdateCloseQuery());
			int idx = 1;
			pstmt.setString(idx++, data.get("pid"));
			cnt = pstmt.executeUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(pstmt);
		}
		return cnt;
	}
	
	public int updateCloseOpen(Data data) throws Exception {	//메일의 상태 업데이트
		JPreparedStatement pstmt = null;
		int cnt = 0;
		try {
			pstmt = new JPreparedStatement(con, PvocMailQuery.getUpdateCloseOpenQuery());
			int idx = 1;
			pstmt.setString(idx++, data.get("pid"));
			cnt = pstmt.executeUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(pstmt);
		}

		return cnt;
	}

	public RecordSet getFileList(String img_id) throws Exception {	//파일명 받아오는 쿼리 실행
		RecordSet rs = null;
		rs = new RecordSet(PvocMailQuery.getSelectFileQuery());
		// img_id is the only positional value.
		String vals[] = { img_id };
		rs.executeQuery(con, vals);
		return rs;
	}
}
