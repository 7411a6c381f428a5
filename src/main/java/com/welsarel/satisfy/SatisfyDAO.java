/*
 * Data-access methods for satisfaction surveys. Every write uses the connection passed to the
 * constructor, so the caller owns the transaction, the commit and the close. Most methods build a
 * table name, a column list and a list of Data keys, then hand them to TrxMgr, which runs one
 * insert, update or delete and returns the affected row count. Two methods instead run
 * hand-written SQL through JPreparedStatement. Survey rows in etb_satisfy are keyed by sur_no,
 * recipient rows in etb_sat_user by sur_id, and rows in the two answer tables carry both. Each
 * delete method clears one table by sur_no, so the caller chooses the order.
 */
package com.welsarel.satisfy;

import com.welsarel.survey.SurveyUtil;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.TrxMgr;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.util.StringUtil;
import org.lorberen.util.UniqueKey;

public class SatisfyDAO {
	/**
	 * Shared by every method; it is never opened, committed or closed here.
	 */
	protected Connection con = null;
	
	public SatisfyDAO(Connection con) {
	    this.con = con;
	}
	
	/**
     * Satisfy 정보 →  etb_satisfy
     * @param data
     * @return
     * @throws Exception
     */
    public int insertSatisfy(Data data) throws Exception {
        int count = 0;
        TrxMgr mgr = new TrxMgr();

        /* 변수 선언 */
        String   table    = "etb_satisfy";
        String   colstr   = "sur_no	, title	, contents	,templ	, sdate	, edate	, ser_sdate, ser_edate, sel_yn, use_yn";
        // valstr lists the Data keys whose values fill the columns named in colstr; here both
        // lists use the same names.
        String   valstr   = "sur_no	, title	, contents	,templ	, sdate	, edate	, ser_sdate, ser_edate, sel_yn, use_yn";

        /* KEY 생성 부분 */
        UniqueKey ukey = UniqueKey.getInstance();
        // A fresh key replaces any sur_no already in data. Because data is changed in place, the
        // caller can read the new sur_no from it after the call. sel_yn always starts at "0".
        String key = ukey.getKey();
        data.put("sur_no", key);
        data.put("sel_yn", "0");


        /* Query 수행 */
        count = mgr.insert(con, table, colstr, valstr, data);

        return count;
    }
    
    /**
     * Answer 정보
     * @param data
     * @return
     * @throws Exception
     */
    public int insertAnswer(Data data) throws Exception {
        int count = 0;
        TrxMgr mgr = new TrxMgr();

        /* 변수 선언 */
        String   table    = "etb_sat_answer_obj";
        String   table2    = "etb_sat_answer_sbj";
        // Both tables record the answering employee's emp_id under the column user_id.
        String   colstr   = "templ_no, que_no, svc_id ,user_id, answer_num, srm_id,sur_no,sur_id";
        String   valstr   = "templ_no, que_no, svc_id ,user_id, answer_num, srm_id,sur_no,sur_id";
        String   colstr2   = "templ_no, que_no, svc_id ,user_id, sbj_content,srm_id,sur_no,sur_id";
        String   valstr2   = "templ_no, que_no, svc_id ,user_id, sbj_content,srm_id,sur_no,sur_id";

        String[] queNos =  data.getArray("que_no");
        String[] queTypes =  data.getArray("que_type");
        
        // que_no and que_type are parallel arrays, and index i pairs with the form field
        // "answer"+i, so the third question (i=2) reads answer2. que_type must be at least as long
        // as que_no, because the loop bound comes from que_no.
        int len =  queNos.length;
        /* Query 수행 */
        for(int i=0; i<len; i++){
        	Data objData = new Data();
        	// Only the exact type "O" goes to etb_sat_answer_obj as answer_num; every other type
        	// goes to etb_sat_answer_sbj as sbj_content.
        	if(queTypes[i].equals("O")){
        		objData.put("templ_no", data.get("templ_no"));
        		objData.put("que_no", queNos[i]);
        		objData.put("svc_id", data.get("svc_id"));
        		objData.put("user_id", data.get("emp_id"));
        		objData.put("srm_id", data.get("srm_id"));
        		objData.put("sur_no", data.get("sur_no"));
        		objData.put("sur_id", data.get("sur_id"));
        		objData.put("answer_num", data.get("answer"+i));
        		// count sums the rows inserted across both tables.
        		count += mgr.insert(con, table, colstr, valstr, objData);
        	}else{
        		objData.put("templ_no", data.get("templ_no"));
        		objData.put("que_no", queNos[i]);
        		objData.put("svc_id", data.get("svc_id"));
        		objData.put("user_id", data.get("emp_id"));
        		objData.put("srm_id", data.get("srm_id"));
        		objData.put("sur_no", data.get("sur_no"));
        		objData.put("sur_id", data.get("sur_id"));
        		objData.put("sbj_content", data.get("answer"+i));
        		count += mgr.insert(con, table2, colstr2, valstr2, objData);
        	}
        }
        

        return count;
    }
    
    
    /**
     * Satisfy User 정보
     * @param rs, data
     * @return
     * @throws Exception
     */
    public int insertSatisfyUser(RecordSet rs, Data data) throws Exception {
        int count = 0;
        TrxMgr mgr = new TrxMgr();

        /* 변수 선언 */
        String   table    = "etb_sat_user";
        String   colstr   = "sur_id, sur_no, svc_id, user_id, email, srm_id";
        String   valstr   = "sur_id, sur_no, svc_id, user_id, email, srm_id";

        // Advances rs to its end, one recipient per row.
        while(rs.next()) {
        		// Rows without a valid emp_email or srm_svc_id are skipped and add nothing to
        		// count, so the result can be lower than the number of rows in rs.
        		if(rs.valid("emp_email")){
        			if(rs.valid("srm_svc_id")){
                		/* KEY 생성 부분 */
                        UniqueKey ukey = UniqueKey.getInstance();
                        Data objData = new Data();
                		// Each recipient gets its own sur_id, while sur_no ties all of them to the
                		// one survey in data.
                		objData.put("sur_id", ukey.getKey());
                		objData.put("sur_no", data.get("sur_no"));
                		objData.put("svc_id", rs.get("srm_svc_id"));
                		objData.put("user_id", rs.get("srm_req_emp_id"));
                		objData.put("email", rs.get("emp_email"));
                		objData.put("srm_id", rs.get("srm_id"));

                        /* Query 수행 */
                        count += mgr.insert(con, table, colstr, valstr, objData);                               		
                	}        	
                }
        }
        return count;
    }
    
    
    /**
     * 설문정보 변경  etb_satisfy
     * @param data
     * @return
     * @throws Exception
     */
    public int updateSatisfy(Data data) throws Exception {
        int count = 0;
        TrxMgr mgr = new TrxMgr();

        /* 변수 선언 */
        String   table    = "etb_satisfy";
        // data must hold sur_no to select the row; the service dates, sel_yn and send fields are
        // left untouched.
        String   colstr   = "title, contents, templ, sdate, edate, use_yn";
        String   keystr   = "sur_no";
        String   valstr   = "title, contents, templ, sdate, edate, use_yn";

        /* Query 수행 */
        count = mgr.update(con, table, colstr, valstr, keystr, data);
        return count;
    }
    
    
    /**
     * 설문정보 변경  etb_satisfy
     * @param data
     * @return
     * @throws Exception
     */
    public int updateSatisfyServiceDate(Data data) throws Exception {
        int count = 0;
        TrxMgr mgr = new TrxMgr();

        /* 변수 선언 */
        String   table    = "etb_satisfy";
        // Writes only the service period, apart from the fields changed by updateSatisfy.
        String   colstr   = "ser_sdate, ser_edate";
        String   keystr   = "sur_no";
        String   valstr   = "ser_sdate, ser_edate";

        /* Query 수행 */
        count = mgr.update(con, table, colstr, valstr, keystr, data);
        return count;
    }
    
    /**
     * 설문수 변경  etb_satisfy
     * @param data
     * @return
     * @throws Exception
     */
    public int updateSatisfyUserCount(Data data) throws Exception {
        int count = 0;
        TrxMgr mgr = new TrxMgr();

        /* 변수 선언 */
        String   table    = "etb_satisfy";
        // Columns svc_ids and org_ids take their values from the Data keys srm_svc_ids and
        // srm_org_ids, so the two lists pair by position rather than by name.
        String   colstr   = "send_cnt, sel_yn, svc_ids, org_ids";
        String   keystr   = "sur_no";
        String   valstr   = "send_cnt, sel_yn, srm_svc_ids, srm_org_ids";

        /* Query 수행 */
        count = mgr.update(con, table, colstr, valstr, keystr, data);
        return count;
    }
    
    /**
     * 설문전송 변경  etb_satisfy
     * @param data
     * @return
     * @throws Exception
     */
    public int updateSatisfySend(Data data) throws Exception {
        int count = 0;
        TrxMgr mgr = new TrxMgr();

        /* 변수 선언 */
        String   table    = "etb_satisfy";
        String   colstr   = "send_dt, send_yn";
        String   keystr   = "sur_no";
        String   valstr   = "send_dt, send_yn";

        // Today's date as yyyyMMdd and send_yn "1" are written into the caller's data before the
        // update.
        data.put("send_dt",SurveyUtil.getCurDateByPattern("yyyyMMdd"));
        data.put("send_yn","1");
        
        /* Query 수행 */
        count = mgr.update(con, table, colstr, valstr, keystr, data);
        return count;
    }
    
    /**
     * 미설문자 설문발송 변경  etb_sat_user
     * @param sur_no
     * @param usr_id
     * @return
     * @throws Exception
     */
    public int updateSatisfyUserSend(String sur_no, String usr_id) throws Exception {
        int count = 0;
        TrxMgr mgr = new TrxMgr();

        /* 변수 선언 */
        String   table    = "etb_sat_user";
        String   colstr   = "send_dt";
        // The two-column key limits the update to one recipient of one survey; the Data is built
        // here from the two arguments.
        String   keystr   = "sur_no, user_id";
        String   valstr   = "send_dt";
        
        //  PK Value List 생성
        Data data = new Data();
        data.put("send_dt",SurveyUtil.getCurDateByPattern("yyyyMMdd"));
        data.put("user_id", usr_id);
        data.put("sur_no", sur_no);
        
        /* Query 수행 */
        count = mgr.update(con, table, colstr, valstr, keystr, data);
        return count;
    }  
    
    /**
     * 설문응답자 수 변경  etb_satisfy
     * @param data
     * @return
     * @throws Exception
     */
    public int updateSatisfyAnswerCount(Data data) throws Exception {
    	JPreparedStatement pstmt = null;
    	int    count   = 0;
    	
        try {
        	// The increment happens inside the UPDATE, so each call adds one on the database side.
        	// nvl makes a null count start from 0, giving 1 after the first answer.
        	String query = "\n\tupdate "+GlobalResource.getInstance().getDbOwner()+"etb_satisfy set " 
        	               +"\n    answer_cnt = nvl(answer_cnt,0)+1\t"    	    
        	               +"\n\twhere  sur_no  = ? "
  	                         ;               
        	
        	 pstmt = new JPreparedStatement(con, query);
        	        	 
        	int idx = 1;
        	            
        	pstmt.setString(idx++, data.get("sur_no"));
        	        	
        	// Returns 0 when no survey row has this sur_no.
        	count = pstmt.executeUpdate();
        }
        finally {
            // A failure while closing is ignored, so it cannot replace the update's result or its
            // exception.
            try {
            	 pstmt.close();
            }
            catch (Exception e) {
            }
        }
        return count;
    } 
    
    
    /**
     * 설문일자 변경  etb_sat_user
     * @param data
     * @return
     * @throws Exception
     */
    public int updateSatisfyAnswerDate(Data data) throws Exception {
        int count = 0;
        TrxMgr mgr = new TrxMgr();

        /* 변수 선언 */
        String   table    = "etb_sat_user";
        String   colstr   = "answer_dt";
        // Keyed by sur_id, so only the one recipient row gets today's date as answer_dt.
        String   keystr   = "sur_id";
        String   valstr   = "answer_dt";
        
        data.put("answer_dt",SurveyUtil.getCurDateByPattern("yyyyMMdd"));
        data.put("user_id", data.get("emp_id"));
        data.put("svc_id", data.get("svc_id"));
        
        /* Query 수행 */
        count = mgr.update(con, table, colstr, valstr, keystr, data);
        return count;
    } 
    

    /**
     * Removes only the survey row; the answer and recipient rows that share its sur_no are removed
     * by the three methods below.
     */
    public int deleteSatisfy(Data data) throws Exception {
        int count = 0;
        TrxMgr mgr = new TrxMgr();

        /* 변수 선언 */
        String   table = "etb_satisfy";
        String[] cols  = new String[1];
        String[] vals  = new String[1];

        // cols holds a condition with a placeholder, and vals supplies its value by position.
        cols[0]  = "sur_no = ? ";

        vals[0]  = data.get("sur_no");

        /* Query 수행 */
        count = mgr.delete(con, table, cols, vals);

        return count;
    }
    
    /**
     * Deletes every etb_sat_answer_sbj row of the survey named by sur_no.
     */
    public int deleteSatisfyAnswerSbj(Data data) throws Exception {
        int count = 0;
        TrxMgr mgr = new TrxMgr();

        /* 변수 선언 */
        String   table = "etb_sat_answer_sbj";
        String[] cols  = new String[1];
        String[] vals  = new String[1];

        cols[0]  = "sur_no = ? ";

        vals[0]  = data.get("sur_no");

        /* Query 수행 */
        count = mgr.delete(con, table, cols, vals);

        return count;
    } 
    
    /**
     * Deletes every etb_sat_answer_obj row of the survey named by sur_no.
     */
    public int deleteSatisfyAnswerObj(Data data) throws Exception {
        int count = 0;
        TrxMgr mgr = new TrxMgr();

        /* 변수 선언 */
        String   table = "etb_sat_answer_obj";
        String[] cols  = new String[1];
        String[] vals  = new String[1];

        cols[0]  = "sur_no = ? ";

        vals[0]  = data.get("sur_no");

        /* Query 수행 */
        count = mgr.delete(con, table, cols, vals);

        return count;
    }
    
    /**
     * Deletes every recipient row of the survey named by sur_no.
     */
    public int deleteSatisfyUser(Data data) throws Exception {
        int count = 0;
        TrxMgr mgr = new TrxMgr();

        /* 변수 선언 */
        String   table = "etb_sat_user";
        String[] cols  = new String[1];
        String[] vals  = new String[1];

        cols[0]  = "sur_no = ? ";

        vals[0]  = data.get("sur_no");

        /* Query 수행 */
        count = mgr.delete(con, table, cols, vals);

        return count;
    }
    /**
     * 미설문자 수동 삭제
     * @param data
     * @return
     * @throws Exception
     */
    public int deleteUser(Data data) throws Exception {
    	JPreparedStatement pstmt = null;
    	int    count   = 0;
    	
        try {
        	String query = "\n delete from "+GlobalResource.getInstance().getDbOwner()+"etb_sat_user "
   	                     +"\n where sur_id = ? "
   	                         ;               

        // chk_ids is a comma-separated list parallel to the sur_id array. An entry of "0" keeps
        // the recipient at the same index, and any other entry deletes it; for example, "1,0,1"
        // deletes sur_id[0] and sur_id[2].
        String false_chkId = "0";
        String[] surIds = data.getArray("sur_id");
        String checkIds      = data.get("chk_ids");
        String[] chkIds = StringUtil.getArray(checkIds, ",");
        
        for (int i = 0; i < chkIds.length; i++) {
        	
        	if (!false_chkId.equals(chkIds[i])) {
        		if (surIds != null && surIds.length > 0) {
                    // A new statement is prepared for each deleted row, so the previous statement
                    // is closed first; the last one is closed in finally.
                    if (pstmt != null) {
                        pstmt.close();
                    }
                    pstmt = new JPreparedStatement(con, query);
                    pstmt.setString(1, surIds[i]);
                    // count sums the rows deleted across all checked entries.
                    count += pstmt.executeUpdate();
        		}      

        	}
        }
        }
        finally {
            try {
            	 pstmt.close();
            }
            catch (Exception e) {
            }
        }
        return count;
    }
}
