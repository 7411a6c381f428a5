/*
 * Reads and writes attachment rows on a connection supplied by the caller; no method here closes
 * it. The list and detail methods return executed RecordSets. insert and delete return how many
 * rows the statement changed, close their statement in finally and rethrow any failure.
 */
package com.welsarel.pvoc.dao;

import com.welsarel.bbs.query.FileQuery;
import com.welsarel.bbs.util.DBUtil;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

public class FileDao {
	private Connection con = null;
	
	public FileDao(Connection con){
		this.con = con;
	}
	
	/**
	 * 
	 * @getList 첨부파일 리스트
	 * @param bbsSeq
	 * @return
	 * @throws Exception
	 */
	public RecordSet getList(String bbsSeq) throws Exception{
		RecordSet rs = null;		
		rs = new RecordSet(FileQuery.getSelectQuery());
		// The post sequence and "Y" are bound in the order FileQuery.getSelectQuery places its
		// placeholders.
		String[] vals = {bbsSeq, "Y"};
		rs.executeQuery(con,vals);
	
		return rs;
	}
	
	/**
	 * 
	 * @getDetail 첨부파일 자세히보기
	 * @param fileSeq
	 * @return
	 * @throws Exception
	 */
	public RecordSet getDetail(String fileSeq) throws Exception {
		RecordSet rs = null;		
		rs = new RecordSet(FileQuery.getDetailQuery());
		String[] vals = {fileSeq};
		rs.executeQuery(con,vals);
	
		return rs;
	}
		
	/**
	 * 
	 * @insert 첨부파일 추가
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int insert(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int cnt = 0;
		try{
			pstmt = new JPreparedStatement(con, FileQuery.getInsertQuery());
			
			// The three file arrays run in parallel: index i of the logical name, physical name
			// and size arrays describes one file, so they must be the same length. Each file
			// becomes its own executed insert on the reused statement.
			int bbsSeq = data.getInt("bbs_seq");
			String userId = data.get("user_id");
			
			String[] logicalNames = data.getArray("logical_file_name");
			String[] physicalNames = data.getArray("physical_file_name");
			String[] fileSizes = data.getArray("file_size");
			// A null logical-name array means no files: no insert runs and 0 is returned.
			if(logicalNames != null){
				int len = logicalNames.length;
				for(int i=0; i<len; i++){
					// idx restarts at 1 for each file so the five parameters are rebound in the
					// same order.
					int idx = 1;
					pstmt.setInt(idx++ , bbsSeq);
					pstmt.setString(idx++ , logicalNames[i]);
					pstmt.setString(idx++ , physicalNames[i]);
					pstmt.setString(idx++, fileSizes[i]);
					pstmt.setString(idx++ , userId);
					cnt += pstmt.executeUpdate();
				}
			}
		}catch(Exception e){
			throw e;
		}finally{
			DBUtil.close(pstmt);
		}
		return cnt;
	}
	
	/**
	 * 
	 * @delete 첨부파일 수정을 위한 기존의 해당 첨부파일 삭제및 업데이트시 첨부파일 삭제처리 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int delete(Data data) throws Exception{
		JPreparedStatement pstmt = null;
		int cnt = 0;
		try{
			pstmt =new JPreparedStatement(con,FileQuery.getDeleteQuery());
			// Binds the user id, the value "N" and the post sequence, in that order. The count
			// returned covers every row the statement changed for that post.
			int idx = 1;
			pstmt.setString(idx++ , data.get("user_id"));
			pstmt.setString(idx++, "N");
			pstmt.setInt(idx++ , data.getInt("bbs_seq"));
			cnt = pstmt.executeUpdate();
		}catch(Exception e){
			throw e;
		}finally{
			DBUtil.close(pstmt);
		}
		return cnt;
	}
	
}
