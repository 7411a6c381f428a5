/*
 * Manages member rows through PvocUserQuery on a connection the caller owns. Reads build SQL text
 * from start/end values and the condition's fragment. insert turns a packed selector string into
 * one row per member. delete binds a fixed "N" against each vc_id, while delete2 runs a second
 * delete query with a single id.
 */
package com.welsarel.pvoc.dao;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.query.PvocUserQuery;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

public class PvocUserDao {

	private Connection con = null;
	
	public PvocUserDao(Connection con) {
		this.con = con;
	}
	
	/**
     * 회원 목록
     * @return RecordSet
     * @throws Exception
     */	
	public RecordSet getList(int start, int end,Condition cond, String notin) throws Exception {
		RecordSet rs = null;
		rs = new RecordSet(PvocUserQuery.getSelectQuery(start, end,cond.getSQLString(),notin));
		// Builds the same SQL a second time, only to print it before execution.
		System.out.println("sql===================>"+PvocUserQuery.getSelectQuery(start, end,cond.getSQLString(),notin));
		rs.executeQuery(con, null, cond);
		return rs;
	}	

	/**
     * 회원 등록된 목록
     * @return RecordSet
     * @throws Exception
     */	
	public RecordSet getList2(int start, int end,Condition cond, String id) throws Exception {
		RecordSet rs = null;
		// getList2 passes an id where getList passes notin. Both go into the query text rather
		// than being bound as values.
		rs = new RecordSet(PvocUserQuery.getSelectQuery2(start, end,cond.getSQLString(),id));
		rs.executeQuery(con, null, cond);
		return rs;
	}
	
	public RecordSet getCount(Condition cond) throws Exception {
		RecordSet rs = null;
		rs = new RecordSet(PvocUserQuery.getCountQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);
		return rs;
	}
	
	
	public RecordSet getDetail(String vcId) throws Exception  {
		RecordSet rs = null;
		rs = new RecordSet(PvocUserQuery.getDetailQuery());
		String[] vals = new String[1];
		vals[0] = vcId;
		rs.executeQuery(con, vals);
		return rs;
	}

	public int insert(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int cnt = 0;
		try{
			pstmt = new JPreparedStatement(con, PvocUserQuery.getInsertQuery());
			
			// itemselector는 ','로 구분된 회원 목록, 각 회원 정보는 '/'로 구분된 5개 값
			String users = data.get("itemselector");
			String id = data.get("id");
			// Only one leading comma is stripped, so ",a/b/c/d/e" becomes "a/b/c/d/e".
			if(users.startsWith(","))
				users = users.substring(1);
			
			if(!users.equals("")){
				String usr[] = users.split(",");
				for(int i=0;i<usr.length;i++){
					int idx = 1;
					String usrinfo = usr[i];
					// The -1 limit keeps trailing empty entries, so "a/b/c/d/" yields five parts
					// with an empty fifth. Fewer than five parts throws
					// ArrayIndexOutOfBoundsException.
					String usrif[] = usrinfo.split("/", -1);
					
					// id must be numeric. Otherwise Integer.parseInt throws NumberFormatException
					// and the remaining members are not written.
					pstmt.setInt(idx++, Integer.parseInt(id));
					pstmt.setString(idx++, usrif[0]);
					pstmt.setString(idx++, usrif[1]);
					pstmt.setString(idx++, usrif[2]);
					pstmt.setString(idx++, usrif[3]);
					pstmt.setString(idx++, usrif[4]);
					// Counts are summed; an empty selector writes nothing and returns 0.
					cnt += pstmt.executeUpdate();
				}
				
			}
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
		try{
			pstmt = new JPreparedStatement(con, PvocUserQuery.getUpdateQuery());
			int idx = 1;
			
			String del = data.get("del");
			if(del.equals("")) del = "N";
			pstmt.setString(idx++, data.get("g_name"));
			pstmt.setString(idx++, data.get("g_type"));
			pstmt.setString(idx++, data.get("g_desc"));
			pstmt.setString(idx++, del);
			pstmt.setString(idx++, data.get("vc_id"));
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
		try{
			pstmt = new JPreparedStatement(con, PvocUserQuery.getDeleteQuery());
			String vcId[] = data.getArray("vc_id");
			for(int i = 0; i < vcId.length; i++) {
				int idx = 1;
				// Each vc_id is bound after the literal "N", so the query's first placeholder
				// always gets "N".
				pstmt.setString(idx++, "N");
				pstmt.setString(idx++, vcId[i]);
				cnt += pstmt.executeUpdate();
			}		
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(pstmt);
		}			
		return cnt;
	}

	public int delete2(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int cnt = 0;
		try{
			pstmt = new JPreparedStatement(con, PvocUserQuery.getDeleteQuery2());
			// Only one id is read here, and the count is that single execution's result.
			String id = data.get("id");
			int idx = 1;
			pstmt.setString(idx++, id);
			cnt += pstmt.executeUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			DBUtil.close(pstmt);
		}			
		return cnt;
	}	
	
}
