/*
 * Data access for answer records on a connection owned by the caller. Paged lists, counts and
 * Excel exports are built from a Condition's SQL text and run with that same Condition. The detail
 * lookup binds one id. insert, update and delete run prepared statements, return how many rows
 * changed, close the statement in finally and let failures reach the caller.
 */
package com.welsarel.pvoc.dao;

import com.welsarel.bbs.util.DBUtil;
import com.welsarel.pvoc.query.PvocAnsQuery;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

/**
 * 공통 - 답변 
 */
public class PvocAnsDao {
	private Connection con = null;
	
	public PvocAnsDao(Connection con)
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
		// The Condition is used twice: its SQL text goes into the query with the start and end
		// bounds, then executeQuery receives it again with no separate value array.
		RecordSet rs = null;
		
		rs = new RecordSet(PvocAnsQuery.getSelectQuery(start, end, cond.getSQLString()));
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
		// Returns the RecordSet, not a number, so the caller reads the count from its row. Using
		// the same Condition as getList keeps the total in step with the listed rows.
		RecordSet rs = null;
		
		rs = new RecordSet(PvocAnsQuery.getCountQuery(cond.getSQLString()));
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
		rs = new RecordSet(PvocAnsQuery.getDetailQuery());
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
			pstmt = new JPreparedStatement(con, PvocAnsQuery.getInsertQuery());
			// A blank del is stored as "N". Binding order is name, del flag, user id.
			String del = data.get("del");

			if(del.equals(""))
				del = "N";
			
			int idx = 1;
			pstmt.setString(idx++ , data.get("a_name"));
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
			pstmt = new JPreparedStatement(con, PvocAnsQuery.getUpdateQuery());
			int idx = 1;
			// Same blank-del default as insert, with the record id bound last to pick the row.
			String del = data.get("del");
			if(del.equals(""))
				del = "N";
			
			pstmt.setString(idx++, data.get("a_name"));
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
			pstmt = new JPreparedStatement(con, PvocAnsQuery.getDeleteQuery());
			
			// Runs the statement once per id and sums the counts, e.g. ids {3, 7} that each match
			// one row give 2. If a later execution throws, the earlier ones have already run and
			// are not undone here.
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
		
		// Same Condition handling as getList but with no paging bounds.
		rs = new RecordSet(PvocAnsQuery.getExcelQuery(cond.getSQLString()));
		rs.executeQuery(con, null, cond);
		
		return rs;
	}
		
}
