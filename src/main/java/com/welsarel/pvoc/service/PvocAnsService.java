/*
 * Backs count, paged list, detail, Excel export and insert, update, delete over PvocAnsDao,
 * opening a fresh connection per call and closing it in finally. Count, list and export pass the
 * DAO only the Condition built from the request. Read failures are logged and become 0 or null;
 * write failures roll back, are logged and are rethrown.
 */
package com.welsarel.pvoc.service;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.dao.PvocAnsDao;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.RecordSet;

public class PvocAnsService {

	public int getCount(Data data) {
		Connection conn = null;
		RecordSet rs = null;
		int cnt = 0;
		try {
			conn = DBUtil.getConnection();
			PvocAnsDao dao = new PvocAnsDao(conn);

			Condition cond = new Condition(true);

			// Applied only if both search fields are valid and PvocSearchService.isColumnName
			// accepts search_type, since that value is used as the column name.
			if (data.valid("search_type") && data.valid("search_keyword") && PvocSearchService.isColumnName(data.get("search_type"))) {
				cond.addLike(data.get("search_type"), data.get("search_keyword"));
			}

			rs = dao.getCount(cond);

			// Reads "cnt" from the first row; no row or any exception leaves the result at 0.
			if (rs.next()) {
				cnt = rs.getInt("cnt");
			}

		} catch (Exception e) {
			Log.sql.err(e);
		} finally {
			DBUtil.close(conn);
		}

		return cnt;

	}

	public RecordSet getList(Data data) {
		Connection conn = null;
		RecordSet rs = null;

		try {
			// Pages hold 10 rows and start at page 1. Page 2 yields start 10 and end 20, and an
			// absent "page" yields 0 and 10.
			int page = data.valid("page") ? data.getInt("page") : 1;
			int articleCount = 10;
			int start = (page - 1) * articleCount;
			int end = page * articleCount;

			Condition cond = new Condition(true);
			if (data.valid("search_type") && data.valid("search_keyword") && PvocSearchService.isColumnName(data.get("search_type"))) {

				cond.addLike(data.get("search_type"), data.get("search_keyword"));
			}

			conn = DBUtil.getConnection();
			PvocAnsDao dao = new PvocAnsDao(conn);

			rs = dao.getList(start, end, cond);

		} catch (Exception e) {
			Log.sql.err(e);
		} finally {
			DBUtil.close(conn);
		}

		return rs;
	}

	public RecordSet getDetail(Data data) {
		Connection conn = null;
		RecordSet rs = null;
		try {
			conn = DBUtil.getConnection();
			PvocAnsDao dao = new PvocAnsDao(conn);
			rs = dao.getDetail(data.get("id"));
		} catch (Exception e) {
			Log.sql.err(e);
		} finally {
			DBUtil.close(conn);
		}
		return rs;
	}

	public int insert(Data data) throws Exception {
		Connection conn = null;
		int cnt = 0;
		try {
			conn = DBUtil.getConnection();
			// The insert is committed only if dao.insert returns; any exception rolls it back
			// before it is logged and rethrown.
			DBUtil.begin(conn);
			PvocAnsDao dao = new PvocAnsDao(conn);
			cnt = dao.insert(data);
			DBUtil.commit(conn);
		} catch (SQLException e) {
			DBUtil.rollback(conn);
			Log.sql.err(e);
			throw e;
		} catch (Exception e) {
			DBUtil.rollback(conn);
			Log.biz.err(e);
			throw e;
		} finally {
			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		return cnt;
	}

	public int update(Data data) throws Exception {
		Connection conn = null;
		int cnt = 0;
		try {
			conn = DBUtil.getConnection();
			DBUtil.begin(conn);
			PvocAnsDao dao = new PvocAnsDao(conn);
			cnt = dao.update(data);
			DBUtil.commit(conn);
		} catch (SQLException e) {
			DBUtil.rollback(conn);
			Log.sql.err(e);
			throw e;
		} catch (Exception e) {
			DBUtil.rollback(conn);
			Log.biz.err(e);
			throw e;
		} finally {
			// end is called ahead of close whether the transaction committed or rolled back.
			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		return cnt;
	}

	public int delete(Data data) throws Exception {
		Connection conn = null;
		int cnt = 0;
		try {
			conn = DBUtil.getConnection();
			DBUtil.begin(conn);
			PvocAnsDao dao = new PvocAnsDao(conn);
			cnt = dao.delete(data);
			DBUtil.commit(conn);
		} catch (SQLException e) {
			DBUtil.rollback(conn);
			Log.sql.err(e);
			throw e;
		} catch (Exception e) {
			DBUtil.rollback(conn);
			Log.biz.err(e);
			throw e;
		} finally {
			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		return cnt;
	}

	public RecordSet getExcel(Data data) {
		Connection conn = null;
		RecordSet rs = null;
		try {

			Condition cond = new Condition(true);
			if (data.valid("search_type") && data.valid("search_keyword") && PvocSearchService.isColumnName(data.get("search_type"))) {

				cond.addLike(data.get("search_type"), data.get("search_keyword"));
			}

			conn = DBUtil.getConnection();
			PvocAnsDao dao = new PvocAnsDao(conn);

			// The export gets the same filter as getList but no start or end, so all matching rows
			// come back.
			rs = dao.getExcel(cond);

		} catch (Exception e) {
			Log.sql.err(e);
		} finally {
			DBUtil.close(conn);
		}

		return rs;
	}

}
