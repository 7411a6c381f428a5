/*
 * Backs the customer-satisfaction survey screens. Read methods build Oracle SQL text around a
 * Condition object, bind its values in placeholder order and run it through a DbMgr on the
 * configured database, returning Result rows, paged where a page and size are passed. Write
 * methods open a TrxContext, hand its connection to a SatisfyDAO, commit on success and roll back
 * on any exception, returning a TrxResult. getSatisfy folds question and answer rows into Question
 * objects with QuestionSub children. The send flow picks target users from service requests,
 * stores them, mails each one that has an address a personal link and marks that user as sent in
 * its own transaction.
 */
package com.welsarel.satisfy;

import com.welsarel.efc.Contents;
import com.welsarel.efc.GlobalConfig;
import com.welsarel.survey.Question;
import com.welsarel.survey.QuestionSub;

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

public class SatisfyHome {

	// 고객만족도 관리 목록
	public Result getSatisfyList(Data params) {
		Result r = null;
		
		// Page and size default to 1 and 10 when the request does not carry them.
		int curPage = 1;
		if(params.valid("curpage")) {
			
			curPage = params.getInt("curpage");
		}
		
		int pageSize = 10;
		if(params.valid("pagesize")) pageSize = params.getInt("pagesize");

		// Condition(false) is used where the condition text is the first filter after the from
		// clause; the methods that append it after an existing where clause use Condition(true).
		Condition cond = new Condition(false); // 검색조건
		// dt_type 1, 2 or 3 chooses which date column (sdate, edate or send_dt) the sdate to edate
		// range below filters on.
		String colName = "";
		if(params.get("dt_type").equals("1")) colName = "sdate";
		if(params.get("dt_type").equals("2")) colName = "edate";
		if(params.get("dt_type").equals("3")) colName = "send_dt";

		cond.addBetween(colName, params.get("sdate"), params.get("edate"));	
		cond.addLike("title", params.get("title"));
		cond.add("sel_yn", params.get("sel_yn"));  
		cond.add("send_yn", params.get("send_yn"));
		

		// over_yn is '0' while today's date, as yyyymmdd text, lies between sdate and edate and
		// '1' otherwise; the comparison works because both columns hold the same fixed-width
		// yyyymmdd text.
		String sql = new StringBuffer()	
		.append("\n\tselect ")
		.append("\n      sur_no ")
		.append("\n     ,title ")
		.append("\n     ,contents ")
		.append("\n     ,templ ")
		.append("\n     ,sdate ")
		.append("\n     ,edate ")
		.append("\n     ,ser_sdate ")
		.append("\n     ,ser_edate ")
		.append("\n     ,send_cnt ")
		.append("\n     ,send_yn ")
		.append("\n     ,send_dt ")
		.append("\n     ,answer_cnt ")
		.append("\n     ,sel_yn ")
		.append("\n     ,use_yn ") 
		.append("\n     ,(case when to_char(sysdate, 'yyyymmdd') between sdate and edate then '0' else '1' end ) over_yn ")
		.append("\n from " + GlobalResource.getInstance().getDbOwner() + "etb_satisfy ")
		.append(cond.getSQLString())
		.append("\n\torder by sur_no desc").toString();
		
		// The values come back in the order the conditions were added, matching the placeholders
		// in the condition text.
		String [] vals = cond.getValues();
						
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		 r = db.query(sql, vals, curPage, pageSize);
	 
     	return r;
	}
	
	// 고객만족도 대상 서비스 그룹 목록
	public Result getSatisfyServiceList(Data params) {
		Result r = null;
		
		// Active service groups and services that have both a template code and a column code are
		// unioned into the same four columns, then walked as a tree from the rows with no parent;
		// level gives each row's depth and every name gets a "- " prefix.
		String sql = new StringBuffer()
		.append("\n select ")
		.append("\n      bsg_id    ")
		.append("\n     ,'- ' || bsg_name bsg_name ")
		.append("\n     ,bsg_pid   ")
		.append("\n     ,level lev ")
		.append("\n from ( ")
		.append("\n     select ")
		.append("\n          bsg_id   ")
		.append("\n         ,bsg_name ")
		.append("\n         ,bsg_pid  ")
		.append("\n     from " + GlobalResource.getInstance().getDbOwner() + "ecf_bizsvcgroup ")
		.append("\n     where bsg_used = '1' ")
		.append("\n     union  ")
		.append("\n     select ")
		.append("\n          bsc_id     bsg_id   ")
		.append("\n         ,bsc_name   bsg_name ")
		.append("\n         ,bsc_bsg_id bsg_pid  ")
		.append("\n     from "+ GlobalResource.getInstance().getDbOwner() + "ecf_bizservice t1, " + GlobalResource.getInstance().getDbOwner() + "ecf_bizsvc_sat t2 ")
		.append("\n     where t1.bsc_id = t2.bss_svc_id ")
		.append("\n       and t1.bsc_used ='1' ")
		.append("\n       and t2.bss_tmpl_cd is not null ")
		.append("\n       and t2.bss_col_cd is not null ")
		.append("\n ) ")
		.append("\n start with bsg_pid is null ")
		.append("\n connect by prior bsg_id = bsg_pid ")
		.toString();
		
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		r = db.query(sql, null);
		return r;
	}
	
	// 고객만족도 대상 EMAIL
	public Result getSatisfyUserEmail(Data params) { 
		Condition cond = new Condition(true); // 검색조건
		// The range is added only when both ends are present; appending 000000 and 235959 widens
		// two yyyymmdd days to cover them whole, so a start day D and end day E become D000000 and
		// E235959 against the request timestamp text.
		if(params.valid("ser_sdate") && params.valid("ser_edate"))
			cond.addBetween("t2.srm_req_dttm", params.get("ser_sdate") + "000000", params.get("ser_edate") + "235959");
		// The comma-separated service ids become an array for the in-list.
		String [] svcIds = StringUtil.getArray(params.get("srm_svc_ids"), ",");
		cond.addIn("t2.srm_svc_id", svcIds);
		cond.addIn("t1.emp_org_id", params.getArray("org_cds"));

		Result r = null;
		
		// The inner query keeps one row per active employee and e-mail with the highest request id
		// among the matching requests; joining that id back to eso_srm then adds the service of
		// that one request, so each employee appears once.
		String sql = new StringBuffer()
		.append("\n select t.*, t2.srm_svc_id \t\t\t\t\t\t")
		.append("\n from (\t\t\t\t\t\t\t\t\t\t\t") 
		.append("\n \tselect \t\t\t\t\t\t\t\t\t\t")  
		.append("\n      \t srm_req_emp_id \t\t\t\t\t\t")  
		.append("\n     \t,emp_email \t\t\t\t\t\t\t\t")  
		.append("\n     \t,max(srm_id) srm_id \t\t\t\t\t")  
		.append("\n \tfrom " + GlobalResource.getInstance().getDbOwner() + "ecf_employee t1, " + GlobalResource.getInstance().getDbOwner() + "eso_srm t2\t\t\t") 
		.append("\n \twhere t1.emp_id = t2.srm_req_emp_id  \t\t")  
		.append("\n  \t  and t1.emp_used = 1 \t\t\t\t\t\t")  
		.append("\n       and emp_email is not null  \t\t\t\t") 
		.append("\n" + cond.getSQLString())
		.append("\n \tgroup by srm_req_emp_id, emp_email ) t \t\t") 
		.append("\n \t, " + GlobalResource.getInstance().getDbOwner() + "eso_srm t2 \t\t\t\t\t\t\t\t") 
		.append("\n where t.srm_id = t2.srm_id ").toString();
		  
		String [] vals = cond.getValues();	 
		 
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		r = db.query(sql, vals);
		
		return r;	 
	}
	 
	// 고객만족도 대상 모두 List
	public Result getSatisfyUserListAll(Data params) {
		// The condition is appended after the where clause, so its text must continue it.
		Condition cond = new Condition(true); // 검색조건 
		cond.add("t1.sur_no", params.get("sur_no"));
		
		Result r = null;
		 
		// The org table is outer-joined, so an employee without an org still appears; no paging is
		// applied because callers such as the mail step need every target.
		String sql = new StringBuffer()
		.append("\n select                              ")
		.append("\n       emp_id                        ")
		.append("\n      ,emp_name                      ")
		.append("\n      ,t1.email                      ")
		.append("\n      ,t3.org_name                   ")
		.append("\n      ,emp_email                     ")
		.append("\n      ,emp_hphone                    ")
		.append("\n      ,svc_id                    \t") 
		.append("\n      ,srm_id,  sur_id, sur_no                    \t") 
		.append("\n from " + GlobalResource.getInstance().getDbOwner() + "etb_sat_user t1                ")
		.append("\n    , " + GlobalResource.getInstance().getDbOwner() + "ecf_employee t2                ")
		.append("\n    , " + GlobalResource.getInstance().getDbOwner() + "ecf_org t3                     ")
		.append("\n where t1.user_id = t2.emp_id        ")
		.append("\n   and t2.emp_org_id = t3.org_id(+)  ")
		.append(cond.getSQLString())
		.toString();
		
		String [] vals = cond.getValues();

		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		r = db.query(sql, vals);
		
		return r;
	}

	// 고객만족도 대상 List
	public Result getSatisfyUserList(Data params) {
		int curPage = 1;
		if(params.valid("curpage")) curPage = params.getInt("curpage");

		int pageSize = 10;
		if(params.valid("pagesize")) pageSize = params.getInt("pagesize");

		Condition cond = new Condition(false);       // 검색조건 
		cond.add("sur_no", params.get("sur_no"));
		cond.addLike("emp_name", params.get("emp_name"));
		cond.add("answer_yn", params.get("answer_yn")); 
		
		Result r = null;

		
		// The select is wrapped so the condition can filter on the computed answer_yn: '-' when no
		// send date exists, '응답' when an answer date exists and '미응답' when sent but not answered.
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
		.append("\n from " + GlobalResource.getInstance().getDbOwner() + "etb_sat_user t1, " + GlobalResource.getInstance().getDbOwner() + "ecf_employee t2 ")
		.append("\n    , " + GlobalResource.getInstance().getDbOwner() + "ecf_org t3, " + GlobalResource.getInstance().getDbOwner() + "ecf_dept t4 ")
		.append("\n where t1.user_id = t2.emp_id ")
		.append("\n   and t2.emp_org_id = t3.org_id(+) ")
		.append("\n   and t2.emp_dpt_id = t4.dpt_id(+) ")
		.append("\n ) ")
		.append(cond.getSQLString())
		.append("\n order by emp_name")
		.toString();
			 
		String [] vals = cond.getValues();

		// 공통 DBMS 사용
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		r = db.query(sql, vals, curPage, pageSize);
		
		return r;
	} 

	// 고객만족도 상세
	public Result getSatisfyDetail(Data p) {
		Result r = null;
		
		// period joins the start and end days reformatted as yyyy.mm.dd with " ~ " between them.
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
		.append("\n     ,svc_ids ")
		.append("\n     ,org_ids ")
		.append("\n from " + GlobalResource.getInstance().getDbOwner() + "etb_satisfy t ")
		.append("\n where t.sur_no = ? ")	// sur_no	
		.toString();
		
		String [] vals = new String[1];
		vals[0] = p.get("sur_no");
			
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		r = db.query(sql, vals);
		
		return r;
	} 
	
	// 객관식 문항별 응답 집계
	public Result getSatisfyResultObj(Condition cond, Data params)
	{	
		Result r = null;
		
		// total_answer_cnt counts every stored answer to the question in this survey, and
		// answer_cnt counts those whose answer number equals this option's qob_num; both
		// subqueries bind sur_no.
		String sql = new StringBuffer()
		.append("\n select ")
		.append("\n      t1.que_no ")
		.append("\n     ,t1.que_title ")
		.append("\n     ,t1.que_type ")
		.append("\n     ,t1.que_cols ")
		.append("\n     ,t2.qob_title ")
		.append("\n     ,t2.qob_num ")
		.append("\n     ,t3.qum_num ")
		.append("\n     ,(select count(*) from " + GlobalResource.getInstance().getDbOwner() + "etb_sat_answer_obj t4 where t3.que_no=t4.que_no and t3.templ_no = t4.templ_no and sur_no = ? ) total_answer_cnt ")
		.append("\n     ,(select count(*) from " + GlobalResource.getInstance().getDbOwner() + "etb_sat_answer_obj t4 where t3.que_no=t4.que_no and t3.templ_no = t4.templ_no and qob_num = t4.answer_num and sur_no = ?) answer_cnt ")
		.append("\n from " + GlobalResource.getInstance().getDbOwner() + "etb_sat_quest t1, " + GlobalResource.getInstance().getDbOwner() + "etb_sat_quest_obj t2, " + GlobalResource.getInstance().getDbOwner() + "etb_sat_quest_mapping t3 ")
		.append("\n where t1.que_no = t2.que_no(+) ")
		.append("\n   and t1.que_no = t3.que_no ")
		.append(cond.getSQLString())
		.append("\n order by to_number(t3.qum_num),qob_num ")
		.toString();
		 
		// The two sur_no placeholders sit in the select list, ahead of the condition's
		// placeholders in the SQL text, so they must be bound first; with que_type and templ_no in
		// the condition the array becomes sur_no, sur_no, que_type, templ_no.
		String [] vals = cond.getValues(); 
		 
		String [] vals1 = new String[vals.length +2]; 
		vals1[0] = params.get("sur_no");
		vals1[1] = params.get("sur_no");
		for(int i = 0; i< vals.length;i++){
			vals1[i+2] = vals[i];
		}
		  
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		r = db.query(sql, vals1);
		 
		return r;
	}
	
	/**
	 * Returns one row per stored free-text answer; the outer joins keep a question with no answer
	 * as a single row with an empty sbj_content. The ordering by to_number(qum_num) puts question
	 * 10 after 9, not after 1.
	 */
	public Result getSatisfyResultSbj(Condition cond, Data params) { 
		Result r = null;       
		
		String sql = new StringBuffer()
		.append("\n select ")
		.append("\n      t1.que_no ")
		.append("\n     ,t1.que_title ")
		.append("\n     ,t1.que_type ")
		.append("\n     ,t1.que_cols ")
		.append("\n     ,t2.sbj_content ")
		.append("\n     ,t3.qum_num ")
		.append("\n from " + GlobalResource.getInstance().getDbOwner() + "etb_sat_quest t1, " + GlobalResource.getInstance().getDbOwner() + "etb_sat_answer_sbj t2, " + GlobalResource.getInstance().getDbOwner() + "etb_sat_quest_mapping t3 ")
		.append("\n where t1.que_no   = t2.que_no(+) ")
		.append("\n   and t1.que_no   = t3.que_no ")
		.append("\n   and t2.templ_no(+) = t3.templ_no ")
		.append("\n   and t2.sur_no(+) = ?  ")
		.append(cond.getSQLString())
		.append("\n order by to_number(t3.qum_num) ")
		.toString();
		
		String [] vals = cond.getValues();
		
		// The sur_no placeholder in the where clause comes before the condition text, so it takes
		// position 0 and the condition values follow.
		String [] vals1 = new String[vals.length +1];
		vals1[0] = params.get("sur_no");
		for(int i = 0; i< vals.length;i++){
			vals1[i+1] = vals[i];
		}

		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		r = db.query(sql, vals1);
		
		return r;
	}

	// 만족도 회신 대상 목록
	public Result getSatisfyReplyList(Data params) {
		Result r = null;
		
		int curPage = 1;
		if(params.valid("curpage")) curPage = params.getInt("curpage");

		int pageSize = 10;
		if(params.valid("pagesize")) pageSize = params.getInt("pagesize");

		// The date range here always filters on send_dt, and the request's usr_id is matched
		// against the user_id column.
		Condition cond = new Condition(false); // 검색조건
		String colName = "send_dt";
		cond.addBetween(colName, params.get("sdate"), params.get("edate"));
		cond.addLike("title", params.get("title"));
		cond.add("reply_yn", params.get("reply_yn"));  
		cond.add("user_id", params.get("usr_id"));

		// reply_yn is '1' when an answer date exists and '0' otherwise; the join is wrapped so the
		// condition can filter on reply_yn and the other aliased columns.
		String sql = new StringBuffer()
		.append("\n select * ")
		.append("\n from ( ")
		.append("\n     select t1.sur_no,title, sdate, edate, user_id, email, t2.send_dt,t2.svc_id, t2.srm_id, sur_id ")
		.append("\n           , case when length(t2.answer_dt) > 0 then '1' else '0' end reply_yn, answer_dt ")
		.append("\n           , (case when to_char(sysdate, 'yyyymmdd') between sdate and edate then '0' else '1' end) over_yn ")
		.append("\n     from " + GlobalResource.getInstance().getDbOwner() + "etb_satisfy t1 , " + GlobalResource.getInstance().getDbOwner() + "etb_sat_user t2  ")
		.append("\n     where t1.sur_no = t2.sur_no  ")
		.append("\n ) ")
		.append(cond.getSQLString())
		.append("\n order by sur_no desc ")
		.toString();

		String [] vals = cond.getValues();
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());

		r = db.query(sql, vals, curPage, pageSize);
		return r;
	}

	// 만족도 회신 대상 서비스 별 만족도 Template
	public Result getTemplateNo(Data params) {
		// Looks up the template code stored for the service given as svc_id.
		Condition cond = new Condition(false);
		
		cond.add("bss_svc_id", params.get("svc_id"));
		
		Result r = null;
			
		String sql = new StringBuffer()
		.append("\n select ")
		.append("\n      bss_tmpl_cd ")
		.append("\n from " + GlobalResource.getInstance().getDbOwner() + "ecf_bizsvc_sat ")	
		.append(cond.getSQLString())
		.toString();
		
		String [] vals = cond.getValues();
	
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		r = db.query(sql, vals);
		
		return r;
	}
	
	// 질문 데이터 조회
	public Result getSatisfyQuestion(Condition cond, Data params) { 
		Result r = null;
		
		// Same question and option rows as the objective result query but without answer counts,
		// used to draw the blank form.
		String sql = new StringBuffer()
		.append("\n select ")
		.append("\n      t1.que_no ")
		.append("\n     ,t1.que_title ")
		.append("\n     ,t1.que_type ")
		.append("\n     ,t1.que_cols ")
		.append("\n     ,t2.qob_title ")
		.append("\n     ,t2.qob_num ")
		.append("\n     ,t3.qum_num ")
		.append("\n from " + GlobalResource.getInstance().getDbOwner() + "etb_sat_quest t1, " + GlobalResource.getInstance().getDbOwner() + "etb_sat_quest_obj t2, " + GlobalResource.getInstance().getDbOwner() + "etb_sat_quest_mapping t3 ")
		.append("\n where t1.que_no = t2.que_no(+) ")
		.append("\n   and t1.que_no = t3.que_no ")
		.append(cond.getSQLString())
		.append("\n order by to_number(t3.qum_num),qob_num ")
		.toString();
		
		String [] vals = cond.getValues();
		 
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		r = db.query(sql, vals);		
		return r;
	}	
	
	/**
	 * Builds the question list for a template: with a que_type of O or S it loads result rows with
	 * answers, otherwise plain question rows, and groups consecutive rows sharing a que_no into
	 * one Question. Any exception is logged and the list built so far is returned, so a failure
	 * can yield a partial or empty list.
	 */
	public List getSatisfy(Data params) {
		Connection con = null;
		 
		List list = new ArrayList();
		try {
			
			String type = "";
			Condition cond = new Condition(true);
			cond.add("t1.que_type",params.get("que_type"));
			cond.add("t3.templ_no",params.get("templ_no"));
		
			// Any non-empty que_type marks result mode, which decides below whether answer counts
			// and free-text answers are attached.
			if(params.valid("que_type")) type = "result";
			else type = "question"; 
				
			con = new DBSource().getConnection(GlobalConfig.getInstance().getDbName());

			new SatisfyDAO(con);
			
			Result r = null;
			
			if(params.get("que_type").equals("O"))
				r = getSatisfyResultObj(cond,params); 
			else if(params.get("que_type").equals("S"))
				r = getSatisfyResultSbj(cond,params);
			else
				r = getSatisfyQuestion(cond,params);
			
			
			// A failed query is treated as no rows rather than an error.
			RecordSet rs = r.isError ? new RecordSet() : r.getRecordSet();
			String oldQueNo = "";   
			 
			Question obj = null;	// 질문정보	
			String queNo = "";
			String queTitle = "";
			String queType = "";
			String qobTitle = "";
			String sbjContent = "";
			
			int queCols = 0; 
			int qobNum = 0;
			int qumNum = 0;
			int answerCnt = 0;
			int totalAnswerCnt = 0;
			
			while(rs.next()) {
				queNo 		 = rs.get("que_no");
				queTitle 	 = rs.get("que_title");
				queType 	 = rs.get("que_type");	 		// 질문 유형 (주관식/객관식)
				queCols 	 = rs.getInt("que_cols");	 
				qumNum 		 = rs.getInt("qum_num");		 
				qobNum 		 = rs.getInt("qob_num"); 
				qobTitle 	 = rs.get("qob_title"); 
				answerCnt 	 = rs.getInt("answer_cnt"); 
				totalAnswerCnt = rs.getInt("total_answer_cnt");

				
				sbjContent 	 = rs.get("sbj_content"); 
				
				// A new que_no closes the previous Question and starts the next; this relies on
				// rows of one question arriving next to each other, which the queries' ordering by
				// qum_num supplies.
				if (!oldQueNo.equals(queNo)) {
					if(obj!=null) { 
						list.add(obj);
					}
					obj = new Question();
					obj.setQueNo(queNo);	
					obj.setQueTitle(queTitle);	
					obj.setQueType(queType);	
					obj.setQueCols(queCols);	
					obj.setQumNum(qumNum);
				}	
				
				// Each row of an objective question is one option, so every such row adds a
				// QuestionSub; counts are copied only in result mode since the plain question
				// query has no count columns.
				if (queType.equals("O")) {	 
					QuestionSub qo = new QuestionSub(); 	
					qo.setQobNum(qobNum);
					qo.setQobTitle(qobTitle);
					
					if( type.equals("result")) { 
						qo.setAnswerCnt(answerCnt);
						qo.setTotalAnswerCnt(totalAnswerCnt);
					}
					obj.setQuestions(qo);
				}
				
				// In result mode each row of a subjective question is one written answer, added as
				// its own QuestionSub.
				if( type.equals("result") && queType.equals("S")) {
					QuestionSub qo = new QuestionSub(); 	
					qo.setSbjContent(sbjContent);
					obj.setQuestions(qo);
				}
				
				oldQueNo = queNo;
			}
			
			// The last Question is only added here, because no later change of que_no closes it.
			if(obj!=null) {  
				list.add(obj);
			}
		}
 		catch (SQLException e) {
 			Log.sql.err(e);
		}
		catch(Exception e) {
			Log.biz.err(e);
		}
		finally {
			// If the connection was never opened, close fails on null and is swallowed here along
			// with any close error.
			try { con.close(); }
			catch(Exception ignored) { }
		}
		return list;
	}
	  
	/**
	 * True when the employee in emp_id is registered as a target of survey sur_no; a failed query
	 * counts as not registered.
	 */
	public boolean checkUser(Data p) { 
		Result r = null;
		
		String sql = new StringBuffer()
		.append("\n select *  ")
		.append("\n from " + GlobalResource.getInstance().getDbOwner() + "etb_satisfy t ")	
		.append("\n     , " + GlobalResource.getInstance().getDbOwner() + "etb_sat_user t2 ")
		.append("\n where t.sur_no = t2.sur_no  ")
		.append("\n and t.sur_no = ? ")			// sur_no 
		.append("\n and t2.user_id = ?  ")
		.toString(); 
			
		String [] vals = new String[2];
		vals[0] = p.get("sur_no");
		vals[1] = p.get("emp_id");
	
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName()); 
		r = db.query(sql, vals);
		
		RecordSet rs = r.isError ? new RecordSet() : r.getRecordSet();
		
		return rs.next();
	}
	
	public boolean checkAnswer(Data p) {
		Result r = null;
		boolean rtnVal = false;
		
		// Counts the user's objective and free-text answers for the survey instance sur_id; union
		// drops a second row only when both counts are equal, which leaves the sum above zero
		// whenever either count is, so the check still holds.
		String sql = new StringBuffer()
		.append("\n select ")
		.append("\n     sum(cnt) cnt ")
		.append("\n from( ")
		.append("\n     select  ")
		.append("\n         count(*) cnt ")
		.append("\n     from " + GlobalResource.getInstance().getDbOwner() + "etb_sat_answer_obj ")
		.append("\n     where sur_id  = ? ")
		.append("\n       and user_id   = ? ")
		.append("\n     union   ")
		.append("\n     select  ")
		.append("\n         count(*) cnt ")
		.append("\n     from " + GlobalResource.getInstance().getDbOwner() + "etb_sat_answer_sbj ")
		.append("\n     where sur_id  = ? ")
		.append("\n       and user_id   = ? ")
		.append("\n ) ")
		.toString();
			
		String [] vals = new String[4];
		vals[0] = p.get("sur_id");
		vals[1] = p.get("user_id");
		vals[2] = p.get("sur_id");
		vals[3] = p.get("user_id");
	
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());		
		r = db.query(sql, vals);
		
		RecordSet rs = r.isError ? new RecordSet() : r.getRecordSet();
		if(rs.next() && rs.getInt("cnt") > 0)
			rtnVal = true;
		
		return rtnVal;
	}
	
	// 만족도 평가 질문지 생성
	public TrxResult insertSatisfy(Data p) {
		TrxContext trx = null;
		int count = 0;

		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();

			SatisfyDAO dao = new SatisfyDAO(trx.getConnection());
				
		
			count = dao.insertSatisfy(p);
				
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

	// 만족도 평가 대상자 추가
	public TrxResult insertSatisfyUser(Data p) {
		TrxContext trx = null;
		int count = 0;
		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
				
			SatisfyDAO dao = new SatisfyDAO(trx.getConnection());
			// The targets are read through getSatisfyUserEmail's own DbMgr, not the transaction's
			// connection, before any write starts.
			Result r = getSatisfyUserEmail(p);		
			RecordSet rs = r.isError ? new RecordSet() : r.getRecordSet();
			// send_cnt records how many targets were found and sel_yn marks the survey as having
			// its targets selected; both are written into p, so the caller's data changes too.
			p.put("send_cnt", String.valueOf(rs.getTotalCount()));
			p.put("sel_yn", "1");

			// Existing targets are removed first, so selecting again replaces the list instead of
			// adding duplicates.
			count = dao.deleteSatisfyUser(p);

			// count ends as the last DAO call's result, not a total of all four steps.
			count = dao.insertSatisfyUser(rs, p);
			count = dao.updateSatisfyUserCount(p);
			count = dao.updateSatisfyServiceDate(p);
			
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
	
	 // 고객만족도 응답
	public TrxResult insertSatisfyAnswer(Data p) {
		TrxContext trx = null;
		int count = 0;

		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();

			SatisfyDAO dao = new SatisfyDAO(trx.getConnection());
 
			// The answer rows, the user's answer date and the survey's answer count are written in
			// one transaction, so a failure in any step leaves none of them stored.
			count = dao.insertAnswer(p);
			
			count = dao.updateSatisfyAnswerDate(p);
			
			count = dao.updateSatisfyAnswerCount(p);
			
			 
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
	 * Returns a fixed base URL for "http" and, for "mail", JSON text with the same layout sendMail
	 * parses: an smtp object with server, port, user, passwd and ssl, then from, test_mode and
	 * test_to. Any other id gives an empty string.
	 */
	public String cfg(String id) {
		if("http".equals(id)) {
			return "http://203.0.113.10:9090";
		}
		else if("mail".equals(id)) {
			return new StringBuffer()
				.append("\n { ")
				.append("\n     \"smtp\": { ")
				.append("\n         \"server\":\"smtp.gmail.com\", ")
				.append("\n         \"port\":465, ")
				.append("\n         \"user\":\"mailer@mail.example\", ")
				.append("\n         \"passwd\":\"<SMTP_PASSWORD>\", ")
				.append("\n         \"ssl\":true, ")
				.append("\n         \"debug\":true ")
				.append("\n         }, ")
				.append("\n     \"from\": \"sender@mail.example\", ")
				.append("\n     \"test_mode\":false, ")
				.append("\n     \"test_to\":\"mailer@mail.example\", ")
				.append("\n     \"http\":\"http://apphost.example:9001\" ")
				.append("\n } ")
				.toString();
		}
		
		return "";
	}
	
	/**
	 * Mails each row of rs that has an email value and returns how many were sent. The body
	 * template gets #{http}, #{content} (with line breaks turned into <br>) and #{sur_no} filled
	 * once, then each recipient gets a copy with its own #{url} and #{emp_id}.
	 */
	public int sendMail(RecordSet rs, String sur_no, String title, String content) {
		int count =0;
		
		Contents ctts = Contents.getInstance();
		GlobalConfig gcfg = GlobalConfig.getInstance();
		
		String http = gcfg.value("http");
		gcfg.value("mail");

		String htmlContents = ctts.getContent("Satisfy.Mail.Content");

		// 파라미터 치환: 본문
		content = StringUtil.replace(content, "\n", "<br>");
		
		htmlContents = StringUtil.replace(htmlContents, "#{http}", http);
		htmlContents = StringUtil.replace(htmlContents, "#{content}", content);
		htmlContents = StringUtil.replace(htmlContents, "#{sur_no}", sur_no);
		String url = "/xetb/jsp/satisfy/sat_form.jsp?sur_no=" + sur_no;

		
		int i=0;
		while(rs.next()){
			if(rs.valid("email")) {		// 메일이 있는경우만 발송
				String to = rs.get("email");
				String emp_id = rs.get("emp_id");
				String svc_id = rs.get("svc_id");
				String srm_id = rs.get("srm_id");
				String sur_id = rs.get("sur_id");
				
				// Each parameter is appended only when non-empty; with emp_id E1, an empty svc_id,
				// srm_id R1 and sur_id S1 the link ends in sur_no=N&emp_id=E1&srm_id=R1&sur_id=S1.
				String nUrl = new String(url);
				if(emp_id.length() > 0) nUrl += "&emp_id=" + emp_id;
				if(svc_id.length() > 0) nUrl += "&svc_id=" + svc_id;
				if(srm_id.length() > 0) nUrl += "&srm_id=" + srm_id;
				if(sur_id.length() > 0) nUrl += "&sur_id=" + sur_id;

				String nContent = new String(htmlContents);
				nContent = StringUtil.replace(nContent, "#{url}", nUrl);
				nContent = StringUtil.replace(nContent, "#{emp_id}", emp_id);
				 
				// The mail sender logs its own failures and does not throw, so the user is still
				// marked as sent and counted after a failed send; each mark runs in its own
				// transaction.
				sendMail(to,title,nContent);
				updateSatisfyUserSend(sur_no, emp_id);
				count++;
			}
			i++;
		}		
		return count;
	}	

	/**
	 * Reads the mail JSON from GlobalConfig, builds a MailTool and sends one message; every
	 * Exception and Error is logged and printed, never passed to the caller.
	 */
	void sendMail(String to, String title, String content) {
		GlobalConfig gcfg = GlobalConfig.getInstance();
		String strMail = gcfg.value("mail");
		
		String smtpServer = "";
		int port = 25;
		String user = "";
		String passwd = "";
		String from = "";
		boolean ssl = false;
		
		boolean test_mode = false;
		String [] test_to = null;
		
		
		try{
			JSONObject mobj = (JSONObject) JSONValue.parse(strMail);
			JSONObject smtp = mobj.getObject("smtp");
			smtpServer = smtp.getString("server");
			port = smtp.getInt("port");
			// A port read as 0 falls back to 25, the starting default.
			if(port == 0) port = 25;
			
			user = smtp.getString("user");
			passwd = smtp.getString("passwd");
			ssl = smtp.getBoolean("ssl");
			
			from = mobj.getString("from");
	
			test_mode = mobj.getBoolean("test_mode");
			String tmp = mobj.getString("test_to");
			test_to = StringUtil.getArray(tmp, ",");
			
			MailTool mtool = null;
			// An empty user name selects the constructor without credentials.
			if(user.equals("")) mtool = new MailTool(smtpServer, port);
			else mtool = new MailTool(smtpServer, port, user, passwd);
			
			mtool.setSSL(ssl);
			
			// In test mode the message goes to each address in test_to in turn, and the real
			// recipient is not sent to.
			if(test_mode) {
				for(int i=0; i<test_to.length; i++) {
					to = test_to[i];
					mtool.send(from, to, title, content, null);
					Log.biz.info("> Send Mail :" + from + "->" + to + ":" + title);
				}
			}
			else {
				mtool.send(from, to, title, content, null);
				Log.biz.info("> Send Mail :" + from + "->" + to + ":" + title);
			}
		}catch(Exception e){
			Log.act.err("sendMail :" + smtpServer, e);	
			e.printStackTrace();			
		}catch(Error e){
			Log.act.err("sendMail :" + smtpServer, e);
			e.printStackTrace();			
		}
	}	

	/**
	 * Saves survey edits through the DAO in one transaction.
	 */
	public TrxResult updateSatisfy(Data p) {
		TrxContext trx = null;
		int count = 0;

		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
				
			SatisfyDAO dao = new SatisfyDAO(trx.getConnection());
				
			count = dao.updateSatisfy(p);
	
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
	 * Marks one target user of a survey as sent; sendMail calls this once per mailed row.
	 */
	public TrxResult updateSatisfyUserSend(String sur_no, String usr_id) {
		TrxContext trx = null;
		int count = 0;

		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
				
			SatisfyDAO dao = new SatisfyDAO(trx.getConnection());
				
			count = dao.updateSatisfyUserSend(sur_no,usr_id);
	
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
	 * Runs the DAO's service date update alone in its own transaction; insertSatisfyUser runs the
	 * same DAO call inside its own transaction.
	 */
	public TrxResult updateSatisfyServiceDate(Data p) {
		TrxContext trx = null;
		int count = 0;

		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
				
			SatisfyDAO dao = new SatisfyDAO(trx.getConnection());
				
			count = dao.updateSatisfyServiceDate(p);
	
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
	 * Runs the DAO's send update for the survey in one transaction.
	 */
	public TrxResult updateSatisfySend(Data p) {
		TrxContext trx = null;
		int count = 0;

		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());

			trx.begin();
				
			SatisfyDAO dao = new SatisfyDAO(trx.getConnection());
				
			count = dao.updateSatisfySend(p);
	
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

	public TrxResult deleteSatisfy(Data p) {
		TrxContext trx = null;
		int count = 0;
		p.get("sur_no");

		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
				
			SatisfyDAO dao = new SatisfyDAO(trx.getConnection());
	
				// 응답 삭제
			count = dao.deleteSatisfyAnswerObj(p);

			count = dao.deleteSatisfyAnswerSbj(p);
			
				// The question mapping (etb_sat_quest_mapping) belongs to the template, keyed by
				// templ_no; a survey has none to delete.
			
				// 설문대상자 삭제
			count = dao.deleteSatisfyUser(p);
			
				// 설문상세 삭제
			count = dao.deleteSatisfy(p);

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
	 * Runs the DAO's user delete in its own transaction and returns its count.
	 */
	public TrxResult deleteUser(Data p) {
		TrxContext trx = null;
		int count = 0;

		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
				
			SatisfyDAO dao = new SatisfyDAO(trx.getConnection());
				
			count = dao.deleteUser(p);
				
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
