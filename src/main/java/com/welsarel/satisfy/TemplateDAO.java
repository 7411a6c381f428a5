/*
 * Data-access methods for survey templates and their ordered question lists. They run on a
 * caller-supplied connection, so the template row in etb_sat_template and its rows in
 * etb_sat_quest_mapping change inside one caller transaction. insert and update first write the
 * template row, then rebuild the mapping from the que_no array in the same Data. By that point the
 * Data must already carry templ_no.
 */
package com.welsarel.satisfy;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.TrxMgr;
import org.lorberen.util.UniqueKey;

public class TemplateDAO {
	protected Connection con = null;
	 
	public TemplateDAO(Connection con) {
	    this.con = con;
	}
	 
	/**
	 * 여론조사 템플릿 신규작성 →  etb_sat_template
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int insert(Data data) throws Exception {
	    int count = 0;
	    TrxMgr mgr = new TrxMgr();
	 
	    /* 변수 선언 */
	    String   table    = "etb_sat_template";
	    String   colstr   = "templ_no, templ_name";
	    String   valstr   = "templ_no, templ_name";
	     
	    /* KEY 생성 부분 */
	    UniqueKey ukey = UniqueKey.getInstance();
	    // The generated templ_no is put into data before insertTemplQuestion runs, so the mapping
	    // rows get the same key.
	    String key = ukey.getKey();
	    data.put("templ_no", key);
	 
	    /* Query 수행 */
	    count = mgr.insert(con, table, colstr, valstr, data);
	     
	    // Mapping rows are not included in the returned count.
	    insertTemplQuestion(data);
	     
	    return count;
	}
	 
	/**
	 * 새로운질문 등록 → etb_sat_quest_mapping
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int insertTemplQuestion (Data data) throws Exception {
	    int count = 0;
	    String   table    = "etb_sat_quest_mapping";
	    String   colstr   = "templ_no, que_no, qum_num";
	    String   valstr   = "templ_no, que_no, qum_num";
	 
	    // que_no must be present. Its order becomes qum_num, starting at 1, so the array [q7, q2]
	    // maps q7 to 1 and q2 to 2.
	    String[] queNos =  data.getArray("que_no");
	    TrxMgr mgr = new TrxMgr();
		    
	    /* Query 수행 */
	    for(int i=0; i<queNos.length; i++){
	    	Data objData = new Data();
	    	objData.put("templ_no", data.get("templ_no"));
	    	objData.put("que_no", queNos[i]);
	    	objData.put("qum_num", String.valueOf(i+1));
		
	    	count += mgr.insert(con, table, colstr, valstr, objData);
	    }
	    return count;
	}
	 
	/**
	 * 여론조사 템플릿 수정  etb_sat_template
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int update(Data data) throws Exception {
	    System.out.println("data : "+data);
	    int count = 0;
	    TrxMgr mgr = new TrxMgr();
	 
	    /* 변수 선언 */
	    String   table    = "etb_sat_template";
	    String   colstr   = "templ_name";
	    String   keystr   = "templ_no";
	    String   valstr   = "templ_name";
	     
	    /* Query 수행 */
	    count = mgr.update(con, table, colstr, valstr, keystr, data);
	 
	    // Existing mappings are removed before the new list is inserted; reversing this order
	    // would delete the rows just added.
	    deleteTemplQuestion(data);
	    insertTemplQuestion(data);
	     
	    return count;
	}
	 
	/**
	 * Removes only the template row; its mappings are deleted through deleteTemplQuestion.
	 */
	public int delete(Data data) throws Exception {
	    int count = 0;
	    TrxMgr mgr = new TrxMgr();
	 
	    /* 변수 선언 */
	    String   table = "etb_sat_template";
	    String[] cols  = new String[1];
	    String[] vals  = new String[1];
	 
	    cols[0]  = "templ_no = ? ";
	     
	    vals[0]  = data.get("templ_no");
	     
	    /* Query 수행 */
	    count = mgr.delete(con, table, cols, vals);
	     
	    return count;
	}
	 
	 
	/**
	 * 템플릿 질문 삭제 → etb_sat_quest_mapping
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int deleteTemplQuestion(Data data) throws Exception {
	    int count = 0;
	    TrxMgr mgr = new TrxMgr();
	 
	    /* 변수 선언 */
	    String   table = "etb_sat_quest_mapping";
	    String[] cols  = new String[1];
	    String[] vals  = new String[1];
	 
	    cols[0]  = "templ_no = ? ";
	     
	    vals[0]  = data.get("templ_no");
	     
	    /* Query 수행 */
	    count = mgr.delete(con, table, cols, vals);
	    return count;
	}
}
