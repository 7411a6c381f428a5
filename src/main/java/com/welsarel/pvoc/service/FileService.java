/*
 * Reads file records through FileDao: every row for one "bbs_seq" value, or a single row by
 * "file_seq". Each method opens its own connection and closes it in finally before returning. On
 * any exception it logs to Log.sql and returns null instead of throwing.
 */
package com.welsarel.pvoc.service;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.dao.FileDao;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;

public class FileService {

	public RecordSet getFileList(Data data) {
		Connection conn = null;
		RecordSet rs = null;
		try{
			conn = DBUtil.getConnection();
			FileDao dao = new FileDao(conn);
			rs = dao.getList(data.get("bbs_seq"));
		}catch(Exception e) {
			Log.sql.err(e);
		}finally{
			DBUtil.close(conn);
		}
		return rs;
	}
	
	public RecordSet getDetail(Data data) {
		Connection conn = null;
		RecordSet rs = null;
		try{
			conn = DBUtil.getConnection();
			FileDao dao = new FileDao(conn);
			rs = dao.getDetail(data.get("file_seq"));
		}catch(Exception e) {
			Log.sql.err(e);
		}finally{
			DBUtil.close(conn);
		}
		return rs;
	}

	
}
