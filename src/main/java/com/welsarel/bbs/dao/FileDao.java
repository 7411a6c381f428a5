/*
 * Reads and writes attachment rows for a board post over one JDBC connection supplied by the
 * caller, running SQL text built by FileQuery. Reads return a RecordSet filled by executeQuery
 * with positional string values. Writes bind values on a JPreparedStatement, run executeUpdate and
 * add up the affected row counts. Each write closes its statement in a finally block and rethrows
 * any failure, while the connection is never closed or committed here, so that stays with the
 * caller.
 */
package com.welsarel.bbs.dao;

import com.welsarel.bbs.query.FileQuery;
import com.welsarel.bbs.util.DBUtil;

import java.sql.Connection;
import java.util.List;

import org.lorberen.lang.Data;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.util.StringUtil;

public class FileDao {
	/**
	 * Shared by every method and owned by the caller; nothing in this class closes it.
	 */
	private Connection con = null;

	public FileDao(Connection con) {
		this.con = con;
	}

	/**
	 * 게시글의 파일 목록을 조회한다.
	 * @param bbsSeq
	 * @return RecordSet
	 * @throws Exception
	 */
	public RecordSet getList(String bbsSeq) throws Exception {
		RecordSet rs = null;

		rs = new RecordSet(FileQuery.getSelectQuery());
		
		// Values bind in this order, the post key and then the fixed flag "Y", so they must match
		// the placeholder order of FileQuery's select query.
		String[] vals = new String[2];
		vals[0] = bbsSeq;
		vals[1] = "Y";
		rs.executeQuery(con, vals);
		return rs;
	}
	
	/**
	 * 게시글의 파일 상세 정보를 가져온다.
	 * @param fileSeq
	 * @return RecordSet
	 * @throws Exception
	 */
	public RecordSet getDetail(String fileSeq) throws Exception {
		RecordSet rs = null;

		rs = new RecordSet(FileQuery.getDetailQuery());
		
		// The detail query takes exactly one value, the file key.
		String[] vals = new String[1];
		vals[0] = fileSeq;
		rs.executeQuery(con, vals);
		return rs;
	}

	/**
	 * 게시글의 첨부파일을 추가한다.
	 * @param data
	 * @return int
	 * @throws Exception
	 */
	public int insert(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try {
			pstmt = new JPreparedStatement(con, FileQuery.getInsertQuery());

			int bbsSeq = data.getInt("bbs_seq");
			String userId = data.get("user_id");

			String[] file_org = data.getArray("org_name");
			String[] file_name = data.getArray("name");
			String[] file_size = data.getArray("size");

			// "_files" must hold a List of Data, one per attachment; a null value makes
			// list.size() throw NullPointerException, and an empty list inserts nothing and
			// returns 0.
			List list = (List) data.getObject("_files");
			Data rdata = null;

			for (int i = 0; i < list.size(); i++) {
				Data fdata = (Data) list.get(i);

				rdata = new Data();
				rdata.put("user_id", data.get("user_id"));
				rdata.put("org_name", fdata.get("org_name"));
				rdata.put("name", fdata.get("name"));
				rdata.put("size", fdata.get("size"));
			}

			int len = list.size();
			for (int i = 0; i < len; i++) {
				Data fdata = (Data) list.get(i);
				
				// The index restarts at 1 for every file because the same statement is reused,
				// each set call overwriting the previous file's values before executeUpdate runs.
				int idx = 1;
				pstmt.setInt(idx++, bbsSeq);
				pstmt.setString(idx++, fdata.get("org_name"));
				pstmt.setString(idx++, fdata.get("name"));
				pstmt.setString(idx++, fdata.get("size"));
				pstmt.setString(idx++, fdata.get("dir"));
				pstmt.setString(idx++, userId);

				// Counts add up across files, so two files that each insert one row give 2.
				cnt += pstmt.executeUpdate();
			}

		} catch (Exception e) {
			// Rethrown unchanged; the finally block still closes the statement before the
			// exception leaves.
			throw e;
		} finally {
			DBUtil.close(pstmt);
		}

		return cnt;
	}
	
	/**
	 * 게시글의 첨부파일을 추가한다.
	 * @param data
	 * @return int
	 * @throws Exception
	 */
	public int insert_old(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try {
			pstmt = new JPreparedStatement(con, FileQuery.getInsertQuery());

			int bbsSeq = data.getInt("bbs_seq");
			String userId = data.get("user_id");

			String[] logicalNames = data.getArray("logical_file_name");
			String[] physicalNames = data.getArray("physical_file_name");
			String[] fileSizes = data.getArray("file_size");

			// A missing "logical_file_name" array skips insertion and returns 0; the physical name
			// and size arrays are read with the same index, so they must be at least as long.
			if (logicalNames != null) {
				int len = logicalNames.length;
				for (int i = 0; i < len; i++) {
					String fname = physicalNames[i];
					
					// Only entries whose physical name passes StringUtil.valid are stored; the
					// others are skipped and not counted.
					if (StringUtil.valid(fname)) {
						int idx = 1;
						pstmt.setInt(idx++, bbsSeq);
						pstmt.setString(idx++, logicalNames[i]);
						pstmt.setString(idx++, fname);
						pstmt.setString(idx++, fileSizes[i]);
						pstmt.setString(idx++, userId);
						
						cnt += pstmt.executeUpdate();
					}
				}
			}

		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(pstmt);
		}

		return cnt;
	}
	
	/**
	 * 게시글의 첨부파일을 삭제 처리한다.
	 * @param data
	 * @return int
	 * @throws Exception
	 */
	public int delete(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try {
			pstmt = new JPreparedStatement(con, FileQuery.getDeleteQuery());

			// Binds the user, the flag "N" and then the post key, in that placeholder order; the
			// single update count covers every row of the post that the query matches.
			int idx = 1;
			pstmt.setString(idx++, data.get("user_id"));
			pstmt.setString(idx++, "N");
			pstmt.setInt(idx++, data.getInt("bbs_seq"));

			cnt = pstmt.executeUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(pstmt);
		}

		return cnt;
	}
}
