/*
 * Service layer for code records. Each method opens its own connection from DBUtil, hands it to a
 * new CodeDao and closes it in finally, so no connection outlives a call. The two reads catch and
 * log every exception, then return whatever RecordSet they got, which is null if the failure came
 * before the DAO returned. The two writes wrap the DAO call in begin and commit, roll back on
 * failure, log SQL errors and other errors to different logs, and rethrow so the caller sees the
 * error.
 */
package com.welsarel.bbs.service;

import com.welsarel.bbs.dao.CodeDao;
import com.welsarel.bbs.util.DBUtil;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.RecordSet;

public class CodeService {
	/**
	 *-------------------------------------------
	 * 코드 리스트 서비스
	 *-------------------------------------------
	 */
	public RecordSet getList(Data data) {
		Connection conn = null;
		RecordSet rs = null;
		try {
			/* 조건 셋팅  */
			Condition cond = new Condition(false); 
			cond.add("code_id"	, data.get("code_id"));
			cond.addLike("code_name", data.get("code_name"));
			
			conn = DBUtil.getConnection();
			CodeDao dao = new CodeDao(conn);
			rs = dao.getList(data.get("info_seq"), cond);
		} catch (Exception e) {
			Log.sql.err(e);
		} finally {
			DBUtil.close(conn);
		}
		return rs;
	}
	
	/**
	 *-------------------------------------------
	 * 코드 상세정보 서비스
	 *-------------------------------------------
	 */
	public RecordSet getDetail(Data data) {
		Connection conn = null;
		RecordSet rs = null;
		try {
			conn = DBUtil.getConnection();
			CodeDao dao = new CodeDao(conn);
			rs = dao.getDetail(data.get("info_seq"), data.get("code_id"));
		} catch (Exception e) {
			Log.sql.err(e);
		} finally {
			DBUtil.close(conn);
		}
		return rs;
	}
	
	/**
	 *-------------------------------------------
	 * 코드 등록 서비스
	 *-------------------------------------------
	 */
	public int insert(Data data) throws Exception {
		Connection conn = null;
		int cnt = 0;
		try {
			conn = DBUtil.getConnection();
			DBUtil.begin(conn);
			
			/* 코드 등록 */
			CodeDao dao = new CodeDao(conn);
			cnt = dao.insert(data);
			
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
			// end is always called before close, on both the commit path and the rollback path.
			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		return cnt;
	}
	
	/**
	 *-------------------------------------------
	 * 코드 수정 서비스
	 *-------------------------------------------
	 */
	public int update(Data data) throws Exception {
		Connection conn = null;
		int cnt = 0;
		try {
			conn = DBUtil.getConnection();
			DBUtil.begin(conn);
			
			/* 코드 수정 */
			CodeDao dao = new CodeDao(conn);
			cnt = dao.update(data);
			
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
