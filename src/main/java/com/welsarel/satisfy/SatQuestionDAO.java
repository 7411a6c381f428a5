/*
 * Writes survey questions to etb_sat_quest and their answer options to etb_sat_quest_obj, using a
 * connection the caller supplies so the caller decides commit or rollback. insert generates a new
 * que_no with UniqueKey and stores it back into the request data, which lets insertObj link
 * options to it. Options are written only for question type "O". update and delete both remove the
 * question's options first, and update then rebuilds them from the numbered option fields.
 */
package com.welsarel.satisfy;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.TrxMgr;
import org.lorberen.util.UniqueKey;

public class SatQuestionDAO {
  
  // 리소스 관리
  protected Connection con = null;
  public SatQuestionDAO(Connection con) {
    this.con = con;
  }
  

  public int insert(Data data) throws Exception {   
    int count = 0;
    TrxMgr mgr = new TrxMgr();
    
    String    table = "etb_sat_quest";
    String  colstr = "que_no, com_pcd, que_title, que_type, que_cols, met_use, use_yn";
    String  valstr = "que_no, com_pcd, que_title, que_type, que_cols, met_use, use_yn";

    UniqueKey ukey = UniqueKey.getInstance();
    String    key = ukey.getKey();
    // Must happen before insertObj, which reads que_no from the same Data to link each option.
    data.put("que_no",key);
    count = mgr.insert(con, table, colstr, valstr, data);

    if (data.get("que_type").equals("O")) {
      // The option count is discarded, so the returned count covers only the question row.
      insertObj(data);
    }
    
    return count;
  }
  
  
  /**
   * Scans the fixed slots qob_title1 to qob_title5 and skips blank ones. qob_num is count+1, so
   * numbering stays gapless provided each insert returns 1; for example, filled slots 1, 3 and 4
   * get qob_num 1, 2 and 3.
   */
  public int insertObj(Data data) throws Exception { 
    
    int count = 0;
    
    String    table = "etb_sat_quest_obj";
    String  colstr = "qob_num, que_no, qob_title";
    String  valstr = "qob_num, que_no, qob_title";
    
    String   queNo = data.get("que_no");
    
    TrxMgr mgr = new TrxMgr();
    for (int i=1; i<=5; i++) 
    {  
      if ( !data.get("qob_title" + i).equals("") ) {
        Data objData = new Data();
        objData.put("qob_num", String.valueOf(count+1));
        objData.put("que_no",queNo);
        objData.put("qob_title",data.get("qob_title" + i));
        count += mgr.insert(con, table, colstr, valstr, objData);
      }
    }
    return count;
  }
    
  
  public int update(Data data) throws Exception {    
    
    // Clearing the options first lets the block below write a fresh set. It also leaves no options
    // behind when the type is changed away from "O".
    this.deleteObj(data);
    int count = 0;
    TrxMgr mgr = new TrxMgr();
    
    String    table = "etb_sat_quest";
    String  colstr = "com_pcd, que_title, que_type, que_cols, met_use, use_yn";
    String  keystr = "que_no";
    String  valstr = "com_pcd, que_title, que_type, que_cols, met_use, use_yn";

    // que_no in data is the key column that selects the row to update; the other listed columns
    // are overwritten.
    count = mgr.update(con, table, colstr, valstr, keystr, data);

    if (data.get("que_type").equals("O")) {
      insertObj(data);
    }
    
    return count;
  }
  
  
  public int delete(Data data) throws Exception {    
    
    // Options go first, so no option rows remain pointing at a removed question.
    this.deleteObj(data);
    int count = 0;
    TrxMgr mgr = new TrxMgr();
    
    String       table = "etb_sat_quest";
    String[]   condstr = new String[1];
    String[]    values = new String[1];
    condstr[0] = "que_no = ? ";
    values[0]  = data.get("que_no");

    count = mgr.delete(con, table, condstr, values);
    
    return count;
  }
  
  
  /**
   * Removes every option of the given que_no and returns how many were deleted; zero is normal for
   * non-"O" questions.
   */
  public int deleteObj(Data data) throws Exception {    
    int count = 0;
    TrxMgr mgr = new TrxMgr();
    
    String       table = "etb_sat_quest_obj";
    String[]   condstr = new String[1];
    String[]    values = new String[1];
    condstr[0] = "que_no = ? ";
    values[0]  = data.get("que_no");

    count = mgr.delete(con, table, condstr, values);
    
    return count;
  }
}
