/*
 * Data access for category records on a connection the caller owns and closes. Paged lists, counts
 * and Excel exports are built from a Condition's SQL text and run with that Condition. getDetail
 * binds a single id. insert, update and delete run prepared statements, return changed-row counts,
 * close the statement in finally and let any failure reach the caller.
 */
package com.welsarel.pvoc.dao;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.query.PvocCateQuery;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

/**
 * 공통 - 카테고리
 */
public class PvocCateDao {
	private Connection con = null;
	
	public PvocCateDao(Connection con)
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
	public RecordSet getList(int start, int end, Condition cond) throws Exception {
		RecordSet rs = null;
		
		// The Condition's SQL text is put into the paged query with start and end, and the same
		// Condition is handed to executeQuery with no other value array.
		rs = new RecordSet(PvocCateQuery.getSelectQuery(start, end, cond.getSQLString()));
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
	public RecordSet getCount(Condition cond) throws Exception{
		RecordSet rs = null;
		
		// The count arrives as a RecordSet row. Using the same Condition as getList keeps the
		// total in step with the list.
		rs = new RecordSet(PvocCateQuery.getCountQuery(cond.getSQLString()));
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
		rs = new RecordSet(PvocCateQuery.getDetailQuery());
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
			pstmt = new JPreparedStatement(con, PvocCateQuery.getInsertQuery());
			// A blank del is stored as "N".
			String del = data.get("del");

			if(del.equals(""))
				del = "N";
			
			// Binding order is name, description, del flag, user id, matching
			// PvocCateQuery.getInsertQuery.
			int idx = 1;
			pstmt.setString(idx++ , data.get("c_name"));
			pstmt.setString(idx++ , data.get("c_desc"));
			pstmt.setString(idx++ , del);
			pstmt.setString(idx++ , data.get("user_id"));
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
			pstmt = new JPreparedStatement(con, PvocCateQuery.getUpdateQuery());
			int idx = 1;
			String del = data.get("del");
			// Same blank-del default as insert. The category id is bound last, after name,
			// description, flag and user id, to pick the row.
			if(del.equals(""))
				del = "N";
			
			pstmt.setString(idx++, data.get("c_name"));
			pstmt.setString(idx++, data.get("c_desc"));
			pstmt.setString(idx++, del);
			pstmt.setString(idx++, data.get("user_id"));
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
			pstmt = new JPreparedStatement(con, PvocCateQuery.getDeleteQuery());
			
			// Runs one execution per id and sums the counts, e.g. ids {1, 2, 5} that each match a
			// row give 3. Executions that ran before a failure are not undone here.
			String[] id = data.getArray("id");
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
	public RecordSet getExcel(Condition cond) throws Exception {
		RecordSet rs = null;
		
		// Same Condition handling as getList but unpaged, for the Excel export.
		rs = new RecordSet(PvocCateQuery.getExcelQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);
		
		return rs;
	}
		
}
