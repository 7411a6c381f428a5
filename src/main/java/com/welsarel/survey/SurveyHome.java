/*
 * Serves a survey module backed by a relational database. Read methods build SQL text around a
 * Condition, run it through DbMgr and return the Result. Write methods open a TrxContext, call
 * SurveyDAO steps in order, commit, and roll back on any exception. getSurvey regroups flat
 * question, option and answer rows into Question objects with QuestionSub children. sendMail fills
 * an HTML template per recipient, sends it with the SMTP settings from the "mail" config value,
 * and then marks that recipient as sent. Every query prefixes its tables with the configured DB
 * owner and uses the database named in GlobalConfig.
 */
package com.welsarel.survey;

import com.welsarel.efc.Contents;
import com.welsarel.efc.GlobalConfig;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.DBSource;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.TrxContext;
import org.lorberen.rdb.TrxResult;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.tool.MailTool;
import org.lorberen.util.StringUtil;

public class SurveyHome{

	// 설문관리 목록 -----------------------------------------------------------------------------
	
	/** 설문관리 목록 */
	public Result getSurveyList(Data data){
		Result result = null;

		// Paging defaults to page 1 with 10 rows when the request carries no valid curpage or
		// pagesize.
		int curpage  = (data.valid("curpage"  )) ? data.getInt("curpage" ) : 1;
		int pagesize = (data.valid("pagesize" )) ? data.getInt("pagesize") : 10;

		// Built with false, like every Condition in this class whose SQL has no where clause of
		// its own; the ones built with true follow a where that is already written into the SQL.
		Condition cond = new Condition(false);

		// dt_type 1, 2 or 3 chooses sdate, edate or send_dt as the column that the request's
		// sdate–edate range is applied to; any other value leaves colName empty.
		String colName = "";
		if (data.get("dt_type").equals("1")) colName = "sdate";
		if (data.get("dt_type").equals("2")) colName = "edate";
		if (data.get("dt_type").equals("3")) colName = "send_dt";
		
		cond.addBetween(colName, data.get("sdate"), data.get("edate"));
		cond.addLike("title", data.get("title"));
		cond.add("sel_yn",data.get("sel_yn"));
		cond.add("send_yn",data.get("send_yn"));
		
		// over_yn is '0' while today's date, as yyyymmdd text, lies between sdate and edate, and
		// '1' otherwise. This text comparison orders correctly only because both columns hold
		// eight-digit yyyymmdd strings, which getSurveyDetail also assumes when it parses them.
		String sql = new StringBuffer()
			.append("\n\tselect ")
			.append("\n      sur_no ")
			.append("\n     ,title "      )
			.append("\n     ,contents "     )
			.append("\n     ,templ "      )
			.append("\n     ,sdate "      )
			.append("\n     ,edate "      )
			.append("\n     ,ser_sdate ") 
			.append("\n     ,ser_edate ")
			.append("\n     ,send_cnt " )
			.append("\n     ,send_yn " )
			.append("\n     ,send_dt ")
			.append("\n     ,answer_cnt " )
			.append("\n     ,sel_yn ")
			.append("\n     ,use_yn ")
			.append("\n     ,(case when to_char(sysdate, 'yyyymmdd') between sdate and edate then '0' else '1' end ) over_yn ")
			.append("\n from "+GlobalResource.getInstance().getDbOwner()+"etb_survey ")
			.append(cond.getSQLString())
			.append("\n\torder by sur_no desc")
			.toString();

		String vals[] = cond.getValues();
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		// Paged query; DbMgr turns curpage and pagesize into the page that is returned.
		result = db.query(sql, vals, curpage, pagesize);
		return result;
	}
	
	/** 응답자까지 포함한 설문 응답자 */
	public Result getSurveyUserListAll(Data data){
		Condition cond = new Condition(true);
		// Qualified as t1.sur_no so that the filter applies to the etb_sur_user side of the join.
		cond.add("t1.sur_no" ,data.get("sur_no"));

		Result result = null;
		// The (+) marks an Oracle outer join to ecf_org, so an employee whose emp_org_id matches
		// no org still appears with a null org_name. A user_id with no ecf_employee row drops out
		// through the inner join.
		String sql = new StringBuffer()
			.append("\n select                              ")
			.append("\n       emp_id                        ")
			.append("\n      ,emp_name                      ")
			.append("\n      ,t1.email                      ")
			.append("\n      ,t3.org_name                   ")
			.append("\n      ,emp_email                     ")
			.append("\n      ,emp_hphone                    ")
			.append("\n from "+GlobalResource.getInstance().getDbOwner()+"etb_sur_user t1                ")
			.append("\n    , "+GlobalResource.getInstance().getDbOwner()+"ecf_employee t2                ")
			.append("\n    , "+GlobalResource.getInstance().getDbOwner()+"ecf_org t3                     ")
			.append("\n where t1.user_id = t2.emp_id        ")
			.append("\n   and t2.emp_org_id = t3.org_id(+)  ")
			.append(cond.getSQLString())
			.toString();

		String vals[] = cond.getValues();
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);
		return result;
	}
	

	/** 응답자 목록 */
	public Result getSurveyUserList(Data data){
		int curpage  = (data.valid("curpage"  )) ? data.getInt("curpage" ) : 1;
		int pagesize = (data.valid("pagesize" )) ? data.getInt("pagesize") : 10;

		Condition cond = new Condition(false);
		cond.add("sur_no" ,data.get("sur_no"));
		cond.addLike("emp_name",data.get("emp_name"));
		cond.add("answer_yn",data.get("answer_yn"));

		Result result = null;
		// answer_yn is computed inside a subquery so that the outer where built from cond can
		// filter on it as if it were a column. It is '-' until send_dt has text, then '응답' once
		// answer_dt has text and '미응답' otherwise; a null date makes length null, which takes the
		// else branch. Callers filtering on answer_yn must pass these same literal values.
		String sql = new StringBuffer()
			.append("\n select * from (")
			.append("\n  select emp_id \t")
			.append("\n      ,emp_name \t")
			.append("\n      ,org_name \t")
			.append("\n      ,dpt_name \t")
			.append("\n      ,emp_email \t")
			.append("\n      ,emp_hphone ")
			.append("\n      ,case when length(send_dt) > 0 then ")
			.append("\n      (case when length(answer_dt) > 0 then '응답' else '미응답' end)   ")
			.append("\n      else '-' end as answer_yn ")
			.append("\n      ,sur_no ")
			.append("\n      ,sur_id ")
			.append("\n from "+GlobalResource.getInstance().getDbOwner()+"etb_sur_user t1, "+GlobalResource.getInstance().getDbOwner()+"ecf_employee t2 ")
			.append("\n    , "+GlobalResource.getInstance().getDbOwner()+"ecf_org t3, "+GlobalResource.getInstance().getDbOwner()+"ecf_dept t4 ")
			.append("\n where t1.user_id = t2.emp_id ")
			.append("\n   and t2.emp_org_id = t3.org_id(+) ")
			.append("\n   and t2.emp_dpt_id = t4.dpt_id(+) ")
			.append("\n ) ")
			.append(cond.getSQLString())
			.append("\n order by emp_name")
			.toString();

		String vals[] = cond.getValues();
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals, curpage, pagesize);
		return result;
	}
	
	
	/** 설문 -> 문항 가져오기  */
	public Result getSurveyQuestObjList1(Data data){
		// Returns every question mapped to the survey, with its type, ordered by que_no.
		Condition cond = new Condition(true);
		cond.add("sur_no",data.get("sur_no"));

		Result result = null;
		String sql = new StringBuffer()
			.append("\n   select b.sur_no, a.que_no, a.que_title, que_type  ")
			.append("\n   from "+GlobalResource.getInstance().getDbOwner()+"etb_sur_quest a, "+GlobalResource.getInstance().getDbOwner()+"etb_sur_quest_mapping b   ")
			.append("\n   where a.que_no = b.que_no   ")
			.append(cond.getSQLString())
			.append("\n   order by  b.sur_no, a.que_no, que_type  ")
			.toString();

		String vals[] = cond.getValues();
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);
		return result;
	}
	
	/** 설문 -> 주관식 문항 가져오기  */
	public Result getSurveyQuestObjList2(Data data){
		Condition cond = new Condition(true);
		cond.add("sur_no",data.get("sur_no"));
		// Same query as getSurveyQuestObjList1 with one more filter, que_type "S".
		cond.add("que_type","S");

		Result result = null;
		String sql = new StringBuffer()
			.append("\n   select b.sur_no, a.que_no, a.que_title, que_type  ")
			.append("\n   from "+GlobalResource.getInstance().getDbOwner()+"etb_sur_quest a, "+GlobalResource.getInstance().getDbOwner()+"etb_sur_quest_mapping b   ")
			.append("\n   where a.que_no = b.que_no   ")
			.append(cond.getSQLString())
			.append("\n   order by  b.sur_no, a.que_no, que_type  ")
			.toString();

		String vals[] = cond.getValues();
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);
		return result;
	}
	
	/** 설문 주관식 결과 응답자 가져오기 */
	public Result getSurveyResultTitle2(Data data) {
		Condition cond = new Condition(true);
		// Qualified: both t1 and t2 have sur_no.
		cond.add("t1.sur_no",data.get("sur_no"));
		
		Result result = null;
		// Pairs each respondent's sbj answers with the employee name. The outer join to
		// ecf_employee keeps answers whose user_id has no employee row, with a null name.
		String sql = new StringBuffer()
			.append("\n   select t3.emp_id, t3.emp_name , t1.sur_no , t2.que_no , t2.sbj_content answer  ")
			.append("\n   from "+GlobalResource.getInstance().getDbOwner()+"etb_sur_user t1  ")
			.append("\n      , "+GlobalResource.getInstance().getDbOwner()+"etb_sur_answer_sbj t2  ")
			.append("\n      , "+GlobalResource.getInstance().getDbOwner()+"ecf_employee t3  ")
			.append("\n   where t1.sur_no = t2.sur_no  ")
			.append("\n     and t1.user_id = t2.user_id  ")
			.append("\n     and t1.user_id = t3.emp_id(+)  ")
			.append(cond.getSQLString())
			.append("\n   order by t3.emp_name, t1.sur_no, t2.que_no  ")
			.toString();
		String vals[] = cond.getValues();
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);		
		return result;
	}
	
	
	/** 사용자 가져오기 */
	public Result getUserMailList(Data data) {
		Condition cond = new Condition(true);

		// dept_codes is a comma list; for example, "D1,D2" becomes two values for an IN filter on
		// emp_dpt_id.
		String dept_ids[] = StringUtil.getArray(data.get("dept_codes"), ",");
		
		cond.addIn("emp_dpt_id",dept_ids);

		Result result = null;

		// With no department ids no SQL runs, and an empty Result is returned.
		if (dept_ids == null || dept_ids.length == 0) {
			result = new Result();
		} else {
			// emp_used = 1 limits the list to employees flagged with 1. insertSurveyUser passes
			// these emp_id and emp_email rows on to SurveyDAO.insertSurveyUser.
			String sql = new StringBuffer()
				.append("\n select ")
				.append("\n      emp_id \t")
				.append("\n     ,emp_email \t")
				.append("\n from "+GlobalResource.getInstance().getDbOwner()+"ecf_employee ")
				.append("\n where emp_used = 1 ")
				.append(cond.getSQLString())
				.toString();

			String vals[] = cond.getValues();
			DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
			result = db.query(sql, vals);
		}
		return result;
	}
	
	
	/** 설문문항 조회 */
	public Result getQuestionMappingList(Data data){
		Condition cond = new Condition(true);

		cond.add("sur_no",data.get("sur_no"));

		Result result = null;
		// Ordering by to_number(qum_num) sorts numerically: as text "10" would come before "9",
		// but here it comes after. The inner join to ecf_code on com_pcd drops questions whose
		// code is not found; the code name comes back as dae.
		String sql = new StringBuffer()
			.append("\n\tselect ")
			.append("\n\t   d.que_no, qum_num, sur_no, a.com_pcd, ") 
			.append("\n\t   b.cod_name dae ,  ")
			.append("\n\t   que_title, ")
			.append("\n\t   que_type, que_cols ")
			.append("\n\tfrom "+GlobalResource.getInstance().getDbOwner()+"etb_sur_quest_mapping d, "+GlobalResource.getInstance().getDbOwner()+"etb_sur_quest a, "+GlobalResource.getInstance().getDbOwner()+"ecf_code b ")
			.append("\n\twhere d.que_no = a.que_no ")
			.append("\n\tand a.com_pcd = b.cod_id ")
			.append(cond.getSQLString())
			.append("\n\torder by to_number(qum_num)")
			.toString();

		String vals[] = cond.getValues();
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);
	    return result;
	}
	
	/** 설문 상세 */
	public Result getSurveyDetail(Data data) {
		Result result = null;
		// Fetches one survey by sur_no. period formats the yyyymmdd dates as yyyy.mm.dd ~
		// yyyy.mm.dd, and to_date makes the query error if either value is not a valid date in
		// that form.
		String sql = new StringBuffer()
			.append("\n select  ")
			.append("\n      t.sur_no     ,title ")
			.append("\n     ,contents   ,templ ")
			.append("\n     ,sdate      ,edate ")
			.append("\n     ,ser_sdate  ,ser_edate ")
			.append("\n     ,send_cnt   ,send_yn ")
			.append("\n     ,t.send_dt    ,answer_cnt ")
			.append("\n     ,sel_yn     ")
			.append("\n     ,use_yn ")
			.append("\n     ,(case when to_char(sysdate, 'yyyymmdd') between sdate and edate then '0' else '1' end) over_yn ")
			.append("\n     ,to_char(to_date(sdate,'yyyymmdd'),'yyyy.mm.dd')||' ~ '||to_char(to_date(edate,'yyyymmdd'),'yyyy.mm.dd') period ")
			.append("\n     ,dpt_cds ")
			.append("\n from "+GlobalResource.getInstance().getDbOwner()+"etb_survey t ")
			.append("\n where t.sur_no = ? ")
			.toString();

		String vals[] = new String[1];
		vals[0] = data.get("sur_no");
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);
		return result;
	}
	/** 객관식 설문 조회 */
	public Result getSurveyResultObj(Condition cond,Data data) {
		Result result = null;
		// cond comes from the caller; in getSurvey it filters t1.que_type and t3.sur_no. Each row
		// is one option of a question. total_answer_cnt counts all obj answers to that question in
		// that survey, and answer_cnt counts those whose answer_num equals the row's option
		// number. For example, the values are 10 and 3 when 3 of 10 answers chose that option. The
		// outer join keeps questions that have no options, with null option columns.
		String sql = new StringBuffer()
			.append("\n select ")
			.append("\n      t1.que_no ")
			.append("\n     ,t1.que_title ")
			.append("\n     ,t1.que_type ")
			.append("\n     ,t1.que_cols ")
			.append("\n     ,t2.qob_title ") 
			.append("\n     ,t2.qob_num ") 
			.append("\n     ,t3.qum_num ")
			.append("\n     ,(select count(*) from "+GlobalResource.getInstance().getDbOwner()+"etb_sur_answer_obj t4 where t3.que_no=t4.que_no and t3.sur_no = t4.sur_no ) total_answer_cnt ")
			.append("\n     ,(select count(*) from "+GlobalResource.getInstance().getDbOwner()+"etb_sur_answer_obj t4 where t3.que_no=t4.que_no and t3.sur_no = t4.sur_no and qob_num = t4.answer_num) answer_cnt ")
			.append("\n from "+GlobalResource.getInstance().getDbOwner()+"etb_sur_quest t1, "+GlobalResource.getInstance().getDbOwner()+"etb_sur_quest_obj t2, "+GlobalResource.getInstance().getDbOwner()+"etb_sur_quest_mapping t3 ")
			.append("\n where t1.que_no = t2.que_no(+) ")
			.append("\n   and t1.que_no = t3.que_no ")
			.append(cond.getSQLString())
			.append("\n order by to_number(t3.qum_num),qob_num ")
			.toString();
		
		String vals[] = cond.getValues();
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);		
		return result;
	}
	
	/** 주관식 문항 가져오기 */
	public Result getSurveyResultSbj(Condition cond,Data data) {
		Result result = null;
		// Returns one row per subjective answer for each mapped question. The outer joins,
		// including t2.sur_no(+) = t3.sur_no, limit answers to the mapping's survey and keep a
		// question with no answers as a single row with null sbj_content.
		String sql = new StringBuffer()
			.append("\n select ")
			.append("\n      t1.que_no ")
			.append("\n     ,t1.que_title ")
			.append("\n     ,t1.que_type ")
			.append("\n     ,t1.que_cols ")
			.append("\n     ,t2.sbj_content ")
			.append("\n     ,t3.qum_num ")
			.append("\n from "+GlobalResource.getInstance().getDbOwner()+"etb_sur_quest t1, "+GlobalResource.getInstance().getDbOwner()+"etb_sur_answer_sbj t2, "+GlobalResource.getInstance().getDbOwner()+"etb_sur_quest_mapping t3 ")
			.append("\n where t1.que_no = t2.que_no(+) ")
			.append("\n   and t1.que_no = t3.que_no ")
			.append("\n   and t2.sur_no(+) = t3.sur_no ")
			.append(cond.getSQLString())
			.append("\n order by to_number(t3.qum_num) ")
			.toString();
		String vals[] = cond.getValues();
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);		
		return result;
	}
	
	
	/** 문항 가져오기 */
	public Result getSurveyQuestion(Condition cond,Data data) {
		Result result = null;
		// Returns the same question-and-option rows as getSurveyResultObj without the answer
		// counts; getSurvey uses it when no que_type is given.
		String sql = new StringBuffer()
			.append("\n select ")
			.append("\n      t1.que_no ")
			.append("\n     ,t1.que_title ")
			.append("\n     ,t1.que_type ")
			.append("\n     ,t1.que_cols ")
			.append("\n     ,t2.qob_title ") 
			.append("\n     ,t2.qob_num ") 
			.append("\n     ,t3.qum_num ")
			.append("\n from "+GlobalResource.getInstance().getDbOwner()+"etb_sur_quest t1, "+GlobalResource.getInstance().getDbOwner()+"etb_sur_quest_obj t2, "+GlobalResource.getInstance().getDbOwner()+"etb_sur_quest_mapping t3 ")
			.append("\n where t1.que_no = t2.que_no(+) ")
			.append("\n   and t1.que_no = t3.que_no ")
			.append(cond.getSQLString())
			.append("\n order by to_number(t3.qum_num),qob_num ")
			.toString();
		String vals[] = cond.getValues();
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);		
		return result;
	}
	
	/** 부서 목록 */
	public Result getDeptList(Data data){
		Condition cond = new Condition(false);
		cond.add("dpt_org_id",data.get("org_id"));
		
		Result result = null;

		// The tree starts at departments with a null dpt_pid and descends through dpt_pid links,
		// so lev is 1 for those roots, 2 for their children, and so on. Oracle applies the where
		// from cond to the rows after it builds the tree.
		String sql = new StringBuffer()
			.append("\n select  ")
			.append("\n      dpt_id ")
			.append("\n     ,dpt_pid ")
			.append("\n     ,dpt_name ")
			.append("\n     ,level lev ")
			.append("\n from "+GlobalResource.getInstance().getDbOwner()+"ecf_dept ")
			.append(cond.getSQLString())
			.append("\n start with dpt_pid is null ")
			.append("\n connect by prior dpt_id = dpt_pid ")
			.toString();

		String vals[] = cond.getValues();
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);

	    return result;
	}

	/** 설문 문항 및 결과를 문항별로 묶어 가져오기 */
	@SuppressWarnings("unchecked")
	public List getSurvey(Data data) {
		Connection con = null;
		List list = new ArrayList();
		String t = "";
		try {
			// Both filters are qualified because all three queries join etb_sur_quest as t1 and
			// the mapping as t3.
			Condition cond = new Condition(true);
			cond.add("t1.que_type", data.get("que_type")); 
			cond.add("t3.sur_no", data.get("sur_no")); 
			
			// t decides whether answer data is copied: it is "result" when a que_type filter is
			// given and "question" otherwise.
			if(data.valid("que_type")){t = "result";}else{t = "question";}
			
			DBSource dbsrc = new DBSource();
			con = dbsrc.getConnection(GlobalConfig.getInstance().getDbName());
			SurveyDAO dao = new SurveyDAO(con);
	
			Result r = null;
			// "O" goes to the option query with counts, "S" to the subjective answer query, and
			// anything else to the plain question list.
			if(data.get("que_type").equals("O")){
				r = getSurveyResultObj(cond, data);
			}
			else if(data.get("que_type").equals("S")){
				r = getSurveyResultSbj(cond, data);
			}else{
				r = getSurveyQuestion(cond,data);
			}
			// A query error yields an empty RecordSet, so the method returns an empty list.
			RecordSet rs = r.isError ? new RecordSet() : r.getRecordSet();
			String queNo="",queTitle="",queType="",qobTitle="",sbjContent="";
			// All ten columns are read for every row, whichever query ran; the branches below copy
			// only the columns that query selects.
			int queCols=0,qobNum=0,qumNum=0,answerCnt=0,totalAnswerCnt=0;
			
			Question obj = null;
			String oldQueNo = "";
			while (rs.next()) {
				queNo = rs.get("que_no");
				queTitle = rs.get("que_title");
				queType = rs.get("que_type");
				queCols = rs.getInt("que_cols");
				qumNum  = rs.getInt("qum_num");
				qobNum = rs.getInt("qob_num");
				qobTitle = rs.get("qob_title");
				answerCnt = rs.getInt("answer_cnt");
				totalAnswerCnt = rs.getInt("total_answer_cnt");
				sbjContent = rs.get("sbj_content");
				
				// A change of que_no closes the current Question and starts a new one, so the rows
				// of one question must be adjacent; ordering by qum_num gives that within one
				// survey. For rows A, A, B, question A is added to the list when B arrives, and B
				// is added after the loop, giving [A, B].
				if(!oldQueNo.equals(queNo)){
					if(obj != null) list.add(obj);
					obj = new Question();
					obj.setQueNo(queNo);
					obj.setQueTitle(queTitle);
					obj.setQueType(queType);
					obj.setQueCols(queCols);
					obj.setQumNum(qumNum);
				}

				// Each O row is one option; in result mode it also carries the counts from
				// getSurveyResultObj.
				if(queType.equals("O")){
					QuestionSub qo = new QuestionSub();
					qo.setQobNum(qobNum);
					qo.setQobTitle(qobTitle);
					
					if(t.equals("result")){
						qo.setAnswerCnt(answerCnt);
						qo.setTotalAnswerCnt(totalAnswerCnt);
					}
					obj.setQuestions(qo);
				}

				// In result mode each S row becomes one answer child; in question mode S questions
				// get no children.
				if(t.equals("result") && queType.equals("S")){
					QuestionSub qo = new QuestionSub();
					qo.setSbjContent(sbjContent);
					
					obj.setQuestions(qo);
				}
				
				oldQueNo = queNo;
			}
			// Adds the last open question, because no later que_no change closes it.
			if(obj != null) list.add(obj);
		} catch (SQLException e) {
			Log.sql.err(e);
		} catch (Exception e) {
			Log.biz.err(e);
		} finally {
			// Any error from close is ignored, including the one thrown when the connection never
			// opened.
			try { con.close(); } catch (Exception e) {}
		}
		return list;
	}

	
	/** 설문 유저 확인하기 */
	public boolean checkUser(Data data) {
		Result result = null;
		// Returns true when the survey has an etb_sur_user row for data's emp_id; a query error
		// also yields false.
		String sql = new StringBuffer()
			.append("\n select *  ")
			.append("\n from "+GlobalResource.getInstance().getDbOwner()+"etb_survey t ")
			.append("\n     ,"+GlobalResource.getInstance().getDbOwner()+"etb_sur_user t2 ")
			.append("\n where t.sur_no = t2.sur_no  ")
			.append("\n and t.sur_no = ? ")
			.append("\n and t2.user_id = ?  ")
			.toString();

		String vals[] = new String[2];
		vals[0] = data.get("sur_no");
		vals[1] = data.get("emp_id");
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);
		RecordSet rs = result.isError ? new RecordSet() : result.getRecordSet();
		return rs.next();
	}

	/** 답변 확인하기 */
	public boolean checkAnswer(Data data) {
		Result result = null;
		boolean rtnVal = false;
		// The two counts are summed, so the method is true when the user has any obj or sbj answer
		// for the survey. union drops duplicate rows, so counts of 2 and 2 sum to 2, not 4, which
		// the > 0 test does not notice. This method reads user_id from data, while checkUser reads
		// emp_id.
		String sql = new StringBuffer()
			.append("\n select ")
			.append("\n     sum(cnt) cnt ")
			.append("\n from( ")
			.append("\n     select  ")
			.append("\n         count(*) cnt ")
			.append("\n     from "+GlobalResource.getInstance().getDbOwner()+"etb_sur_answer_obj ")
			.append("\n     where sur_no  = ? ")
			.append("\n       and user_id = ? ")
			.append("\n     union   ")
			.append("\n     select  ")
			.append("\n         count(*) cnt ")
			.append("\n     from "+GlobalResource.getInstance().getDbOwner()+"etb_sur_answer_sbj ")
			.append("\n     where sur_no  = ? ")
			.append("\n       and user_id = ? ")
			.append("\n ) ")
			.toString();
		String vals[] = new String[4];
		vals[0] = data.get("sur_no");
		vals[1] = data.get("user_id");
		vals[2] = data.get("sur_no");
		vals[3] = data.get("user_id");

		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);
		RecordSet rs = result.isError ? new RecordSet() : result.getRecordSet();
		if(rs.next()){
			if(rs.getInt("cnt") > 0) rtnVal = true;
		}
		return rtnVal;
	}
	
	/** 설문 응답 목록 */
	public Result getSurveyReplyList(Data data){
		Result result = null;

		int curpage  = (data.valid("curpage"  )) ? data.getInt("curpage" ) : 1;
		int pagesize = (data.valid("pagesize" )) ? data.getInt("pagesize") : 10;

		Condition cond = new Condition(false);

		// Here the date range always applies to the send date.
		String colName = "send_dt";
		
		cond.addBetween(colName, data.get("sdate"), data.get("edate"));
		cond.addLike("title", data.get("title"));
		cond.add("reply_yn",data.get("reply_yn"));
		// The user filter takes its value from the request key usr_id.
		cond.add("user_id",data.get("usr_id"));
		
		// reply_yn ('1' when answer_dt has text, '0' otherwise) and over_yn are computed in the
		// subquery so that the outer filter can match reply_yn. The outer order by works because
		// the subquery exposes t1.sur_no as sur_no.
		String sql = new StringBuffer()
			.append("\n select * ")
			.append("\n from ( ")
			.append("\n     select t1.sur_no,title, sdate, edate, user_id, email, t2.send_dt ")
			.append("\n           , case when length(t2.answer_dt) > 0 then '1' else '0' end reply_yn, answer_dt ")
			.append("\n           , (case when to_char(sysdate, 'yyyymmdd') between sdate and edate then '0' else '1' end) over_yn ")
			.append("\n     from "+GlobalResource.getInstance().getDbOwner()+"etb_survey t1 , "+GlobalResource.getInstance().getDbOwner()+"etb_sur_user t2  ")
			.append("\n     where t1.sur_no = t2.sur_no  ")
			.append("\n ) ")
			.append(cond.getSQLString())
			.append("\n order by sur_no desc ")
			.toString();

		String vals[] = cond.getValues();
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals, curpage, pagesize);
		return result;
	}
	
	/** 설문관리 저장 */
	public TrxResult insertSurvey(Data data) {
 		TrxContext trx = null;
		int count = 0;
		
		try {
			// All DAO work shares trx's connection, so one commit or rollback covers it, and close
			// runs in finally on every path. TrxResult carries either the DAO row count or the
			// exception.
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			SurveyDAO dao = new SurveyDAO(trx.getConnection());
			count = dao.insertSurvey(data); // 설문 저장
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
	
	
	/** 설문 응답자 저장 */
	public TrxResult insertSurveyUser(Data data) {
 		TrxContext trx = null;
		int count = 0;
		
		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			SurveyDAO dao = new SurveyDAO(trx.getConnection());
			
			// The respondent list is read through a separate DbMgr, outside trx, before anything
			// changes. Its total becomes send_cnt, and sel_yn is set to "1" on data for the DAO
			// calls that follow.
			Result r = getUserMailList(data); // 사용자 리스트
			RecordSet rs = r.isError ? new RecordSet() : r.getRecordSet();
			data.put("send_cnt",String.valueOf(rs.getTotalCount()));
			data.put("sel_yn","1");
			
			// Deleting and then inserting replaces the survey's respondent set. The returned count
			// comes from the last step, updateSurveyUserCount. A failure in any step rolls all
			// three back and leaves the old respondents in place.
			count = dao.deleteSurveyUser(data); // 설문 응답자 삭제
			count = dao.insertSurveyUser(rs,data); // 설문 응답자 저장
			count = dao.updateSurveyUserCount(data); // 응답자 수 업데이트
			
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
	
	
	
	/** 설문 답변 추가 */
	public TrxResult insertSurveyAnswer(Data data) {
 		TrxContext trx = null;
		int count = 0;
		
		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			SurveyDAO dao = new SurveyDAO(trx.getConnection());
			// The answer insert, the answer date update and the answer count update run in one
			// transaction, so a failure in any of them undoes the others.
			count = dao.insertAnswer(data); // 답변 저장
			count = dao.updateSurveyAnswerDate(data); // 답변일 업데이트
			count = dao.updateSurveyAnswerCount(data); // 답변 수 업데이트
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

	
	/** 사용자 정보 삭제 후 재입력 */
	public TrxResult insertUser(Data data) {
 		TrxContext trx = null;
		int count = 0;
		
		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			SurveyDAO dao = new SurveyDAO(trx.getConnection());
			// Deleting first makes this a replace, and both steps commit or roll back together.
			count = dao.deleteUser(data); // 사용자 삭제
			count = dao.insertUser(data); // 사용자 저장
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
	
	
	/** 설문 문제 삭제 후 설문관리 업데이트 */
	public TrxResult updateSurvey(Data data) {
 		TrxContext trx = null;
		int count = 0;
		
		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			SurveyDAO dao = new SurveyDAO(trx.getConnection());
			// Questions are deleted and re-inserted before the survey row is updated, all in one
			// transaction.
			count = dao.deleteSurveyQuestion(data); // 문항 삭제
			count = dao.insertSurveyQuestion(data); // 문항 저장
			count = dao.updateSurvey(data); // 설문 저장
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
	
	
	/** 메일 보내기 */
	public int sendMail(RecordSet rs, String sur_no, String title,String content) {
		int count = 0;

		Contents ctts = Contents.getInstance();
		GlobalConfig gcfg = GlobalConfig.getInstance();
		
		String http = gcfg.value("http");
		gcfg.value("mail");

		// html contents
		String htmlContents = ctts.getContent("Survey.Mail.Content");
		content = StringUtil.replace(content,"\n","<br>");
		htmlContents = StringUtil.replace(htmlContents, "#{http}", http);
		htmlContents = StringUtil.replace(htmlContents, "#{content}", content);
		htmlContents = StringUtil.replace(htmlContents, "#{sur_no}", sur_no);
		
		// Each recipient's link is this path plus their emp_id; for example, sur_no=5 and
		// emp_id=E1 give ...sur_form.jsp?sur_no=5&emp_id=E1.
		String url = "/xetb/jsp/survey/sur_form.jsp?sur_no="+sur_no;
		int i = 0;
		while (rs.next()) {

			// Rows without a valid email are skipped and not counted.
			if (rs.valid("email")) {

				String to = rs.get("email");
				String emp_id = rs.get("emp_id");
				
				String nUrl = new String(url);
				nUrl += "&emp_id=" + emp_id;
				
				// A fresh copy per recipient keeps the #{url} and #{emp_id} markers in the shared
				// template for the next row.
				String nContent = new String(htmlContents);
				nContent = StringUtil.replace(nContent, "#{url}", nUrl);
				nContent = StringUtil.replace(nContent, "#{emp_id}", emp_id);
				

				// The inner sendMail catches its own exceptions, so the loop always goes on to
				// mark the user sent, in a separate transaction per user, and to count the row.
				sendMail(to, title, nContent);
				
				updateSurveyUserSend(sur_no,emp_id); // 메일 보내기 업데이트

				count ++;
			}
			i++;
		}
		return count;
	}
	
	/**
	 * 메일 보내기
	 * 
	 * @param to
	 *            (수신자)
	 * @param title
	 *            (제목)
	 * @param content
	 *            (내용)
	 */
	void sendMail(String to, String title, String content) {

		GlobalConfig gcfg = GlobalConfig.getInstance();
		// The "mail" config value is JSON with an smtp object (server, port, user, passwd, ssl)
		// and top-level from, test_mode and test_to.
		String strMail = gcfg.value("mail");

		String smtpServer = "";
		int port = 25;
		String user = "";
		String passwd = "";
		String from = "";
		boolean ssl = false;
		boolean test_mode = false;
		String test_to[] = null;

		try {
			JSONObject mobj = (JSONObject)JSONValue.parse(strMail);
			
			JSONObject smtp = mobj.getObject("smtp");

			smtpServer  = smtp.getString("server");
			port        = smtp.getInt("port");
			// A port of 0 falls back to 25.
			if (port == 0) port = 25;
			user        = smtp.getString("user");
			passwd      = smtp.getString("passwd");
			ssl         = smtp.getBoolean("ssl");
			from        = mobj.getString("from");
			test_mode   = mobj.getBoolean("test_mode");
			String tmp  = mobj.getString("test_to");

			test_to     = StringUtil.getArray(tmp,",");

			MailTool mtool = null;
			// An empty user selects the MailTool constructor without credentials.
			if (user.equals("")) {
				mtool = new MailTool(smtpServer, port);
			} else {
				mtool = new MailTool(smtpServer, port, user, passwd);
			}
			mtool.setSSL(ssl);

			// In test mode the given recipient is not used; one copy goes to each comma-separated
			// test_to address instead. Otherwise one copy goes to to. Each send is logged.
			if (test_mode) {
				for(int i = 0; i < test_to.length; i++){
					to = test_to[i];
					mtool.send(from, to, title, content, null);
					Log.biz.info("> Send Mail :" + from + "->" + to + ":" + title);
				}
			} else {
				mtool.send(from, to, title, content, null);
				Log.biz.info("> Send Mail :" + from + "->" + to + ":" + title);
			}
			
		} catch (Exception e) {
			// Any Exception or Error, including a config value that does not parse, is logged with
			// the recipient and not rethrown, so the caller cannot tell that a send failed.
			Log.act.err("sendMail :" + to, e);
			e.printStackTrace();
		}catch (Error e) {
			Log.act.err("sendMail :" + to, e);
			e.printStackTrace();
		}
	}
	
	/** 설문 발송 업데이트 */
	public TrxResult updateSurveySend(Data data) {
 		TrxContext trx = null;
		int count = 0;
		
		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			SurveyDAO dao = new SurveyDAO(trx.getConnection());
			// A single DAO update in its own transaction.
			count = dao.updateSurveySend(data); // 설문 발송 업데이트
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


	/**
	 * Commits on each call, so when sendMail runs it for many users, each update stands alone and
	 * earlier ones stay if a later one fails.
	 */
	public TrxResult updateSurveyUserSend(String sur_no, String usr_id) {
 		TrxContext trx = null;
		int count = 0;
		
		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			SurveyDAO dao = new SurveyDAO(trx.getConnection());
			count = dao.updateSurveyUserSend(sur_no,usr_id); // 응답자 발송 업데이트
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
	
	/** 설문 삭제 */
	public TrxResult deleteSurvey(Data data) {
 		TrxContext trx = null;
		int count = 0;
		data.get("sur_no");
		
		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			SurveyDAO dao = new SurveyDAO(trx.getConnection());
			// Answers, questions and respondents are removed before the survey row, all in one
			// transaction, so either all five deletes commit or none does. TrxResult reports the
			// count from deleteSurvey.
			count = dao.deleteSurveyAnswerObj(data); // 설문 답변 삭제
			count = dao.deleteSurveyAnswerSbj(data); // 설문 답변 삭제
			count = dao.deleteSurveyQuestion(data); // 설문 문항 삭제
			count = dao.deleteSurveyUser(data); // 설문 응답자 삭제
			count = dao.deleteSurvey(data); // 설문 삭제
			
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
	
	/** 사용자 전체 삭제 */
	public TrxResult deleteUser(Data data) {
 		TrxContext trx = null;
		int count = 0;
		
		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			SurveyDAO dao = new SurveyDAO(trx.getConnection());
			// One DAO deleteUser call in its own transaction; insertUser runs the same delete as
			// its first step.
			count = dao.deleteUser(data); // 사용자 삭제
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
	
	
}
