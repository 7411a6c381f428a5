/*
 * Replaces the survey-template mappings of business services in table ecf_bizsvc_sat. It uses a
 * Connection supplied by the caller, so every delete and insert here runs in the caller's
 * transaction. insert first calls delete to clear the existing rows for each submitted service id.
 * It then adds one row per index across the parallel request arrays, all stamped with the same
 * time and employee id.
 */
package com.welsarel.satisfy;

import com.welsarel.survey.SurveyUtil;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.TrxMgr;

public class BizServiceDAO {
  
  // 리소스 관리
  protected Connection con = null;
  /**
   * Keeps the caller's connection; the caller owns commit, rollback and close.
   */
  public BizServiceDAO(Connection con) {
    this.con = con;
  }
  

  // 서비스 관리
  public int insert(Data data) throws Exception {
    
    // 기존 매핑 데이터를 삭제한다.
    this.delete(data);
    
    // The colCd and tmplCd arrays are indexed by svcId's positions, so each must be at least as
    // long as svcId or the loop throws.
    int count = 0;
    TrxMgr mgr = new TrxMgr();
    
    String    table = "ecf_bizsvc_sat";
    String  colstr = "bss_svc_id, bss_col_cd, bss_tmpl_cd, bss_reg_dttm, bss_reg_emp_id, bss_used";
    String  valstr = "bss_svc_id, bss_col_cd, bss_tmpl_cd, bss_reg_dttm, bss_reg_emp_id, bss_used";
    
    String[] svcId  = data.getArray("bss_svc_id");
    String[] colCd  = data.getArray("bss_col_cd");
    String[] tmplCd = data.getArray("bss_tmpl_cd");
    
    // Read once before the loop, so every row of one call gets the same registration time.
    String curDate  = SurveyUtil.getCurDateByPattern("yyyyMMddHHmmss");
    String empId    = data.get("emp_id");
    for (int i=0; i<svcId.length; i++) 
    {  
      Data objData = new Data();
      objData.put("bss_svc_id", svcId[i]);
      objData.put("bss_col_cd", colCd[i]);
      objData.put("bss_tmpl_cd",tmplCd[i]);
      objData.put("bss_reg_dttm",curDate);
      objData.put("bss_reg_emp_id",empId);
      // New rows are always active, which is the only state getList in BizServiceHome joins on.
      objData.put("bss_used", "1");
      count += mgr.insert(con, table, colstr, valstr, objData);
    }

    return count;
  }
  
  
  /**
   * Deletes every row of each listed service id and returns the sum of rows removed; a repeated id
   * simply removes nothing the second time.
   */
  public int delete(Data data) throws Exception {
    int count = 0;
    TrxMgr mgr = new TrxMgr();
    
    String       table = "ecf_bizsvc_sat";
    String[]   condstr = new String[1];
    String[]    values = new String[1];
    condstr[0] = "bss_svc_id = ? ";

    String[] svcId  = data.getArray("bss_svc_id");
    for (int i=0; i<svcId.length; i++) 
    {
      values[0] = svcId[i];
      count += mgr.delete(con, table, condstr, values);
    }
    
    return count;
  }
  
  
}
