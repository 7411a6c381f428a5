/*
 * Writes survey data through a shared JDBC connection: survey rows, their question mappings,
 * respondent rows, answers, send and answer dates, and deletions by survey number. Most methods
 * create a fresh TrxMgr and pass it a table, a column list, a value list and a Data map. The
 * answer counter and user deletion run hand-written prepared statements instead. insertSurvey
 * creates the survey key and writes it back into the caller's Data, so later calls on that same
 * Data carry the same sur_no. The methods return row counts reported by the underlying insert,
 * update or delete.
 */
package com.welsarel.survey;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.TrxMgr;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.util.StringUtil;
import org.lorberen.util.UniqueKey;

public class SurveyDAO {

	/**
	 * Connection supplied by the caller and used by every method; this class never commits or
	 * closes it, so both belong to the caller.
	 */
	protected Connection con = null;
	
	public SurveyDAO(Connection connection){
		con = connection;
	}

	/**
	 * Inserts the survey with a new key and then its question mapping.
	 */
	public int insertSurvey(Data data)throws Exception{
		// Only the etb_survey insert is counted; rows added by insertSurveyQuestion are not
		// included in the returned value.
		int count = 0;
		TrxMgr mgr = new TrxMgr();
		String table = "etb_survey";
		String colstr = "sur_no	, title	, contents	,templ	"
					  + ", sdate	, edate	, ser_sdate, ser_edate"
					  + ", sel_yn, use_yn";
		String valstr = "sur_no	, title	, contents	,templ	"
					  + ", sdate	, edate	, ser_sdate, ser_edate"
				      + ", sel_yn, use_yn";
		UniqueKey ukey = UniqueKey.getInstance();
		String key = ukey.getKey();
		// The new key goes into the caller's Data before both inserts, because
		// insertSurveyQuestion reads sur_no from that same map; sel_yn always starts at "0".
		data.put("sur_no",key);
		data.put("sel_yn","0");
		count = mgr.insert(con, table,  colstr,  valstr, data);
		
		insertSurveyQuestion(data);
		
		return count;
	}
	
	/**
	 * Adds one etb_sur_quest_mapping row for each entry of que_no, paired with the entry at the
	 * same position of num, so num needs at least as many entries; for que_no {"Q1","Q2"} and num
	 * {"1","2"} it inserts two rows and returns 2.
	 */
	public int insertSurveyQuestion(Data data)throws Exception{
		int count = 0;
		TrxMgr mgr = new TrxMgr();
		String table = "etb_sur_quest_mapping";
		
		String colstr = "sur_no, que_no, qum_num";
		String valstr = "sur_no, que_no, qum_num";
		String[] queNo = data.getArray("que_no");
		String[] num = data.getArray("num");
		
		for(int i =0;i<queNo.length;i++){
			Data objData = new Data();
			objData.put("sur_no",data.get("sur_no"));
			objData.put("que_no",queNo[i]);
			objData.put("qum_num",num[i]);
			
			count += mgr.insert(con, table,  colstr,  valstr, objData);
		}
		
		return count;
	}
	
	/**
	 * Stores answers: type "O" goes to the objective table, others to the subjective table.
	 */
	public int insertAnswer(Data data)throws Exception{
		// Answers are matched to questions by position: question i reads its answer from the key
		// "answer"+i, so the third question uses "answer2", and the respondent is taken from
		// emp_id.
		int count = 0;
		TrxMgr mgr = new TrxMgr();
		String table = "etb_sur_answer_obj";
		String table2 = "etb_sur_answer_sbj";
		String colstr = "sur_no, que_no, user_id, answer_num";
		String valstr = "sur_no, que_no, user_id, answer_num";
		String colstr2 = "sur_no, que_no, user_id, sbj_content";
		String valstr2 = "sur_no, que_no, user_id, sbj_content";
		String[] queNos = data.getArray("que_no");
		String[] queTypes= data.getArray("que_type");
		int length = queNos.length;
		for(int i = 0;i<length;i++){
			Data objData = new Data();
			// Only an exact "O" selects the objective table and its answer_num column; any other
			// value, including a lowercase "o", is stored as subjective text in sbj_content.
			if(queTypes[i].equals("O")){
				objData.put("sur_no",data.get("sur_no"));
				objData.put("que_no",queNos[i]);
				objData.put("user_id",data.get("emp_id"));
				objData.put("answer_num",data.get("answer"+i));
			
				count += mgr.insert(con, table,  colstr,  valstr,objData);
			}else{
				objData.put("sur_no",data.get("sur_no"));
				objData.put("que_no",queNos[i]);
				objData.put("user_id",data.get("emp_id"));
				objData.put("sbj_content",data.get("answer"+i));
				
				count += mgr.insert(con, table2,  colstr2,  valstr2, objData);
			}
		}
					
		return count;
	}
	
	/**
	 * Adds a survey user for every record that has an e-mail address.
	 */
	public int insertSurveyUser(RecordSet rs,Data data)throws Exception{
		// Walks the record set forward once and adds an etb_sur_user row, with its own new sur_id,
		// for each record where rs.valid("emp_email") is true; other records are skipped and not
		// counted.
		int count = 0;
		TrxMgr mgr = new TrxMgr();
		String table = "etb_sur_user";
		
		String colstr = "sur_id, sur_no, user_id, email";
		String valstr = "sur_id, sur_no, user_id, email";
		
		while(rs.next()){
			if(rs.valid("emp_email")){
				UniqueKey ukey = UniqueKey.getInstance();
				Data objData = new Data();
				objData.put("sur_id",ukey.getKey()); 
				objData.put("sur_no",data.get("sur_no"));
				objData.put("user_id",rs.get("emp_id"));
				objData.put("email",rs.get("emp_email"));
				count += mgr.insert(con, table,  colstr,  valstr, objData);
			}
		}
		
		return count;
	}
	
	/**
	 * Adds the checked users ("0" in chk_ids means unchecked) that have an e-mail address.
	 */
	public int insertUser(Data data)throws Exception{
		// The chk_ids string is split on commas and drives the loop; sur_emp_id and emp_email are
		// read at the same positions, so they need at least as many entries. For chk_ids "1,0,1",
		// rows 0 and 2 are inserted when their e-mails are non-empty.
		int count = 0;
		TrxMgr mgr = new TrxMgr();
		String table = "etb_sur_user";
		
		String colstr = "sur_id, sur_no, user_id, email";
		String valstr = "sur_id, sur_no, user_id, email";
		
		System.out.println("data"+data);
		String false_chkId ="0";
		String[] empIds    = data.getArray("sur_emp_id");
		String[] empEmails = data.getArray("emp_email");
		String[] chkIds    = StringUtil.getArray(data.get("chk_ids"),",");
		
		for(int i = 0; i<chkIds.length;i++){
			String email = empEmails[i];
			// A position is skipped when its flag is "0" or its e-mail is null or empty; each
			// inserted row gets a fresh sur_id.
			if(!false_chkId.equals(chkIds[i]) && email !=null && email.length()>0){
				UniqueKey ukey = UniqueKey.getInstance();
				Data objData = new Data();
				if(!false_chkId.equals(chkIds[i])){
					objData.put("sur_id",ukey.getKey()); 
					objData.put("sur_no",data.get("sur_no"));
					objData.put("user_id",empIds[i]);
					objData.put("email",empEmails[i]);
					count += mgr.insert(con, table,  colstr,  valstr, objData);
				}
			}
		}
				
		return count;
	}
	
	/**
	 * Updates the listed columns of the etb_survey row whose sur_no is in data; sel_yn and the
	 * send fields are not in the list, so this update does not set them.
	 */
	public int updateSurvey(Data data)throws Exception{
		int count = 0;
		TrxMgr mgr = new TrxMgr();
		String table = "etb_survey";
		String colstr = "title, contents, templ, sdate, edate, use_yn";
		String keystr = "sur_no";
		String valstr = "title, contents, templ, sdate, edate, use_yn";
		
		count = mgr.update(con, table,  colstr, valstr, keystr ,data);
		return count;
	}
	
	/**
	 * Unlike the other updates, the value list differs from the column list in its third name:
	 * dpt_cds among the columns, dept_codes among the values.
	 */
	public int updateSurveyUserCount(Data data)throws Exception{
		int count = 0;
		TrxMgr mgr = new TrxMgr();
		String table = "etb_survey";
		String colstr = "send_cnt, sel_yn, dpt_cds";
		String keystr = "sur_no";
		String valstr = "send_cnt, sel_yn, dept_codes";
		
		count = mgr.update(con, table,  colstr, valstr, keystr ,data);
		return count;
	}
	
	/**
	 * Marks the survey as sent today.
	 */
	public int updateSurveySend(Data data)throws Exception{
		int count = 0;
		TrxMgr mgr = new TrxMgr();
		String table = "etb_survey";
		String colstr = "send_dt, send_yn";
		String keystr = "sur_no";
		String valstr = "send_dt, send_yn";
		
		// Stamps the caller's Data with today's date as yyyyMMdd and with send_yn "1", so the map
		// still holds these values after the call.
		data.put("send_dt",SurveyUtil.getCurDateByPattern("yyyyMMdd"));
		data.put("send_yn","1");
		
		count = mgr.update(con, table,  colstr, valstr, keystr ,data);
		return count;
	}
	
	/**
	 * Records today as the send date for one survey user.
	 */
	public int updateSurveyUserSend(String sur_no,String usr_id)throws Exception{
		int count = 0;
		TrxMgr mgr = new TrxMgr();
		String table = "etb_sur_user";
		String colstr = "send_dt";
		String keystr = "sur_no, user_id";
		String valstr = "send_dt";
		
		Data data = new Data();
		// Builds its own Data, so both key parts, sur_no and user_id, come from the arguments.
		data.put("send_dt",SurveyUtil.getCurDateByPattern("yyyyMMdd"));
		data.put("user_id",usr_id);
		data.put("sur_no",sur_no);
		
		count = mgr.update(con, table,  colstr, valstr, keystr ,data);
		return count;
	}

	/**
	 * Increments answer_cnt of the survey.
	 */
	public int updateSurveyAnswerCount(Data data) throws Exception{
		JPreparedStatement pstmt = null;
		int count = 0;
		try{
			// nvl turns a null answer_cnt into 0, so the first answer stores 1 instead of leaving
			// the count null.
			String query =new StringBuffer()
								.append("\n	update etb_survey set ")
								.append("\n    answer_cnt = nvl(answer_cnt,0)+1	")
								.append("\n	where  sur_no  = ? ").toString();
			
			pstmt = new JPreparedStatement(con, query);
			int idx = 1;
			pstmt.setString(idx++, data.get("sur_no"));
			count = pstmt.executeUpdate();
			
			return count;
		}finally{
			// If the statement was never created, pstmt is still null and close throws; the empty
			// catch absorbs that, so any earlier exception still reaches the caller.
			try{
				pstmt.close();
			}catch(Exception e){
				
			}
		}
	}

	/**
	 * Records today as the answer date of the user.
	 */
	public 	int updateSurveyAnswerDate(Data data)throws Exception{
		int count = 0;
		TrxMgr mgr = new TrxMgr();
		String table = "etb_sur_user";
		String colstr = "answer_dt";
		String keystr = "sur_no,user_id";
		String valstr = "answer_dt";
		
		data.put("answer_dt", SurveyUtil.getCurDateByPattern("yyyyMMdd"));
		// The etb_sur_user key is sur_no plus user_id, so emp_id is copied into user_id before the
		// update; both puts change the caller's Data.
		data.put("user_id"  , data.get("emp_id"));
		 
		count = mgr.update(con, table,  colstr, valstr, keystr, data);
		return count;
	}

	/**
	 * Each of the five single-table delete methods removes every row with the given sur_no from
	 * its one table; removing a survey with its mappings, answers and users takes a call to each.
	 */
	public int deleteSurvey(Data data)throws Exception{
		int count = 0;
		TrxMgr mgr = new TrxMgr();
		String table = "etb_survey";
		
		String[] cols = new String[1];
		String[] vals = new String[1];
		
		cols[0] = "sur_no = ? ";
		vals[0] = data.get("sur_no");
		
		count = mgr.delete(con,table,cols,vals);
		
		return count;
	}
	
	public int deleteSurveyQuestion(Data data)throws Exception{
		int count = 0;
		TrxMgr mgr = new TrxMgr();
		String table = "etb_sur_quest_mapping";
		
		String[] cols = new String[1];
		String[] vals = new String[1];
		
		cols[0] = "sur_no = ? ";
		vals[0] = data.get("sur_no");
		
		count = mgr.delete(con,table,cols,vals);
		
		return count;
	}
	
	public int deleteSurveyAnswerSbj(Data data)throws Exception{
		int count = 0;
		TrxMgr mgr = new TrxMgr();
		String table = "etb_sur_answer_sbj";
		
		String[] cols = new String[1];
		String[] vals = new String[1];
		
		cols[0] = "sur_no = ? ";
		vals[0] = data.get("sur_no");
		
		count = mgr.delete(con,table,cols,vals);
		
		return count;
	}
	
	public int deleteSurveyAnswerObj(Data data)throws Exception{
		int count = 0;
		TrxMgr mgr = new TrxMgr();
		String table = "etb_sur_answer_obj";
		
		String[] cols = new String[1];
		String[] vals = new String[1];
		
		cols[0] = "sur_no = ? ";
		vals[0] = data.get("sur_no");
		
		count = mgr.delete(con,table,cols,vals);
		
		return count;
	}
	
	public int deleteSurveyUser(Data data)throws Exception{
		int count = 0;
		TrxMgr mgr = new TrxMgr();
		String table = "etb_sur_user";
		
		String[] cols = new String[1];
		String[] vals = new String[1];
		
		cols[0] = "sur_no = ? ";
		vals[0] = data.get("sur_no");
		
		count = mgr.delete(con,table,cols,vals);
		
		return count;
	}
	
	/**
	 * Deletes the checked survey users ("0" in chk_ids means unchecked).
	 */
	public int deleteUser(Data data)throws Exception{
		JPreparedStatement pstmt = null;
		int count = 0;
		try{
			
			// The table name carries the database owner prefix from GlobalResource, whereas the
			// TrxMgr calls pass the bare table name.
			String query = new StringBuffer()
							.append(""+"\n delete from "+GlobalResource.getInstance().getDbOwner()+"etb_sur_user ")
							.append("\n where sur_id = ? ").toString();
			
			String false_chkId ="0";
			String[] surIds    = data.getArray("sur_id");
			String[] chkIds    = StringUtil.getArray(data.get("chk_ids"),",");
			
			// Each checked position deletes the etb_sur_user row whose sur_id sits at the same
			// index of sur_id; for chk_ids "0,1" only surIds[1] is deleted. A new statement is
			// prepared for each row after the previous one is closed.
			for(int i = 0; i<chkIds.length;i++){
				if(!false_chkId.equals(chkIds[i]) && surIds!=null && surIds.length>0){
					if(pstmt != null) pstmt.close();
					pstmt = new JPreparedStatement(con, query);
					
					pstmt.setString(1, surIds[i]);				
					count += pstmt.executeUpdate();
				}
			}
			return count;
		}finally{
			// When no position is checked, pstmt stays null, and the empty catch absorbs the
			// exception thrown by close.
			try{
				pstmt.close();
			}catch(Exception e){
				
			}
		}
	}
	
}
