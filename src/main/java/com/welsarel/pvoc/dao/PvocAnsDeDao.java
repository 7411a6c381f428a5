/*
 * Data access for answer detail records that hang under a parent id. The list, count and Excel
 * queries take that id along with a Condition, and insert links a new row to it through pid. The
 * connection belongs to the caller. insert, update and delete close their statement in finally,
 * and every method lets failures reach the caller.
 */
package com.welsarel.pvoc.dao;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.query.PvocAnsDeQuery;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

public class PvocAnsDeDao {
	private Connection con = null;
	
	public PvocAnsDeDao(Connection con)
	{
		this.con = con;
	}

	/**
	 * 
	 * @getList 리스트
	 * @param start
	 * @param end
	 * @param cond
	 * @return
	 * @throws Exception
	 */
	public RecordSet getList(int start, int end, Condition cond, String id) throws Exception {
		RecordSet rs = null;
		
		// The parent id goes to the query builder with the Condition's SQL text, not into the
		// bound values. start and end set the page, and the Condition is passed again to supply
		// its values.
		rs = new RecordSet(PvocAnsDeQuery.getSelectQuery(start, end, cond.getSQLString(), id));
		rs.executeQuery(con, null, cond);
		
		return rs;
	}
	
	/**
	 * 
	 * @getCount 목록 리스트 카운트 
	 * @param cond
	 * @return
	 * @throws Exception
	 */
	public RecordSet getCount(Condition cond, String id) throws Exception{
		RecordSet rs = null;
		
		// Takes the same Condition and parent id as getList, so the total covers the rows that
		// list pages through.
		rs = new RecordSet(PvocAnsDeQuery.getCountQuery(cond.getSQLString(), id));
		rs.executeQuery(con,null,cond);
		
		return rs;
	}

	
	/**
	 * 
	 * @getDetail 자세히 보기
	 * @param vcId
	 * @return
	 * @throws Exception
	 */
	public RecordSet getDetail(String vcId) throws Exception {
		RecordSet rs = null;		
		rs = new RecordSet(PvocAnsDeQuery.getDetailQuery());
		String[] vals = {vcId};
		rs.executeQuery(con,vals);
	
		return rs;
	}
	
	/**
	 * 
	 * @insert 추가
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int insert(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int cnt = 0;

		try{
			pstmt = new JPreparedStatement(con, PvocAnsDeQuery.getInsertQuery());
			// pid from the input becomes the parent reference. Binding order is name, del flag,
			// parent id, user id, scale, and a blank del becomes "N".
			String id = data.get("pid");
			String del = data.get("del");

			if(del.equals(""))
				del = "N";
			
			int idx = 1;
			pstmt.setString(idx++ , data.get("d_name"));
			pstmt.setString(idx++ , del);
			pstmt.setString(idx++ , id);
			pstmt.setString(idx++ , data.get("user_id"));
			pstmt.setString(idx++ , data.get("scale"));
			cnt = pstmt.executeUpdate();
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			DBUtil.close(pstmt);
		}
		return cnt;
		
	}
	
	/**
	 * 
	 * @update 업데이트
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int update(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int cnt = 0;
		
		try{
			// Binds name, del flag, user id and scale, then the row id last. pid is not bound, so
			// this statement does not take a new parent.
			pstmt = new JPreparedStatement(con, PvocAnsDeQuery.getUpdateQuery());
			int idx = 1;
			String del = data.get("del");
			if(del.equals(""))
				del = "N";
			pstmt.setString(idx++, data.get("d_name"));
			pstmt.setString(idx++, del);
			pstmt.setString(idx++, data.get("user_id"));
			pstmt.setString(idx++, data.get("scale"));
			pstmt.setString(idx++, data.get("id"));
			cnt = pstmt.executeUpdate();
		}catch(Exception e){
			throw e;
		}finally{
			DBUtil.close(pstmt);
		}
		return cnt;
		
	}
	
	/**
	 * 
	 * @delete 삭제
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int delete(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int cnt = 0;
		try
		{
			pstmt = new JPreparedStatement(con, PvocAnsDeQuery.getDeleteQuery());
			
			String[] id = data.getArray("id");
			// One execution per id, with the counts summed, e.g. three ids where one matches no
			// row give 2. Earlier executions stay applied if a later one throws.
			for (int i=0; i<id.length; i++){
				int idx = 1;
				pstmt.setString(idx++, id[i]);
				cnt = cnt + pstmt.executeUpdate();
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			DBUtil.close(pstmt);
		}
		return cnt;
	}
	
	/**
	 * 엑셀 리스트
	 * @param cond
	 * @return
	 * @throws Exception
	 */
	public RecordSet getExcel(Condition cond, String id) throws Exception {
		RecordSet rs = null;
		
		// Same parent id and Condition handling as getList, with no paging bounds.
		rs = new RecordSet(PvocAnsDeQuery.getExcelQuery(cond.getSQLString(), id));
		rs.executeQuery(con, null, cond);
		
		return rs;
	}
		
}
