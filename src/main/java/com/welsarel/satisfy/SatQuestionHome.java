/*
 * Entry points for listing, viewing and saving survey questions. Each read method builds SQL,
 * binds values taken from the request Data and runs it through DbMgr on the configured database.
 * getList is paged and filtered through a Condition, while getDetail and getDetailObj fetch one
 * question and its options by que_no. insert, update and delete each open a TrxContext and call
 * SatQuestionDAO on its connection. They commit on success, roll back and log on any exception,
 * close in finally, and return a TrxResult holding either the row count or the exception.
 */
package com.welsarel.satisfy;

import com.welsarel.efc.GlobalConfig;

import java.sql.SQLException;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.TrxContext;
import org.lorberen.rdb.TrxResult;

public class SatQuestionHome {

  public  Result getList(Data data) {
    
    // Defaults to page 1 with 10 rows when data.valid rejects the parameter.
    int curpage  = (data.valid("curpage")) ? data.getInt("curpage") : 1;
    int pagesize = (data.valid("pagesize")) ? data.getInt("pagesize") : 10;

    Result result = null;

    Condition cond = new Condition(true);
    cond.add("a.com_pcd", data.get("com_pcd"));       // 구분                 
    cond.add("a.com_cd", data.get("com_cd"));    
    cond.addLike("a.que_title", data.get("que_title"));  
    cond.add("a.que_type", data.get("que_type"));     // 답변유형 
    
    // The condition's SQL fragment is appended right after the join predicate. The inner join to
    // ecf_code drops questions whose com_pcd has no matching cod_id. Newest que_no comes first.
    String sql = new StringBuffer()
                       .append("\n select  ")
                       .append("\n      que_no ")
                       .append("\n     ,b.cod_name dae ")
                       .append("\n     ,que_title ")
                       .append("\n     ,que_type ")
                       .append("\n     ,que_cols ")
                       .append("\n     ,met_use  ")
                       .append("\n from etb_sat_quest a, ecf_code b ")
                       .append("\n where a.com_pcd = b.cod_id  ")
                       .append(cond.getSQLString())
                       .append("\n order by que_no desc")
                       .toString();

    // The bind values come from the same Condition, so their order matches the placeholders its
    // SQL string produced.
    String[] vals = cond.getValues();
    
    DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
    result = db.query(sql, vals, curpage, pagesize);
    return result;      
  }

  
  public  Result getDetail(Data data) {
    
    Result result = null;
    String no = data.get("que_no");
    
    // Also an inner join on ecf_code, so a question whose category code is missing returns no row.
    String sql = new StringBuffer()
                       .append("\n select ")
                       .append("\n     que_no, a.com_pcd, b.cod_name dae, que_title, ")
                       .append("\n     que_type, que_cols, a.met_use,a.use_yn ")
                       .append("\n from etb_sat_quest a, ecf_code b")
                       .append("\n where a.com_pcd = b.cod_id ")
                       .append("\n and que_no = ? ")
                       .toString();

    String[] vals = new String[1];
    vals[0] = no;
    
    DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
    result = db.query(sql, vals);
    return result;      
  }
  
  
  public  Result getDetailObj(Data data) {
    
    Result result = null;
    String no = data.get("que_no");
    
    // qob_num is stored as text, and to_number makes the options sort numerically rather than by
    // string order.
    String sql = new StringBuffer()
                       .append("\n select ")
                       .append("\n     qob_num, que_no, qob_title ")
                       .append("\n from etb_sat_quest_obj ")
                       .append("\n where que_no = ? ")
                       .append("\n order by to_number(qob_num) ")
                       .toString();

    String[] vals = new String[1];
    vals[0] = no;
    
    DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
    result = db.query(sql, vals);
    return result;      
  }
  
  
  public TrxResult insert(Data data) { 
    
    TrxContext trx = null; 
    int count = 0;
    try {
      trx = new TrxContext(GlobalConfig.getInstance().getDbName());
      // The question row and its options are inserted on one connection, so a failure while adding
      // options also rolls back the new question.
      trx.begin();
      SatQuestionDAO dao = new SatQuestionDAO(trx.getConnection());
      count = dao.insert(data);
      trx.commit(); 
      return new TrxResult(count);
        
    } catch (SQLException e) {
      if (trx != null) trx.rollback();
      Log.sql.err(e);
      return new TrxResult(e);
        
    } catch (Exception e) {
      if (trx != null) trx.rollback();
      Log.sql.err(e);
      return new TrxResult(e);
        
    } finally {
      if (trx != null) trx.close();
    }
  }  
  
    
  public TrxResult update(Data data) { 
    
    TrxContext trx = null; 
    int count = 0;
    try {
      trx = new TrxContext(GlobalConfig.getInstance().getDbName());
      trx.begin();
      SatQuestionDAO dao = new SatQuestionDAO(trx.getConnection());
      // DAO update deletes and re-creates options. If anything fails, the rollback restores both
      // the old question values and the old options.
      count = dao.update(data);
      trx.commit(); 
      return new TrxResult(count);
        
    } catch (SQLException e) {
      if (trx != null) trx.rollback();
      Log.sql.err(e);
      return new TrxResult(e);
        
    } catch (Exception e) {
      if (trx != null) trx.rollback();
      Log.sql.err(e);
      return new TrxResult(e);
        
    } finally {
      if (trx != null) trx.close();
    }
  }  
  
  
  public TrxResult delete(Data data) { 
    
    TrxContext trx = null; 
    int count = 0;
    try {
      trx = new TrxContext(GlobalConfig.getInstance().getDbName());
      trx.begin();
      SatQuestionDAO dao = new SatQuestionDAO(trx.getConnection());
      // dao.delete clears options again itself, and this count is overwritten. The returned
      // TrxResult therefore reports only deleted question rows.
      count = dao.deleteObj(data);
      count = dao.delete(data);
      trx.commit(); 
      return new TrxResult(count);
        
    } catch (SQLException e) {
      if (trx != null) trx.rollback();
      Log.sql.err(e);
      return new TrxResult(e);
        
    } catch (Exception e) {
      if (trx != null) trx.rollback();
      Log.sql.err(e);
      return new TrxResult(e);
        
    } finally {
      // Closes the transaction whether the delete committed or rolled back.
      if (trx != null) trx.close();
    }
  }  
  
  
  
}
