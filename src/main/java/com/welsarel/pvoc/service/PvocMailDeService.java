/*
 * Service layer over PvocMailDeDao in which each public method opens its own DBUtil connection,
 * builds a Condition from the request Data, makes one DAO call and closes the connection in
 * finally. The read methods log failures and swallow them, returning 0 or null instead. insert,
 * update and delete run the DAO call inside a transaction that is rolled back and rethrown on
 * error. mailGo reads the recipients for the survey id given in pid. For each recipient it builds
 * an HTML body from that row's image files, read through PvocMailDao, plus a survey link, and
 * sends it with PostMan.
 */
package com.welsarel.pvoc.service;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.efc.GlobalConfig;
import com.welsarel.pvoc.common.PostMan;
import com.welsarel.pvoc.dao.PvocMailDao;
import com.welsarel.pvoc.dao.PvocMailDeDao;

import java.sql.Connection;
import java.sql.SQLException;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.RecordSet;

public class PvocMailDeService {

	/**
	 * Gate for search_type before it is used as the LIKE column. Null or empty returns false, and
	 * so does any character other than a letter, digit, '_' or '.'. For example "u.title" passes
	 * and "title;" fails. Because Character.isLetterOrDigit is used, non-Latin letters also pass.
	 */
	private static boolean isColumnName(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts rows matching search_code, search_code2 and the optional search pair. The result is 0
	 * when nothing comes back or any exception is logged.
	 */
	public int getCount(Data data) {
		Connection conn = null;
		RecordSet rs = null;
		int cnt=0;
		try {
			conn = DBUtil.getConnection();
			PvocMailDeDao dao = new PvocMailDeDao(conn);
			Condition cond = new Condition(true);
			cond.add("code_id", data.get("search_code"));
			cond.add("code_id2", data.get("search_code2"));
			// The LIKE filter is added only when both values are present and the column name
			// passes isColumnName; otherwise the search is silently dropped.
			if (data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				cond.addLike(data.get("search_type"),data.get("search_keyword"));
			}
			rs = dao.getCount(cond);
			if (rs.next()) {
				cnt = rs.getInt("cnt");
			}
		} 
		catch (Exception e) {
			Log.sql.err(e);
		} 
		finally {
			DBUtil.close(conn);
		}
		return cnt;
	}


	/**
	 * Returns one page of ten rows for the survey in pid. The result is null if the query throws
	 * before rs is set.
	 */
	public RecordSet getList(Data data) {
		Connection conn = null;
		RecordSet rs = null;
		try {
			// Page bounds for a missing or invalid page default to page 1. For example, page 3
			// gives start 20 and end 30.
			int page = (data.valid("page"))?data.getInt("page"):1;
			int articleCount = 10;
			int start = (page-1)*articleCount;
			int end = page*articleCount;
			Condition cond = new Condition(true);
			if (data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				// A search on status matches the DB code, not the displayed text. "발송" becomes
				// "send", "마감" becomes "close", and any other keyword becomes "done".
				if(data.get("search_type").equals("status"))
				{
					// 화면 표시 상태명을 DB 상태 코드로 변환
					String keyword = "";
					if(data.get("search_keyword").equals("발송"))
					{
						keyword = "send";
					}
					else if(data.get("search_keyword").equals("마감"))
					{
						keyword = "close";
					}
					else
					{
						keyword = "done";
					}
					
					cond.addLike(data.get("search_type"),keyword);
				}
				else{
					cond.addLike(data.get("search_type"),data.get("search_keyword"));
				}
			}
			// DB Connection 관리
			conn = DBUtil.getConnection();
			PvocMailDeDao dao = new PvocMailDeDao(conn);
			// 목록 추출
			String m_id = data.get("pid");
			rs = dao.getList(start, end, cond,m_id);
		} catch (Exception e) {
			Log.sql.err(e);
		} finally {
			DBUtil.close(conn);
		}
		return rs;
	}
   
	   
	/**
	 * Looks up a single record by the id parameter. Returns null on failure.
	 */
	public RecordSet getDetail(Data data) {
		Connection conn = null;
		RecordSet rs = null;
		try {
			// DB Connection 관리
			conn = DBUtil.getConnection();
			PvocMailDeDao dao = new PvocMailDeDao(conn);
			// 상세정보 추출
			rs = dao.getDetail(data.get("id"));
		} catch (Exception e) {
			Log.sql.err(e);
		} finally {
			DBUtil.close(conn);
		}
		return rs;
	}

   
	/**
	 * begin, DAO insert, then commit. Any exception rolls back, is logged to the sql log for
	 * SQLException or the biz log otherwise, and is rethrown. end and close run in finally on both
	 * paths.
	 */
	public int insert(Data data) throws Exception {
		Connection conn = null;
		int cnt=0;
		try {
			conn = DBUtil.getConnection();
			DBUtil.begin(conn);
			PvocMailDeDao dao = new PvocMailDeDao(conn);
			cnt = dao.insert(data);
			DBUtil.commit(conn);
		} 
		catch (SQLException e) {
			DBUtil.rollback(conn);
			Log.sql.err(e);
			throw e;
		} 
		catch (Exception e) {
			DBUtil.rollback(conn);
			Log.biz.err(e);
			throw e;
		} 
		finally {
			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		return cnt;
	}

   
	/**
	 * Same transaction and rethrow pattern as insert, around dao.update.
	 */
	public int update(Data data) throws Exception {
		Connection conn = null;
		int cnt=0;
		try {
			conn = DBUtil.getConnection();
			DBUtil.begin(conn);
			PvocMailDeDao dao = new PvocMailDeDao(conn);
			cnt = dao.update(data);
			DBUtil.commit(conn);
		} 
		catch (SQLException e) {
			DBUtil.rollback(conn);
			Log.sql.err(e);
			throw e;
		} 
		catch (Exception e) {
			DBUtil.rollback(conn);
			Log.biz.err(e);
			throw e;
		} 
		finally {
			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		return cnt;
	}

   
	/**
	 * Same transaction and rethrow pattern as insert, around dao.delete.
	 */
	public int delete(Data data) throws Exception {
		Connection conn = null;
		int cnt=0;
		try {
			conn = DBUtil.getConnection();
			DBUtil.begin(conn);
			PvocMailDeDao dao = new PvocMailDeDao(conn);
			cnt =  dao.delete(data);
			DBUtil.commit(conn);
		} 
		catch (SQLException e) {
			DBUtil.rollback(conn);
			Log.sql.err(e);
			throw e;
		} 
		catch (Exception e) {
			DBUtil.rollback(conn);
			Log.biz.err(e);
			throw e;
		} 
		finally {
			DBUtil.end(conn);
			DBUtil.close(conn);
		}
		return cnt;
	}
   
	
	/**
	 * Applies the same optional search pair as getList. Only cond reaches dao.getCombo.
	 */
	public RecordSet getCombo(Data data) {
		Connection conn = null;
		RecordSet rs = null;
		try {
			int page = (data.valid("page"))?data.getInt("page"):1;
			int articleCount = 10;
			int start = (page-1)*articleCount;
			int end = page*articleCount;
			Condition cond = new Condition(true);
			if (data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				cond.addLike(data.get("search_type"),data.get("search_keyword"));
			}
			conn = DBUtil.getConnection();
			PvocMailDeDao dao = new PvocMailDeDao(conn);
			rs = dao.getCombo(cond);
		} catch (Exception e) {
			Log.sql.err(e);
		} finally {
			DBUtil.close(conn);
		}
		return rs;
	}

	/**
	 * Identical filtering to getCombo; it differs only in calling dao.getCombo2.
	 */
	public RecordSet getCombo2(Data data) {
		Connection conn = null;
		RecordSet rs = null;
		try {
			int page = (data.valid("page"))?data.getInt("page"):1;
			int articleCount = 10;
			int start = (page-1)*articleCount;
			int end = page*articleCount;
			Condition cond = new Condition(true);
			if (data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				cond.addLike(data.get("search_type"),data.get("search_keyword"));
			}
			conn = DBUtil.getConnection();
			PvocMailDeDao dao = new PvocMailDeDao(conn);
			rs = dao.getCombo2(cond);
		} catch (Exception e) {
			Log.sql.err(e);
		} finally {
			DBUtil.close(conn);
		}
		return rs;
	}


	/**
	 * Unpaged: returns the whole set matching the optional search pair for export.
	 */
	public RecordSet getExcel(Data data) {
		Connection conn = null;
		RecordSet rs = null;
		try {
			Condition cond = new Condition(true);
			if (data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				cond.addLike(data.get("search_type"),data.get("search_keyword"));
			}
			
			conn = DBUtil.getConnection();
			PvocMailDeDao dao = new PvocMailDeDao(conn);
			rs = dao.getExcel(cond);
		} 
		catch (Exception e) {
			Log.sql.err(e);
		} 
		finally {
			DBUtil.close(conn);
		}
		return rs;
	}

	/**
	 * Sends one mail per recipient row. Failures are logged and rethrown rather than swallowed.
	 */
	public RecordSet mailGo(Data data) throws Exception {
		Connection conn = null;
		RecordSet rs = null;
		RecordSet rs2 = null;
		int cnt=0;
		try {
			Condition cond = new Condition(true);
			if (data.valid("search_type") && data.valid("search_keyword") && isColumnName(data.get("search_type"))) {
				cond.addLike(data.get("search_type"),data.get("search_keyword"));
			}
			
			conn = DBUtil.getConnection();
			PvocMailDeDao dao = new PvocMailDeDao(conn);
			PvocMailDao dao2 = new PvocMailDao(conn);
			
			PostMan postman = new PostMan();
			String m_id = data.get("pid");
			rs = dao.mailGo(cond,m_id);
			String title = data.get("email_nm");
			boolean b = false;
			
			// Each row supplies its own user id, address and image group. This means image HTML is
			// rebuilt per recipient.
			while(rs.next())
			{
				String userid = rs.get("user_id");
				String email = rs.get("emp_email");
				String img_id = rs.get("img_id");
				String content2 = "";

				// GlobalConfiguration 정보 추출
				GlobalConfig gcfg = GlobalConfig.getInstance();
				String rdhttp = gcfg.value("rd_server_http");
				// Rows whose img_id is empty get no images. Each file becomes <img
				// src=rd_server_http + "/data/pvoc/download/" + physical_name>.
				if(!img_id.equals(""))
				{
					rs2 = dao2.getFileList(img_id);
					
					while(rs2.next())
					{
						String img1 = rs2.get("physical_name");				
						
						img1 = rdhttp + "/data/pvoc/download/" + img1;
						
						content2 += "<img src=" + img1 + ">";
					}
				}
				
				String content = "";
				// The link carries the survey and user ids. For example, m_id 7 and user u01 give
				// the configured http value + "/voc/qList.jsp?m_id=7&user_id=u01".
				content = "<a href='" + gcfg.value("http") + "/voc/qList.jsp?" +
									"m_id=" + m_id + "&" +
									"user_id=" + userid + "'>설문조사페이지로 이동</a>";
				// The body is a centred two-row table with the images above the link.
				content = "<table><tr><td align='center'>"+content2+"</td></tr><tr><td align='center'>"+content+"</td></tr></table>";
				
				
				// 메일 보내기
				b = postman.sendMail2("survey-admin@mail.example", email, userid, email, title, content);
				// Commits after every recipient. An exception ends the loop, but mails already
				// sent stay sent.
				DBUtil.commit(conn);
			}
		} 
		catch (Exception e) {
			Log.sql.err(e);
			throw e;
		} 
		finally {
			DBUtil.close(conn);
		}
		return rs;
	}
}
