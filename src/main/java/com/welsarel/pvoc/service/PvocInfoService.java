/*
 * Reads and maintains info records through PvocInfoDao, opening a DBUtil connection per call and
 * closing it in finally. Besides raw RecordSets, it turns rows into a list of Code pairs and into
 * a map of PvocInfo models for entries with use_yn Y. Writes run in a begin/commit transaction
 * and, after a successful commit, ask the PvocInfos singleton to reload so its in-memory copy
 * follows the table. Write failures roll back, are logged and rethrown; read failures are logged
 * and yield null or a partial result.
 */
package com.welsarel.pvoc.service;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.common.PvocInfos;
import com.welsarel.pvoc.dao.PvocInfoDao;
import com.welsarel.pvoc.model.Code;
import com.welsarel.pvoc.model.PvocInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.RecordSet;

public class PvocInfoService {

	/**
	 * Filters by exact bbs_type and by bbs_name with LIKE, both taken from the request.
	 */
	public RecordSet getList(Data data) {
		
		Connection conn = null;
		
		RecordSet rs = null;
		
		try {
			
			Condition cond = new Condition(false);
			
			cond.add("bbs_type", data.get("bbs_type"));
			cond.addLike("bbs_name", data.get("bbs_name"));
			
			conn = DBUtil.getConnection();
			
			PvocInfoDao dao = new PvocInfoDao(conn);
			
			rs = dao.getList(cond);
			
		} catch (Exception e) {
			Log.sql.err(e);
		} finally {
			DBUtil.close(conn);
		}
		
		return rs;
		
	}
	
	// 정보 목록을 코드(info_seq, bbs_name) 목록으로 가져오기
	public List getPvocInfoList(Data data) {
		
		// The list is created before the try, so a failure returns an empty or partly filled list
		// rather than null.
		List list = new ArrayList();
		
		Connection conn = null;
		
		RecordSet rs = null;
		
		try {
			
			// No filter is added. Each row the DAO returns becomes a Code of info_seq and
			// bbs_name, in the DAO's row order.
			Condition cond = new Condition(false);
			
			conn = DBUtil.getConnection();
			
			PvocInfoDao dao = new PvocInfoDao(conn);
			
			rs = dao.getList(cond);
			
			while(rs.next()) {
				
				Code model = new Code(rs.get("info_seq"), rs.get("bbs_name"));
				
				list.add(model);
				
			}
			
		} catch (Exception e) {
			Log.sql.err(e);
		} finally {
			DBUtil.close(conn);
		}
		
		return list;
		
	}
	
	public RecordSet getDetail(Data data) {
		
		Connection conn = null;
		
		RecordSet rs = null;
		
		try {

			conn = DBUtil.getConnection();
			
			PvocInfoDao dao = new PvocInfoDao(conn);
			
			rs = dao.getDetail(data.get("info_seq"));
		} catch (Exception e) {
			Log.sql.err(e);
		} finally {
			DBUtil.close(conn);
		}
		
		return rs;
		
	}
	
	/**
	 * Builds the lookup of active entries. Only rows with use_yn Y are selected, which is why
	 * useYn is set to the constant instead of being read from the row.
	 */
	public Map getPvocInfos() {
		
		Connection conn = null;
		
		RecordSet rs = null;
		
		Map map = null;

		try {
			
			Condition cond = new Condition(false);
			
			cond.add("use_yn", "Y");

			conn = DBUtil.getConnection();
			
			PvocInfoDao dao = new PvocInfoDao(conn);
			
			rs = dao.getList(cond);

			// map is created only after the query returns. A failure before this point returns
			// null, and a failure inside the loop returns the entries read so far.
			map = new HashMap();
			
			while(rs.next()) {
				
				PvocInfo model = new PvocInfo();
				
				model.setInfoSeq(rs.getInt("info_seq"));
				model.setPvocName(rs.get("bbs_name"));
				model.setPvocType(rs.get("bbs_type"));
				model.setGroupId(rs.get("group_id"));
				model.setArticleCnt(rs.getInt("article_cnt"));
				model.setPageCnt(rs.getInt("page_cnt"));
				model.setUseComment(rs.get("use_comment"));
				model.setUseFile(rs.get("use_file"));
				model.setFilePath(rs.get("file_path"));
				model.setMaxFileCnt(rs.getInt("max_file_cnt"));
				model.setMaxFileSize(rs.getInt("max_file_size"));
				model.setUseTop(rs.get("use_top"));
				model.setTopCnt(rs.getInt("top_cnt"));
				model.setUseYn("Y");
				
				// Keys come from rs.get("info_seq"), not from the int set on the model; a repeated
				// info_seq replaces the earlier entry.
				map.put(rs.get("info_seq"), model);
				
			}
			
		} catch (Exception e) {
			Log.sql.err(e);
		} finally {
			DBUtil.close(conn);
		}
		
		return map;
		
	}
	
	public int insert(Data data) throws Exception {
		
		Connection conn = null;
		
		int cnt = 0;
		
		try {
			
			conn = DBUtil.getConnection();

			DBUtil.begin(conn);
			
			PvocInfoDao dao = new PvocInfoDao(conn);
			
			cnt = dao.insert(data);
			
			// Commit comes before the PvocInfos reload, so the reload reads the new row. An
			// exception from reload reaches the same handlers and is logged and rethrown.
			DBUtil.commit(conn);
			
			// 변경된 정보를 다시 조회하여 메모리에 반영
			PvocInfos.getInstance().reload();
			
			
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
			
			PvocInfoDao dao = new PvocInfoDao(conn);
			
			cnt = dao.update(data);
			
			// As in insert, the cache reload follows the commit, so it picks up the updated
			// values.
			DBUtil.commit(conn);
			
			// 변경된 정보를 다시 조회하여 메모리에 반영
			PvocInfos.getInstance().reload();
			
		} catch (SQLException e) {
			DBUtil.rollback(conn);
			Log.sql.err(e);
			throw e;
		} catch (Exception e) {
			DBUtil.rollback(conn);
			Log.biz.err(e);
			throw e;
		}  finally {
			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		
		return cnt;
		
	}
	
	public int delete(Data data) throws Exception {
		
		Connection conn = null;
		
		int cnt = 0;
		
		try {
			
			conn =  DBUtil.getConnection();

			DBUtil.begin(conn);
			
			PvocInfoDao dao = new PvocInfoDao(conn);
			
	        cnt = dao.delete(data);
			
			// Reloading after commit drops the deleted entry from the in-memory copy.
			DBUtil.commit(conn);
			
			// 변경된 정보를 다시 조회하여 메모리에 반영
			PvocInfos.getInstance().reload();
			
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

}
