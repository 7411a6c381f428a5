/*
 * Service entry points for survey templates. Read methods run one query through a DbMgr on the
 * configured database and return its Result. Write methods wrap TemplateDAO calls in a TrxContext:
 * they begin a transaction, give the DAO that transaction's connection, and commit on success. On
 * any exception they roll back, log, and return a TrxResult carrying the exception instead of
 * throwing, and they close the context in every case. Because one DAO call may touch both the
 * template and mapping tables, a failure leaves neither half applied.
 */
package com.welsarel.satisfy;

import com.welsarel.efc.GlobalConfig;

import java.sql.SQLException;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.TrxContext;
import org.lorberen.rdb.TrxResult;

public class TemplateHome {
	
	/**
	 * 여론조사 템플릿목록
	 * @param data
	 * @return
	 */

	public Result getList(Data data) {
	    Result result = null;
	    // Lists every template, ordered by templ_no.
	    String sql = new StringBuffer()
	        .append("\n select ")
	        .append("\n      templ_no   ")               
	        .append("\n     ,templ_name ")
	        .append("\n from etb_sat_template ")
	        .append("\n order by templ_no ")
	        .toString();
	    DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
	    result = db.query(sql, null);
	    return result;
	}
	 
	/*설문질문 전체 */
	public Result getQuestionList(Data data) {
	    Result result = null;
	    // Returns every active question (use_yn '1') with a constant is_sel of '0', which gives
	    // the same columns as getQuestionMappingList for a template that has no mappings yet.
	    String sql = new StringBuffer()
	        .append("\n select  ")               
	        .append("\n      que_no ")
	        .append("\n     ,que_title ")
	        .append("\n     ,'0' is_sel ")
	        .append("\n from etb_sat_quest ")
	        .append("\n where use_yn ='1' ")
	        .append("\n order by que_no ")
	        .toString();
	    DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
	    result = db.query(sql, null);
	    return result;
	}
	 
	 
	/*설문질문 전체 (해당 templ_no에 대해 체크 판단)*/
	public Result getQuestionMappingList(Data data) {
	     
	    Result result = null;
	     
	    // The Oracle (+) outer join keeps every active question, and decode sets is_sel to 1 when
	    // this template maps the question, else 0. For example, questions 1, 2 and 3 with only 2
	    // mapped yield 0, 1, 0.
	    String sql = new StringBuffer()
	        .append("\n select  ")               
	        .append("\n      t1.que_no ")
	        .append("\n     ,t1.que_title ")
	        .append("\n     ,decode(t2.que_no, null, 0,1) is_sel ")
	        .append("\n from etb_sat_quest t1, ( select * from etb_sat_quest_mapping where templ_no = ?) t2 ")
	        .append("\n where t1.que_no     = t2.que_no(+) ")
	        .append("\n   and t1.use_yn     = '1' ")
	        .append("\n order by que_no ")
	        .toString();
	     
	    String[] vals = new String[1];
	    vals[0]  = data.get("templ_no");
	     
	    DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
	    result = db.query(sql, vals);
	    return result;
	}
	 
	 
	 
	/**
	 * 여론조사 템플릿 상세
	 * @param data
	 * @return
	 */
	public Result getDetail(Data data) {
	    Result result = null;
	    String sql = new StringBuffer()
	        .append("\n select ")
	        .append("\n      templ_no   ")               
	        .append("\n     ,templ_name ")
	        .append("\n from etb_sat_template ")
	        .append("\n where templ_no = ? ")
	        .toString();
	     
	    String[] vals = new String[1];
	    // The single bind value fills the templ_no placeholder.
	    vals[0]  = data.get("templ_no");
	     
	    DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
	    result = db.query(sql, vals);
	    return result;
	}
	/**
	 * 여론조사 템플릿 신규작성
	 * @param data
	 * @return
	 */
	public TrxResult insert(Data data) {
	    TrxContext trx = null;
	    int count = 0;
	    try {
	        trx = new TrxContext(GlobalConfig.getInstance().getDbName());
	        trx.begin();
	        TemplateDAO dao = new TemplateDAO(trx.getConnection());
	        // The DAO insert writes both the template and its question mappings, so this commit
	        // covers both.
	        count = dao.insert(data);
	        trx.commit();
	        return new TrxResult(count);
	    }
	    catch (SQLException e) {
	        if (trx != null) trx.rollback();
	        Log.sql.err(e);
	        return new TrxResult(e);
	    }
	    catch (Exception e) {
	        if (trx != null) trx.rollback();
	        Log.sql.err(e);
	        return new TrxResult(e);
	    }
	    finally {
	        // Closing in finally also runs after the returns above.
	        if (trx != null) trx.close();
	    }
	}
	 
	/**
	 * 새로운질문 등록 
	 * @param data
	 * @return
	 */
	public TrxResult insertTemplQuestion(Data data) {
	    TrxContext trx = null;
	    int count = 0;
	    try {
	        trx = new TrxContext(GlobalConfig.getInstance().getDbName());
	        trx.begin();
	        TemplateDAO dao = new TemplateDAO(trx.getConnection());
	        // Adds mappings without deleting the ones already stored for this templ_no.
	        count = dao.insertTemplQuestion(data);
	            trx.commit();
	            return new TrxResult(count);
	    }
	    catch (SQLException e) {
	        if (trx != null) trx.rollback();
	        Log.sql.err(e);
	        return new TrxResult(e);
	    }
	    catch (Exception e) {
	        if (trx != null) trx.rollback();
	        Log.sql.err(e);
	        return new TrxResult(e);
	    }
	    finally {
	        if (trx != null) trx.close();
	    }
	}
	 
	/**
	 * 여론조사 템플릿 수정 
	 * @param data
	 * @return
	 */
	public TrxResult update(Data data) {
	    TrxContext trx = null;  
	    int count = 0;
	    try {
	        trx = new TrxContext(GlobalConfig.getInstance().getDbName());
	        trx.begin();
	        TemplateDAO dao = new TemplateDAO(trx.getConnection());           
	        count = dao.update(data);
	        trx.commit();
	        return new TrxResult(count);
	    }
	    catch (SQLException e) {
	        if (trx != null) trx.rollback();
	        Log.sql.err(e);  
	        return new TrxResult(e); 
	    }
	    catch (Exception e) {
	        if (trx != null) trx.rollback();
	        Log.sql.err(e);
	        return new TrxResult(e);
	    }
	    finally {
	        if (trx != null) trx.close();
	    }
	}
	 
	/**
	 * 질문 수정
	 * @param data
	 * @return
	 */
	public TrxResult updateTemplQuestion(Data data) {
	    TrxContext trx = null;  
	    int count = 0;
	    try {
	        trx = new TrxContext(GlobalConfig.getInstance().getDbName());
	        trx.begin();
	        TemplateDAO dao = new TemplateDAO(trx.getConnection());           
	        // Delete and reinsert share one transaction, so a failed insert rolls back to the old
	        // question list.
	        dao.deleteTemplQuestion(data);
	        count = dao.insertTemplQuestion(data);
	        trx.commit();
	        return new TrxResult(count);
	    }
	    catch (SQLException e) {
	        if (trx != null) trx.rollback();
	        Log.sql.err(e);  
	        return new TrxResult(e); 
	    }
	    catch (Exception e) {
	        if (trx != null) trx.rollback();
	        Log.sql.err(e);
	        return new TrxResult(e);
	    }
	    finally {
	        if (trx != null) trx.close();
	    }
	}
	 
	/**
	 * 여론조사 템플릿 삭제
	 * @param data
	 * @return
	 */
	public TrxResult delete(Data data) {
	    TrxContext trx = null;
	    int count = 0;
	    try {
	        trx = new TrxContext(GlobalConfig.getInstance().getDbName());
	        trx.begin();
	        TemplateDAO dao = new TemplateDAO(trx.getConnection());
	         
	        // Mappings go first. count is then overwritten, so the result reports only deleted
	        // template rows.
	        count = dao.deleteTemplQuestion(data);
	        count = dao.delete(data);
	        trx.commit();
	        return new TrxResult(count);
	    }
	    catch (SQLException e) {
	        if (trx != null) trx.rollback();
	        Log.sql.err(e);
	        return new TrxResult(e);
	    }
	    catch (Exception e) {
	        if (trx != null) trx.rollback();
	        Log.sql.err(e);
	        return new TrxResult(e);
	    }
	    finally {
	        if (trx != null) trx.close();
	    }
	}
}
