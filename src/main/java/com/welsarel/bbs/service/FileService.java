/*
 * Reads attachment rows and records downloads, with each call on its own DBUtil connection that is
 * closed in finally. The two lookups log any exception and return the RecordSet obtained so far,
 * possibly null, rather than throwing. updateDownCount runs two BbsDao updates in one transaction,
 * so both commit or both roll back, and it rethrows any failure.
 */
package com.welsarel.bbs.service;

import com.welsarel.bbs.dao.BbsDao;
import com.welsarel.bbs.dao.FileDao;
import com.welsarel.bbs.util.DBUtil;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;

public class FileService {
	
	public RecordSet getFileList(Data data) {
		Connection conn = null;
		RecordSet rs = null;
		try {
			conn = DBUtil.getConnection();
			FileDao dao = new FileDao(conn);
			rs = dao.getList(data.get("bbs_seq"));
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
			FileDao dao = new FileDao(conn);
			rs = dao.getDetail(data.get("file_seq"));
		} catch (Exception e) {
			Log.sql.err(e);
		} finally {
			DBUtil.close(conn);
		}
		return rs;
	}
	
	/**
	 * Returns the count from the first update; the total-count update still runs inside the same
	 * begin and commit.
	 */
	public int updateDownCount(Data data) throws Exception {
		Connection conn = null;
		int cnt = 0;
		int totalCnt = 0;
		try {
			conn = DBUtil.getConnection();
			DBUtil.begin(conn);
			BbsDao dao = new BbsDao(conn);
			cnt = dao.updateDownCount(data);
			totalCnt = dao.updateDownTotalCount(data);
			DBUtil.commit(conn);
		} catch(SQLException e) {
			DBUtil.rollback(conn);
			Log.sql.err(e);
			throw e;
		} catch(Exception e) {
			DBUtil.rollback(conn);
			Log.biz.err(e);
			throw e;
		} finally {
			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		return cnt;
	}
}
