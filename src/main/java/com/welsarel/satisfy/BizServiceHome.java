/*
 * Entry points for viewing and saving which survey template each business service uses. getList
 * outer-joins the active services of groups under a parent group with their active mapping rows,
 * so services without a mapping still appear with empty mapping columns, and pages the result.
 * getBizServiceGroupList and getTemplateList return id and name pairs as two parallel rows of a
 * String array. insert wraps BizServiceDAO.insert in one TrxContext: it commits on success, rolls
 * back on any exception and closes in every case.
 */
package com.welsarel.satisfy;

import com.welsarel.efc.GlobalConfig;

import java.sql.SQLException;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.TrxContext;
import org.lorberen.rdb.TrxResult;
import org.lorberen.slim.config.GlobalResource;

public class BizServiceHome {

  public  Result getList(Data data) {
    
    // Falls back to page 1 of 10 rows whenever data.valid reports the parameter as unusable.
    int curpage  = (data.valid("curpage")) ? data.getInt("curpage") : 1;
    int pagesize = (data.valid("pagesize")) ? data.getInt("pagesize") : 10;

    Result result = null;
    // The inner query pairs groups and services whose service is used ('1') and whose group's
    // bsg_pid equals the bound value. The Oracle (+) on bss_svc_id keeps unmapped services. Each
    // table name is prefixed with the configured DB owner.
    String sql = new StringBuffer()
                       .append("\n select ")
                       .append("\n      t1.* ")
                       .append("\n     ,t2.bss_svc_id \t")
                       .append("\n     ,t2.bss_col_cd \t")
                       .append("\n     ,t2.bss_tmpl_cd ")
                       .append("\n from ( ")
                       .append("\n     select  \t\t\t")
                       .append("\n          t1.bsg_id \t\t")
                       .append("\n         ,t1.bsg_name \t")
                       .append("\n         ,t2.bsc_id \t\t")
                       .append("\n         ,t2.bsc_name \t")
                       .append("\n     from ").append(GlobalResource.getInstance().getDbOwner()).append("ecf_bizsvcgroup t1, ")
                                              .append(GlobalResource.getInstance().getDbOwner()).append("ecf_bizservice t2 \t")
                       .append("\n     where t1.bsg_id   = t2.bsc_bsg_id \t\t\t")
                       .append("\n       and t1.bsg_pid  = ? \t")
                       .append("\n       and t2.bsc_used = '1' ")
                       .append("\n     ) t1, (select * from  ")
                       .append(GlobalResource.getInstance().getDbOwner()).append("ecf_bizsvc_sat where bss_used='1' ) t2 ")
                       .append("\n where t1.bsc_id = t2.bss_svc_id(+) ")
                       .append("\n order by bsg_id, bsc_id ")
                       .toString();

    String[] vals = new String[1];
    // The only bind parameter, filling the bsg_pid placeholder.
    vals[0] = data.get("biz_groupcd");
    
    DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
    result = db.query(sql, vals, curpage, pagesize);
    return result;      
  }
  
  
  public String[][] getBizServiceGroupList(Data data) {
    
    Result result = null;

    String sql = new StringBuffer()
           .append("\n select ")
           .append("\n      bsg_id   ")
           .append("\n     ,bsg_name ")
           .append("\n from ").append(GlobalResource.getInstance().getDbOwner()).append("ecf_bizsvcgroup ")
           .append("\n where bsg_level = '1' ")
           .append("\n order by bsg_id ")
           .toString();

    DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
    result = db.query(sql, null);
    // A failed query is turned into an empty RecordSet, so callers get a 2-by-0 array instead of
    // an error.
    RecordSet rs   = (result.isError) ? new RecordSet() : result.getRecordSet();
    // Row 0 holds ids and row 1 names, with one column per record. For example, with three groups
    // the third group's name is rtnVal[1][2].
    String[][] rtnVal = new String[2][rs.getTotalCount()];
    int cnt = 0;
    while (rs.next()) 
    {
      rtnVal[0][cnt] = rs.get("bsg_id");
      rtnVal[1][cnt] = rs.get("bsg_name");
      cnt++;
    }

    return rtnVal;
  }

  public String[][] getTemplateList(Data data) {
    
    Result result = null;

    String sql = new StringBuffer()
           .append("\n select ")
           .append("\n      templ_no   ")
           .append("\n     ,templ_name ")
           .append("\n from ").append(GlobalResource.getInstance().getDbOwner()).append("etb_sat_template ")
           .append("\n order by templ_no ")
           .toString();

    DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
    result = db.query(sql, null);
    RecordSet rs   = (result.isError) ? new RecordSet() : result.getRecordSet();
    // Same shape as the group list: row 0 is templ_no and row 1 is templ_name, in templ_no order.
    String[][] rtnVal = new String[2][rs.getTotalCount()];
    int cnt = 0;
    while (rs.next()) 
    {
      rtnVal[0][cnt] = rs.get("templ_no");
      rtnVal[1][cnt] = rs.get("templ_name");
      cnt++;
    }

    return rtnVal;
  }
  
  
  public TrxResult insert(Data data) { 
    
    TrxContext trx = null; 
    int count = 0;
    try {
      // The DAO receives this transaction's connection, so its delete-then-insert sequence is one
      // unit of work.
      trx = new TrxContext(GlobalConfig.getInstance().getDbName());
      trx.begin();
      BizServiceDAO dao = new BizServiceDAO(trx.getConnection());
      count = dao.insert(data);
      // Reached only after all deletes and inserts succeed. On failure the rollback leaves the
      // previous mappings in place.
      trx.commit(); 
      return new TrxResult(count);
        
    } catch (SQLException e) {
      // Both catch branches do the same thing: roll back, log, and return the exception inside a
      // TrxResult instead of throwing.
      if (trx != null) trx.rollback();
      Log.sql.err(e);
      return new TrxResult(e);
        
    } catch (Exception e) {
      if (trx != null) trx.rollback();
      Log.sql.err(e);
      return new TrxResult(e);
        
    } finally {
      // Runs on success and failure alike, so the connection is always released.
      if (trx != null) trx.close();
    }
  }  
}
