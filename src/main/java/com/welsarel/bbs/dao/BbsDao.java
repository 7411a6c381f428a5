package com.welsarel.bbs.dao;

import com.welsarel.bbs.query.BbsQuery;
import com.welsarel.bbs.util.BbsUtil;
import com.welsarel.bbs.util.DBUtil;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;

/**
 * 게시물 테이블 Database 연산
 * 
 *
 */
public class BbsDao 
{
	private Connection con = null;

	/**
	 * @param con
	 */
	public BbsDao(Connection con) 
	{
		this.con = con;
	}

	/**
	 * 게시물 전문 입력검색 목록 가져오기
	 * @param start
	 * @param end
	 * @param cond
	 * @return
	 * @throws Exception
	 */
	public RecordSet getFullSearchList(int start, int end, Condition cond) throws Exception
	{
		RecordSet rs = null;
		try 
		{
			rs = new RecordSet(BbsQuery.getSelectFullSearchQuery(start, end, cond.getSQLString()));
			rs.executeQuery(con, new String[] { "Y" }, cond);
		}
		catch (Exception e) 
		{
			throw e;
		}
		
		return rs;
	}
	
	/**
	 * 게시물 목록 가져오기
	 * @param data
	 * @param start
	 * @param end
	 * @param cond
	 * @return
	 * @throws Exception
	 */
	public RecordSet getList(Data data, int start, int end, Condition cond) throws Exception
	{
		RecordSet rs = null;
		try 
		{
			rs = new RecordSet(BbsQuery.getSelectQuery(start, end, cond.getSQLString()));
			rs.executeQuery(con, new String[] { data.get("info_seq"), data.get("info_seq"), "Y" }, cond);
		}
		catch (Exception e) 
		{
			throw e;
		}
		return rs;
	}
	
	/**
	 * 설정 상단부 노출 게시물 목록 가져오기
	 * @param topCnt
	 * @param infoSeq
	 * @param cond
	 * @return
	 * @throws Exception
	 */
	public RecordSet getTopList(int topCnt, String infoSeq, Condition cond) throws Exception
	{
		RecordSet rs = null;
		try 
		{
			rs = new RecordSet(BbsQuery.getSelectTopQuery(topCnt, cond.getSQLString()));
			rs.executeQuery(con, new String[] { infoSeq,  "Y" }, cond);
		}
		catch (Exception e) 
		{
			throw e;
		}
		return rs;
	}
	
	/**
	 * 설정 상단부 노출 게시물 목록 가져오기 - 정렬 조건 지정
	 * @param topCnt
	 * @param infoSeq
	 * @param cond
	 * @param postUp - 정렬 조건
	 * @return
	 * @throws Exception
	 */
	public RecordSet getTopList(int topCnt, String infoSeq, Condition cond, String postUp) throws Exception
	{
		RecordSet rs = null;
		try 
		{
			rs = new RecordSet(BbsQuery.getSelectTopQuery(topCnt, cond.getSQLString(), postUp));
			rs.executeQuery(con, new String[] { infoSeq,  "Y" }, cond);
		}
		catch (Exception e) 
		{
			throw e;
		}
		return rs;
	}
	
	/**
	 * 팝업 공지사항 목록 가져오기
	 * @param cond
	 * @return
	 * @throws Exception
	 */
	public RecordSet getNoticePopList(Condition cond) throws Exception
	{
		RecordSet rs = null;
		try 
		{
			rs = new RecordSet(BbsQuery.getSelectNoticePopQuery(cond.getSQLString()));
			rs.executeQuery(con, new String[] { "notice", "Y" ,"Y", "Y" }, cond);
		}
		catch (Exception e) 
		{
			throw e;
		}
		return rs;
	}
	
	/**
	 * 게시물 전문 검색 Row수
	 * @param cond
	 * @return
	 * @throws Exception
	 */
	public RecordSet getFullSearchCount(Condition cond) throws Exception
	{
		RecordSet rs = null;

		try 
		{	
			rs = new RecordSet(BbsQuery.getFullSearchCountQuery(cond.getSQLString()));
			rs.executeQuery(con, new String[] { "Y" }, cond);
		}
		catch (Exception e) 
		{
			throw e;
		}

		return rs;
	}
	/**
	 * 게시물 Row수
	 * @param data
	 * @param cond
	 * @return
	 * @throws Exception
	 */
	public RecordSet getCount(Data data, Condition cond) throws Exception
	{
		RecordSet rs = null;
		try 
		{	
			rs = new RecordSet(BbsQuery.getCountQuery(cond.getSQLString()));
			rs.executeQuery(con, new String[] { data.get("info_seq"), data.get("info_seq"), "Y" }, cond);														
		}
		catch (Exception e) 
		{
			throw e;
		}
		return rs;
	}
	
	/**
	 * 시퀀스 번호 구하기
	 * @return
	 */
	public RecordSet getIdentity() throws Exception
	{		
		RecordSet rs = null;
		try 
		{
			rs = new RecordSet(BbsQuery.getIdentityQuery());
			rs.executeQuery(con);
		}
		catch (Exception e) 
		{
			throw e;
		}
		return rs;
	}
	
	/**
	 * 게시물 상세 정보
	 * @param info_seq
	 * @param bbs_seq
	 * @return
	 * @throws Exception
	 */
	public RecordSet getDetail(String info_seq, String bbs_seq) throws Exception
	{
		RecordSet rs = null;
		try 
		{
			rs = new RecordSet(BbsQuery.getDetailQuery());
			rs.executeQuery(con, new String[] { info_seq, bbs_seq });
		}
		catch (Exception e) 
		{
			throw e;
		}
		return rs;
	}

	/**
	 * 신규 게시물 쓰레드 아이디 구하기
	 * @param info_seq
	 * @return
	 * @throws Exception
	 */
	public long getThreadId(String info_seq) throws Exception
	{	    
		long retVal = 1000L;
		
		RecordSet rs = new RecordSet(BbsQuery.getThreadIdQuery());		
		rs.executeQuery(con, new String[] { info_seq });
		if (rs.next()) 
		{
			// 1000 단위로 내림한 뒤 다음 1000 단위로 올린다
			retVal = (rs.getLong("threadid") / 1000L) * 1000L + 1000L;
		}

		return retVal;

	}
	
	/**
	 * 게시물 추가
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int insert(Data data) throws Exception
	{
		int cnt = 0;
		JPreparedStatement pstmt = null;
		try 
		{
			pstmt = new JPreparedStatement(con, BbsQuery.getInsertQuery());
			
			String s_sdate = data.get("sdate");
			String s_edate = data.get("edate");
			
			s_sdate  = BbsUtil.patternReplace("\\D", "", s_sdate);		
			s_edate  = BbsUtil.patternReplace("\\D", "", s_edate);
			
			int idx = 1;
			pstmt.setLong(idx++, data.getLong("threadid"));
			pstmt.setInt(idx++, data.getInt("depth"));
			pstmt.setInt(idx++, data.getInt("info_seq"));
			pstmt.setString(idx++, s_sdate);
			pstmt.setString(idx++, s_edate);
			pstmt.setString(idx++, data.get("code_id"));
			pstmt.setString(idx++, data.get("code_id2"));
			
			pstmt.setString(idx++, data.get("writer"));
			pstmt.setString(idx++, data.get("title"));
			pstmt.setString(idx++, data.get("content"));
			
			pstmt.setInt(idx++, data.getInt("file_cnt"));
						
			pstmt.setString(idx++, data.get("use_popup"));
			pstmt.setString(idx++, data.get("ip"));
			pstmt.setString(idx++, data.get("user_id"));
			
			pstmt.setString(idx++, data.get("mtn_id"));
			pstmt.setString(idx++, data.get("org_id"));
			
			cnt = pstmt.executeUpdate();
		}
		catch (Exception e) 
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
	 * 게시물 수정
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int update(Data data) throws Exception
	{
		int cnt = 0;
		JPreparedStatement pstmt = null;
		try 
		{
			pstmt = new JPreparedStatement(con, BbsQuery.getUpdateQuery());

			String s_sdate = data.get("sdate");
			String s_edate = data.get("edate");
			
			s_sdate  = BbsUtil.patternReplace("\\D", "", s_sdate);		
			s_edate  = BbsUtil.patternReplace("\\D", "", s_edate);
			
			int idx = 1;
			pstmt.setString(idx++, s_sdate);
			pstmt.setString(idx++, s_edate);
			pstmt.setString(idx++, data.get("code_id"));
			pstmt.setString(idx++, data.get("code_id2"));
			pstmt.setString(idx++, data.get("title"));
			pstmt.setString(idx++, data.get("content"));
			pstmt.setInt(idx++, data.getInt("file_cnt"));					
			pstmt.setString(idx++, data.get("use_popup"));
			pstmt.setString(idx++, data.get("ip"));
			pstmt.setString(idx++, data.get("user_id"));	
			
			pstmt.setString(idx++, data.get("mtn_id"));
			pstmt.setString(idx++, data.get("org_id"));
			
			pstmt.setString(idx++, data.get("bbs_seq"));
			
			cnt = pstmt.executeUpdate();
		}
		catch (Exception e) 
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
	 * 쓰레드 아이디 구한후 수정
	 * @param info_seq
	 * @param bbs_seq
	 * @return
	 * @throws Exception
	 */
	public int updateThreadId(String info_seq, long bbs_seq) throws Exception
	{
		int cnt = 0;
		StringBuffer query = new StringBuffer();
		JPreparedStatement pstmt = null;
 		try 
		{
			
			pstmt = new JPreparedStatement(con, BbsQuery.getUpdateThreadIdQuery());
			int idx = 1;
			pstmt.setString(idx++, info_seq);
			pstmt.setLong(idx++, bbs_seq);
			pstmt.setLong(idx++, bbs_seq);
			cnt = pstmt.executeUpdate();
		}
		catch (Exception e) 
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
	 * 게시물 조회수 증가
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int updateHitCount(Data data) throws Exception
	{
		int cnt = 0;
		JPreparedStatement pstmt = null;
		try 
		{
			pstmt = new JPreparedStatement(con, BbsQuery.getUpdateHitCountQuery());
			int idx = 1;
			pstmt.setString(idx++, data.get("bbs_seq"));
			pstmt.setString(idx++, data.get("user_id"));
			
			cnt = pstmt.executeUpdate();
		}
		catch (Exception e) 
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
	 * 파일 다운로드 수
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int updateDownCount(Data data) throws Exception
	{
		int cnt = 0;
		JPreparedStatement pstmt = null;
		try 
		{
			pstmt = new JPreparedStatement(con, BbsQuery.getUpdateDownCountQuery());
			int idx = 1;
			pstmt.setString(idx++, data.get("file_seq"));
			pstmt.setString(idx++, data.get("emp_id"));
			
			cnt = pstmt.executeUpdate();
		}
		catch (Exception e) 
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
	 * 게시물의 파일 다운로드 수 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int updateDownTotalCount(Data data) throws Exception
	{
		int cnt = 0;
		JPreparedStatement pstmt = null;
		try 
		{
			pstmt = new JPreparedStatement(con, BbsQuery.getUpdateDownTotalCountQuery());
			int idx = 1;
			pstmt.setString(idx++, data.get("bbs_id"));
			pstmt.setString(idx++, data.get("emp_id"));
			
			cnt = pstmt.executeUpdate();
		}
		catch (Exception e) 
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
	 * 게시물 삭제
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int delete(Data data) throws Exception
	{
		int cnt = 0;
		JPreparedStatement pstmt = null;
		try 
		{
			pstmt = new JPreparedStatement(con, BbsQuery.getDeleteQuery());
			String user_id = data.get("user_id"); 
			String[] bbs_seq = data.getArray("bbs_seq");
			for(int i = 0; i < bbs_seq.length; i++)
			{
				int idx = 1;
				pstmt.setString(idx++, user_id);
				pstmt.setString(idx++, "N");
				pstmt.setString(idx++, bbs_seq[i]);
				
				cnt += pstmt.executeUpdate();
			}
		}
		catch (Exception e) 
		{
			throw e;
		}
		finally
		{
			DBUtil.close(pstmt);
		}
		return cnt;
	}

	
	
}
