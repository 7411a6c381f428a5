/*
 * Reads survey questions for the list and detail views and runs each question write in its own
 * transaction. Reads open a DbMgr on the configured database and prefix table names with the owner
 * from GlobalResource. The list and detail queries join ecf_code to show the com_pcd code's name
 * as dae. Writes begin a TrxContext, pass its connection to QuestionDAO, commit on success, roll
 * back on any exception, and close the context in every case.
 */
package com.welsarel.survey;

import com.welsarel.efc.GlobalConfig;

import java.sql.SQLException;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.TrxContext;
import org.lorberen.rdb.TrxResult;
import org.lorberen.slim.config.GlobalResource;

public class QuestionHome {

	/**
	 * 설문문항 전체 조회
	 */
	public Result getList(Data data) {
		// The defaults are page 1 with 10 rows; each is replaced only when data holds a valid
		// value for it.
		int curpage = 1;
        int pagesize = 10; 

		if(data.valid("curpage"))
		    curpage = data.getInt("curpage");
		if(data.valid("pagesize"))
		    pagesize = data.getInt("pagesize");
		Result result = null;
		
		// The filter clauses from this Condition are appended after the join predicate, and
		// getValues supplies their bind values in the same order.
		Condition cond = new Condition(true);
		
		cond.add("a.com_pcd", data.get("com_pcd"));
		cond.add("a.com_cd",data.get("com_cd"));
		cond.addLike("a.que_title",data.get("que_title"));
		cond.add("a.que_type",data.get("que_type"));

		String sql = 
			"\n select  " +
			"\n      que_no "+
			"\n     ,b.cod_name dae "+
			"\n     ,que_title "+
			"\n     ,que_type "+
			"\n     ,que_cols "+
			"\n     ,met_use  "+
			"\n from "+GlobalResource.getInstance().getDbOwner()+
			"etb_sur_quest a, "+GlobalResource.getInstance().getDbOwner()+
			"ecf_code b " +			
			"\n where a.com_pcd = b.cod_id  " +
			cond.getSQLString() +
			"\n order by que_no desc";
		
		String[] vals = cond.getValues();
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals, curpage, pagesize);
		
		return result;
	}
	
	/**
	 * 설문문항 상세 리스트
	 */
	public Result getDetail(Data data) {
		Result result = null;
		String no = data.get("que_no");
		
		// Looks up one question by que_no, with the same owner prefix and code join as the list
		// query.
		String sql = 
		"\n select " +
			"\n     que_no, a.com_pcd, b.cod_name dae, que_title, "+
			"\n     que_type, que_cols, a.met_use,a.use_yn "+
		"\n from "+GlobalResource.getInstance().getDbOwner()+ 
		"etb_sur_quest a, " +
		GlobalResource.getInstance().getDbOwner()+
		"ecf_code b" +
		"\n where a.com_pcd = b.cod_id " +
		"\n and que_no = ? ";
		String[] vals = new String[1];
		vals[0] = no;
		
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);
		
		return result;
	}
	
	/**
	 * 설문문항중 객관식 문항인경우의 데이터 리스트
	 */
	public Result getDetailObj(Data data) {
		Result result = null;
		String no = data.get("que_no");
		
		// to_number makes the option numbers sort as numbers, so 10 comes after 9 rather than
		// after 1.
		String sql =
		"\n select " +		
		"\n     qob_num, que_no, qob_title " +
		"\n from "+GlobalResource.getInstance().getDbOwner()+ 
		"etb_sur_quest_obj "+
		"\n where que_no = ? " +
		"\n order by to_number(qob_num) ";
		
		String[] vals = new String[1];
		vals[0] = no;
		
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);
		
		return result;
	}
	
	/**
	 * 설문문항 등록
	 */
	public TrxResult insert(Data data) {
		TrxContext trx = null;
		int count = 0;

		try{
			// The context is created inside try so that a failure here still reaches a catch,
			// where the null check skips the rollback.
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();

			QuestionDAO dao = new QuestionDAO(trx.getConnection());
			count = dao.insert(data);
			
			trx.commit();
			
			// The count is the question row count from dao.insert and does not include the option
			// inserts.
			return new TrxResult(count); // Result 결과값 설정..
		}catch(SQLException e){
			if(trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		}catch(Exception e){
			if(trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		}finally{
			// Runs after either return, so the context is closed on success and on failure.
			if(trx != null) trx.close();
		}		
	}
	
	/**
	 * 설문문항 수정
	 */
	public TrxResult update(Data data) {
		TrxContext trx = null;
		int count = 0;
		try{
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();

			QuestionDAO dao = new QuestionDAO(trx.getConnection());
			
			// dao.update deletes and reinserts the options on this transaction's connection, so
			// they are inside the same commit or rollback.
			count = dao.update(data);
		
			trx.commit();
	
			return new TrxResult(count); // Result 결과값 설정..
		}catch(SQLException e){
			if(trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		}catch(Exception e){
			if(trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		}finally{
			if(trx != null) trx.close();
		}		
	}

	/**
	 * 설문문항 삭제
	 */
	public TrxResult delete(Data data) {
		TrxContext trx = null;
		int count = 0;
		
		try{
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();

			QuestionDAO dao = new QuestionDAO(trx.getConnection());
			
			// count is overwritten by the question delete; dao.delete also calls deleteObj itself,
			// so the options are cleared before the question row is removed.
			count = dao.deleteObj(data);
			count = dao.delete(data);
			
			trx.commit();
			
			return new TrxResult(count); // Result 결과값 설정..
		}catch(SQLException e){
			if(trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		}catch(Exception e){
			if(trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		}finally{
			if(trx != null) trx.close();
		}
	}
	

}
