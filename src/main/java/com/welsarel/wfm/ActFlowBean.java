/*
 * Counts and lists the tasks of one ActFlow, loaded by id from the Wfms singleton, for the
 * signed-in user. queryStatus has the inner WFObj build one grouped count query per enabled item
 * (ALL, ORG, DPT, EMP, WOG) and stores the Results in results under the workflow id.
 * getStatusCount and getStatusSum then read those stored Results, so queryStatus must run before
 * them. queryList builds a single paged detail query for one item, or for the combined EMP/WOG
 * case when init is 1. Every query runs through the getResult overloads, each of which opens a new
 * DbMgr on the configured database.
 */
package com.welsarel.wfm;

import com.welsarel.efc.Entity;
import com.welsarel.efc.GlobalConfig;
import com.welsarel.efc.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.lorberen.lang.AList;
import org.lorberen.lang.BizError;
import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.SqlCond;
import org.lorberen.slim.config.GlobalResource;

/**
 * <pre>
 * ActFlow Bean 
 * </pre>
 */
public class ActFlowBean{
	
	/**
	 * ActFlow Bean Constructor.
	 * 
	 */
	public ActFlowBean(String atf_id){
		// The flow comes from Wfms and may be null; only queryList checks for this and returns
		// error WFM-10001. results stays empty until queryStatus fills it.
		this.atf_id  = atf_id;
		Wfms   wfms  = Wfms.getInstance();
		atf			= wfms.getActFlow(atf_id);
		results     = new AList();
	}

	
	/**
	 * get Status Count
	 * 
	 * @return int	- count
	 * @param ActFlow atf
	 * @param AFAct act
	 * @param int item	- Item Number of Status
	 */
	public int getStatusCount(ActFlow atf, AFAct act, int item){
		int    cnt    = 0;
		String ITEMS[] = atf.ITEMS();
		
		// get result List of Workflow
		AList      l   = (AList)this.results.get(atf.wof_id);
		// item indexes ActFlow.ITEMS(), so flow "f1" with item 3 looks up "f1." plus the fourth
		// item name, the same key queryStatus used when it stored the Result.
		String     key = atf.id + "." + ITEMS[item];
		Result     r   = (Result)l.get(key);
		
		// -1 tells a missing or failed query apart from a genuine count of 0.
		if(r == null || r.isError) return(-1);
		
		RecordSet rs  = r.getRecordSet();
		
		// The act reads its own count out of the grouped rows, which hold one row per task with
		// its cnt.
		cnt = act.getStatusCount(rs);
		
		return(cnt);
	}
	
	/**
	 * get Status Sum
	 * 
	 * @return int	- sum
	 * @param int item	- Item Number of Status
	 */
	public int getStatusSum(int item){
		// Uses the bean's own atf rather than a caller-given one, and adds the counts of all of
		// its child acts for one item.
		int    cnt    = 0;
		String ITEMS[] = atf.ITEMS();
		
		// get result List of Workflow
		AList      l   = (AList)this.results.get(atf.wof_id);
		String     key = atf.id + "." + ITEMS[item];
		Result     r   = (Result)l.get(key);
		
		if(r == null || r.isError) return(-1);
		
		RecordSet rs  = r.getRecordSet();
		// The pointer is reset before the loop and again after it, so the first act and any later
		// reader of the same RecordSet both start at the first record.
		rs.reset();	// record pointer reset
		
		int  asize = 0;
		
		asize = atf.getItemCount();
		for(int j=0; j<asize; j++){
			AFAct act = atf.getChildAt(j);
			cnt += act.getStatusCount(rs);
		}
		rs.reset();	// record pointer reset
		
		return(cnt);
	}
	
	/**
	 * query status
	 * 
	 * @return	void
	 * @param	HttpSession session - session
	 * @param	Data data			- input user data
	 */
	public void queryStatus(HttpSession session, Data data){
		// l starts empty, so the lookup always misses and a new WFObj holding only this flow is
		// built on every call.
		AList     l		= new AList();
		Workflow  wof   = atf.getWorkflow();
		
		// WFM Object에 Workflow Object Map 추가
		WFObj	  wo      = (WFObj)l.get(wof.id);
		if(wo == null){ 
			wo = new WFObj(wof);
			l.add(wof.id, wo);
		}
		
		// 해당 ActFlow 추가
		wo.addActFlow(atf);
		
		// Runs every enabled item query for the flow and stores the list by workflow id, which is
		// where getStatusCount and getStatusSum look.
		AList      list = wo.queryStatus(session, data);
		results.add(wo.id, list);
	}
	
	/**
	 * query List
	 * 
	 * @return Result
	 * @param HttpSession session - session
	 * @param Data data			- input user data
	 */
	public Result queryList(HttpSession session, Data data){
		// Request data supplies the flow id, the act id (empty for the whole flow) and the item
		// index.
		String   atf_id = data.get("atf_id");
		String   ata_id = data.get("ata_id");
		int		 item   = data.getInt("item");
		
		Result   result = queryList(session, data, atf_id, ata_id, item);
		
		return(result);
	}
	
	/**
	 * query List
	 * 
	 * @return Result
	 * @param HttpSession session - session
	 * @param Data data			- input user data
	 * @param String atf_id		- Actual Flow id
	 * @param String ata_id		- Actual of Actual Flow id
	 * @param int item			- Item number
	 */
	public Result queryList(HttpSession session, Data data, 
			String atf_id, String ata_id, int item){
		
		Result   result = null;
		
		// The atf_id argument appears only in this message; the query itself always uses the flow
		// loaded by the constructor.
		if(atf == null){
			result = new Result(
				new BizError("WFM-10001", "ActFlow[" + atf_id + "] not found."));
			return(result);
		}
		
		Workflow  wof   = atf.getWorkflow();
		WFObj	  wo    = new WFObj(wof);
		AFAct     ata   = null;
		
		// An empty ata_id leaves ata null, which widens the list to every act of the flow; ata_id
		// must be non-null, because equals is called on it.
		if(!ata_id.equals("")){
			ata = (AFAct)atf.getChild(ata_id);
		}
		// Any exception from building or running the query, including a BizError or a bad item
		// index, comes back as a WFM-10003 error Result rather than being thrown.
		try{
			result          = wo.queryList(session, data, atf, ata, item);
		}catch(Exception e){
			result          = new Result(
					new BizError("WFM-10003", e));						
		}
		
		return(result);
	}
	
	/**
	 * check that a user given order-by clause holds only column names, commas and blanks
	 * 
	 * @return boolean
	 * @param String orderby	- order-by clause
	 */
	static boolean isSafeOrderBy(String orderby){
		// The input must be non-empty and may hold only letters, digits, underscore, dot, comma
		// and whitespace. For example "tas_name desc, t2.key" passes, while "name;x" or "f(x)"
		// fails because of ';' or the parentheses.
		return(orderby != null && orderby.matches("[A-Za-z0-9_.,\\s]+"));
	}
	
	/**
	 * WFM Object
	 * 	Workflow object 
	 * 
	 */	
	public class WFObj{
		
		/**
		 * id copies the workflow id and serves as the results key in queryStatus; atfs maps
		 * ActFlow ids to flows.
		 */
		String		 id;		// Workflow object id
		Workflow	 wof;
		AList        atfs;
		
		public WFObj(Workflow w){
			setWorkflow(w);
		}
		
		public void setWorkflow(Workflow w){
			this.wof = w;
			this.id  = this.wof.id;
			// Replacing the workflow also clears every flow added so far.
			this.atfs = new AList();
		}
		
		/** Add ActFlow
		 * @return  void
		 * @param	ActFlow		atf		- Active Workflow Object
		 */	
		public void addActFlow(ActFlow atf){
			// The flow's id is the key, so adding a flow with an id already present goes through
			// AList.add with that same key.
			this.atfs.add(atf.id, atf);
		}
		
		/** 
		 * query status
		 * 
		 * @return	AList	- result list
		 * @param	HttpSession h_session - session
		 * @param	Data data			- user input data
		 */
		public AList queryStatus(HttpSession h_session, Data data){
			// Returns a list keyed "flowId.ITEM" with one Result per item query that ran; items
			// that are disabled, or WOG for a non-matching emp_cd, get no entry.
			String[]  ITEMS = ActFlow.ITEMS();
			AList     list  = new AList();
			Result    r     = null;

			Entity	  ent   = wof.getEntity();
			String	  prefix= ent != null ? ent.prefix : null;
			
			// Without an entity prefix the task and key column names cannot be formed, so an empty
			// list is returned and no queries run.
			if(prefix == null) return(list);
			
			String    emp_id = "";
			String    dpt_id = "";
			String    org_id = "";

			User      user   =
					(User)h_session.getAttribute("egene.user");
			// The scope values for ORG, DPT and EMP come from the session user, so without one no
			// query runs.
			if(user == null){
				Log.biz.err("User's Info not found in Session.");
				return(list);
			}
			emp_id = user.emp_id;
			dpt_id = user.dpt_id;
			org_id = user.org_id;

			for(int i=0; i<atfs.size(); i++){
				ActFlow atf = (ActFlow)atfs.get(i);
				StringBuffer buf = new StringBuffer();
				buf.append("select t1.tas_id, count(1) cnt");
				// t1 holds the distinct (act, task) pairs linked to the flow; its one '?' is bound
				// to atf.id.
				buf.append( "\nfrom " +
						"( select distinct a1.ats_act_id, a1.ats_tas_id  tas_id " + 
					    "from " + GlobalResource.getInstance().getDbOwner()  +
					    "ewf_atf_tas a1 where a1.ats_atf_id = ?" +
					    ") t1," );
				// t2 exposes the entity's task id column as tas_id so the outer query can join it
				// to t1.
				buf.append("\n\t( select " + prefix + "_tas_id tas_id, "
							+ prefix + "_id \"key\" ");
				
				buf.append("\n\t  from " + wof.sql_from);
				// A blank or whitespace-only sql_where counts as no where clause.
				boolean bWhere = (wof.sql_where == null 
								|| wof.sql_where.trim().equals("")) ? false : true;
				if(bWhere){
					buf.append("\n\twhere " + wof.sql_where );
				}
				List ovals  = new ArrayList();	// store OutValue of SQL variable
				// atf.id comes first because t1's '?' is the first placeholder in the SQL text.
				ovals.add(atf.id);
				boolean bConds = false;
				if(this.wof.conds != null){
					int csize = wof.conds.size();
					if(csize > 0){
						// The Condition is built knowing whether a where clause has already been
						// written.
						Condition	cond = new Condition(bWhere);
						cond = this.wof.applyCondition(cond, h_session, data);
						bConds = cond.hasCondition();
						if(bConds){
							String csql = cond.getSQLString();
							buf.append("\n");
							buf.append(csql);
							// sql variable에 들어갈 data를 ovals에 저장
							String v[] = cond.getValues();
							// Condition values follow atf.id in the same order as their
							// placeholders in the text.
							for(int j=0; v!=null && j<v.length; j++) ovals.add(v[j]);
						}
					}
				}
				
				////////////////////////////////////////////////////////////
				// Start SqlCond Parsing...
				
				SqlCond   cond = atf.getSqlCond();
				if(cond != null){
					cond.parse(data);
					if(cond.hasResult()){
						String s = cond.getSqlString();
						buf.append(s);
						ovals.addAll(cond.getValues());
						// Setting bConds ensures the later item fragments are joined with "and"
						// even when no workflow condition applied.
						bConds = true;
					}
				}
				////////////////////////////////////////////////////////////
				// End SqlCond Parsing...
				
				HashMap itemsSql = atf.getItemsSqls(atf.emp_cd);
				int     idx      = 0;
				boolean items[]  = atf.items();
				for(int j=0; j<items.length; j++){
					// Each item gets a fresh copy of the shared bind values, so scope values added
					// for one item never carry over into the next.
					List vals     = new ArrayList(ovals);
					if(!items[j]) continue;
					String sql    = buf.toString();
					String s      = "";
					String cn     = "\n\twhere ";
					// The fragment opens a where clause only if neither sql_where nor any
					// condition has already done so.
					if(bWhere || bConds) cn = "\n\tand ";
					
					String key    = atf.id + ".";
					key += ITEMS[j];
					
					String[] arr  = null;
					int		 vcnt = 0;
					
					// ITEM에 따라 SqlString 변경 및 값 추가
					if(ITEMS[j].equals("ALL")){
						sql += "\n\t) t2 \n" +
							"where t1.tas_id = t2.tas_id \n" +
							"group by t1.tas_id";
						arr = new String[vals.size()];
						arr = (String[])vals.toArray(arr);
						r   = getResult(sql, arr);
						list.add(key, r);
					}else if(ITEMS[j].equals("ORG")){
						s = (String)itemsSql.get(ITEMS[j]);
						sql += cn + s;
						
						sql += "\n\t) t2 \n" +
							"where t1.tas_id = t2.tas_id \n" +
							"group by t1.tas_id";
						
						// get bind variable count
						for(int k=0; k<s.length(); k++)
							if(s.charAt(k) == '?') vcnt++;
							
						// One copy of the user's value is added for each '?' in the fragment; a
						// fragment with two '?' gets org_id twice, placed after atf.id and the
						// condition values.
						for(int k=0; k<vcnt; k++) vals.add(org_id);
						
						arr = new String[vals.size()];
						arr = (String[])vals.toArray(arr);
						r   = getResult(sql, arr);
						list.add(key, r);
					}else if(ITEMS[j].equals("DPT")){
						s = (String)itemsSql.get(ITEMS[j]);
						sql += cn + s;
						
						sql += "\n\t) t2 \n" +
							"where t1.tas_id = t2.tas_id \n" +
							"group by t1.tas_id";

						// get bind variable count
						for(int k=0; k<s.length(); k++)
							if(s.charAt(k) == '?') vcnt++;
						
						for(int k=0; k<vcnt; k++) vals.add(dpt_id);
						
						arr = new String[vals.size()];
						arr = (String[])vals.toArray(arr);
						r   = getResult(sql, arr);
						list.add(key, r);
					}else if(ITEMS[j].equals("EMP")){
						s = (String)itemsSql.get(ITEMS[j]);
						sql += cn + s;
						
						sql += "\n\t) t2 \n" +
							"where t1.tas_id = t2.tas_id \n" +
							"group by t1.tas_id";

						// get bind variable count
						for(int k=0; k<s.length(); k++)
							if(s.charAt(k) == '?') vcnt++;
						
						for(int k=0; k<vcnt; k++) vals.add(emp_id);
						
						arr = new String[vals.size()];
						arr = (String[])vals.toArray(arr);
						r   = getResult(sql, arr);
						list.add(key, r);
					}else if(ITEMS[j].equals("WOG")
							&& atf.emp_cd.equals("101003")){
						// WOG is queried only when emp_cd is "101003"; for any other code, no
						// entry is stored for this item.
						s = (String)itemsSql.get(ITEMS[j]);
						sql += cn + s;
						
						sql += "\n\t) t2 \n" +
								"where t1.tas_id = t2.tas_id \n" +
								"group by t1.tas_id";

						// get bind variable count
						for(int k=0; k<s.length(); k++)
							if(s.charAt(k) == '?') vcnt++;
						
						for(int k=0; k<vcnt; k++) vals.add(emp_id);
						
						arr = new String[vals.size()];
						arr = (String[])vals.toArray(arr);
						r   = getResult(sql, arr);
						list.add(key, r);
					}					
				}// end of for j
			}	// end of for i
			
			return(list);
		}// end of queryStatus
		
		/** 
		 * query List
		 * 
		 * @return	Result 
		 * @param	HttpSession h_session - session
		 * @param	Data data			- user input data
		 * @param	ActFlow atf			- ActFlow
		 * @param	AFAct ata			- Actual Act, or null
		 * @param	int item			- Item number
		 */
		public Result queryList(
				HttpSession h_session, Data data,
				ActFlow     atf,   AFAct  ata, int item) throws Exception{

			// Unlike queryStatus, this version throws BizError (WFM-10005 for no prefix, WFM-10006
			// for no user) rather than returning an empty result.
			String    ITEMS[] = ActFlow.ITEMS();
			String    s       = "";
			String    cn      = "";
			Result    r       = null;

			// check prefix of entity
			Entity	  ent   = wof.getEntity();
			String	  prefix= ent != null ? ent.prefix : null;
			if(prefix == null) throw new BizError("WFM-10005", "");

			// curpage and pagesize go unchanged into DbMgr.query for paging.
			int		  curpage    = data.getInt("curpage");
			int		  pagesize   = data.getInt("pagesize");
			
			String  emp_id = "";
			String  dpt_id = "";
			String  org_id = "";
			String  act_id = "";
			// act_id is bound only when an act was given, which matches the extra "and
			// a1.ats_act_id = ?" added to t1 below.
			act_id         = ata != null ? ata.act_id : "";
			
			
			User user = (User)h_session.getAttribute("egene.user");
			if(user == null){
				Log.biz.err("User's Info not found in Session.");
				throw new BizError("WFM-10006", "User's Info not found in Session.");
			}
			emp_id = user.emp_id;
			dpt_id = user.dpt_id;
			org_id = user.org_id;
			
			StringBuffer buf = new StringBuffer();
			buf.append( "\n select t1.ats_act_id, t1.tas_name, t2.* " + 
					"\n from " +
						"(select distinct " +
							"a1.ats_act_id, a2.tas_id , a2.tas_name  " +
						"\n         from " +
							GlobalResource.getInstance().getDbOwner() + "ewf_atf_tas a1, " +
							GlobalResource.getInstance().getDbOwner() + "ewf_task a2  " +
						"\n         where a1.ats_tas_id = a2.tas_id " +
						"\n             and a1.ats_atf_id = ? " );
			// This second placeholder in t1 is why act_id must come right after atf.id in vals.
			if(ata != null)
				buf.append(
					"\n             and a1.ats_act_id = ? " );
			
			buf.append(
					"\n         ) t1, " + 
					"\n      ( " +
						"\n       select  " +
							prefix + "_tas_id tas_id, " +	// 필수
							prefix + "_id \"key\", " + 
							wof.sql_select + 				// 필수 
						"\n       from " + wof.sql_from);
			// A blank or whitespace-only sql_where counts as no where clause.
			boolean bWhere = (wof.sql_where == null 
					|| wof.sql_where.trim().equals("")) ? false : true;
			if(bWhere){
				buf.append("\nwhere " + wof.sql_where );
			}
			List ovals  = new ArrayList();	// store OutValue of SQL variable
			boolean bConds = false;
			if(this.wof.conds != null){
				int csize = wof.conds.size();
				if(csize > 0){
					Condition	cond = new Condition(bWhere);
					cond = this.wof.applyCondition(cond, h_session, data);
					bConds = cond.hasCondition();
					if(bConds){
						String csql = cond.getSQLString();
						buf.append("\n");
						buf.append(csql);
						// sql variable에 들어갈 data를 ovals에 저장
						String v[] = cond.getValues();
						for(int j=0; v!=null && j<v.length; j++) ovals.add(v[j]);
					}
				}
			}
			
			HashMap itemsSql = atf.getItemsSqls(atf.emp_cd);
			int     idx      = 0;

			int j =item;
			// Bind order follows the SQL text: atf.id, then act_id when an act is given, then
			// condition values, then SqlCond values, then scope values.
			List vals     = new ArrayList();
			
			// t1의 bind 변수(ActFlow, Actual Act)를 먼저 추가
			vals.add(atf.id);
			if(ata != null) vals.add(act_id);
			vals.addAll(ovals);
			
			////////////////////////////////////////////////////////////
			// Start SqlCond Parsing...
			SqlCond   cond = atf.getSqlCond();
			if(cond != null){
				cond.parse(data);
				if(cond.hasResult()){
					String stmp = cond.getSqlString();
					buf.append(stmp);
					vals.addAll(cond.getValues());
					bConds = true;
				}
			}
			////////////////////////////////////////////////////////////
			// End SqlCond Parsing...

			String sql    = null;
			String key    = null;
			
			s = "";
			// Uses "and" once sql_where or any condition has already opened the where clause.
			cn     = "\nwhere ";
			if(bWhere || bConds) cn = "\n    and ";
			
			String kn    = atf.id + ".";
			kn  += ITEMS[j];
			key  = kn;

			String[] arr  = null;
			int		 vcnt = 0;


			// 다른쪽의 init값으로 -- 전체 item 일 경우
			int init = data.getInt("init");
			// init 1 overrides the item number: rows match the EMP fragment, or also the WOG
			// fragment when emp_cd is "101003".
			if(init == 1){	// ALL item
				s = "( (" + (String)itemsSql.get("EMP") + ")  ";
				
				if(atf.emp_cd.equals("101003")){
					// 생산현장 관리자만 해당
					s += "or (" + (String)itemsSql.get("WOG") + ") ";
				}
				// 개인 + 생산현장 관리자는 해당 공종 전체

				s += " )";

				buf.append(cn + s);

				buf.append(
						"\n       ) t2 " +
						"\n where t1.tas_id = t2.tas_id ");
				
				// A user-given sort is used only if it passes isSafeOrderBy; otherwise the
				// workflow's own sql_orderby applies, and with neither there is no order by.
				if(data.valid("orderby") && isSafeOrderBy(data.get("orderby")))
					buf.append("\norder by " + data.get("orderby"));
				else if(this.wof.sql_orderby != null 
						&& !this.wof.sql_orderby.equals(""))
					buf.append("\norder by " + this.wof.sql_orderby);

				sql = buf.toString();

				// get bind variable count
				for(int k=0; k<s.length(); k++)
					if(s.charAt(k) == '?') vcnt++;
				
				// Every '?' across both fragments takes emp_id, so an EMP fragment with one '?'
				// plus a WOG fragment with one '?' adds emp_id twice.
				for(int k=0; k<vcnt; k++) vals.add(emp_id);

				arr = new String[vals.size()];
				arr = (String[])vals.toArray(arr);
				r   = getResult(sql, arr, curpage, pagesize);
				return(r);
			}
			
			// ALL lists every row of t2 joined to the flow's tasks, with no scope fragment and no
			// extra bind values.
			if(ITEMS[j].equals("ALL")){
				buf.append(
						"\n       ) t2 " +
						"\n where t1.tas_id = t2.tas_id ");
				
				if(data.valid("orderby") && isSafeOrderBy(data.get("orderby")))
					buf.append("\norder by " + data.get("orderby"));
				else if(this.wof.sql_orderby != null 
						&& !this.wof.sql_orderby.equals(""))
					buf.append("\norder by " + this.wof.sql_orderby);

				sql = buf.toString();
				arr = new String[vals.size()];
				arr = (String[])vals.toArray(arr);

				r   = getResult(sql, arr, curpage, pagesize);
			}else if(ITEMS[j].equals("ORG")){
				s = (String)itemsSql.get(ITEMS[j]);
				buf.append(cn + s);
				buf.append(
						"\n       ) t2 " +
						"\n where t1.tas_id = t2.tas_id ");
				
				if(data.valid("orderby") && isSafeOrderBy(data.get("orderby")))
					buf.append("\norder by " + data.get("orderby"));
				else if(this.wof.sql_orderby != null 
						&& !this.wof.sql_orderby.equals(""))
					buf.append("\norder by " + this.wof.sql_orderby);

				sql = buf.toString();
				
				// get bind variable count
				for(int k=0; k<s.length(); k++)
					if(s.charAt(k) == '?') vcnt++;
					
				for(int k=0; k<vcnt; k++) vals.add(org_id);
				
				arr = new String[vals.size()];
				arr = (String[])vals.toArray(arr);
				r   = getResult(sql, arr, curpage, pagesize);
			}else if(ITEMS[j].equals("DPT")){
				s = (String)itemsSql.get(ITEMS[j]);
				buf.append(cn + s);
				buf.append(
						"\n       ) t2 " +
						"\n where t1.tas_id = t2.tas_id ");
				
				if(data.valid("orderby") && isSafeOrderBy(data.get("orderby")))
					buf.append("\norder by " + data.get("orderby"));
				else if(this.wof.sql_orderby != null 
						&& !this.wof.sql_orderby.equals(""))
					buf.append("\norder by " + this.wof.sql_orderby);

				sql = buf.toString();

				// get bind variable count
				for(int k=0; k<s.length(); k++)
					if(s.charAt(k) == '?') vcnt++;
				
				for(int k=0; k<vcnt; k++) vals.add(dpt_id);
				
				arr = new String[vals.size()];
				arr = (String[])vals.toArray(arr);
				r   = getResult(sql, arr, curpage, pagesize);
			}else if(ITEMS[j].equals("EMP")){
				s = (String)itemsSql.get(ITEMS[j]);
				buf.append(cn + s);
				buf.append(
						"\n       ) t2 " +
						"\n where t1.tas_id = t2.tas_id ");
				
				if(data.valid("orderby") && isSafeOrderBy(data.get("orderby")))
					buf.append("\norder by " + data.get("orderby"));
				else if(this.wof.sql_orderby != null 
						&& !this.wof.sql_orderby.equals(""))
					buf.append("\norder by " + this.wof.sql_orderby);

				sql = buf.toString();

				// get bind variable count
				for(int k=0; k<s.length(); k++)
					if(s.charAt(k) == '?') vcnt++;
				
				for(int k=0; k<vcnt; k++) vals.add(emp_id);
				
				arr = new String[vals.size()];
				arr = (String[])vals.toArray(arr);
				r   = getResult(sql, arr, curpage, pagesize);
			}else if(ITEMS[j].equals("WOG")){
				
				// For any other emp_cd no query runs and r stays null.
				if(atf.emp_cd.equals("101003")){
					// 생산현장 관리자만 해당
					s = (String)itemsSql.get(ITEMS[j]);
					buf.append(cn + s);
					buf.append(
							"\n       ) t2 " +
							"\n where t1.tas_id = t2.tas_id ");
					
					if(data.valid("orderby") && isSafeOrderBy(data.get("orderby")))
						buf.append("\norder by " + data.get("orderby"));
					else if(this.wof.sql_orderby != null 
							&& !this.wof.sql_orderby.equals(""))
						buf.append("\norder by " + this.wof.sql_orderby);

					sql = buf.toString();

					// get bind variable count
					for(int k=0; k<s.length(); k++)
						if(s.charAt(k) == '?') vcnt++;
					
					for(int k=0; k<vcnt; k++) vals.add(emp_id);
					
					arr = new String[vals.size()];
					arr = (String[])vals.toArray(arr);
					r   = getResult(sql, arr, curpage, pagesize);
				}
			}else{
				// none
				Log.cfg.err("ActFlow.queryStatus error: Item not setted.");
			}
			// r is null when the item name matched no branch or when WOG was skipped.
			return(r);
		}
	}
	
	/**
	 * -1 is passed for both curpage and pagesize.
	 */
	Result getResult(String sql,  String[] vals){
		return(getResult(sql, vals, -1, -1));
	}
	
	/**
	 * -1 is passed for both curpage and pagesize.
	 */
	Result getResult(String sql,  String  val){
		return(getResult(sql,  val, -1, -1));
	}
	
	/**
	 * -1 is passed for both curpage and pagesize.
	 */
	Result getResult(String sql){
		return(getResult(sql, -1, -1));
	}
	
	/**
	 * A new DbMgr is built on every call, using the database name from GlobalConfig, so no
	 * connection manager is shared between queries.
	 */
	Result getResult(String sql, String[] vals, int curpage, int pagesize){
		DbMgr  db  = null;
		Result r   = null;
		
		db = new DbMgr(GlobalConfig.getInstance().getDbName());
		r = db.query(sql, vals, curpage, pagesize);
		
		return(r);
	}
	
	Result getResult(String sql,  String  val, int curpage, int pagesize){
		DbMgr  db  = null;
		Result r   = null;
		// The single value is wrapped in a one-element array so it binds to the query's one
		// placeholder.
		String vals[] = new String[1];
		vals[0] = val;
		
		db = new DbMgr(GlobalConfig.getInstance().getDbName());
		r = db.query(sql, vals, curpage, pagesize);
		
		return(r);
	}
	
	Result getResult(String sql, int curpage, int pagesize){
		DbMgr  db  = null;
		Result r   = null;
		
		db = new DbMgr(GlobalConfig.getInstance().getDbName());
		// null is passed as the bind values, so the SQL is expected to contain no placeholders.
		r = db.query(sql, null, curpage, pagesize);
		
		return(r);
	}
	
	/**
	 * Kept as passed to the constructor, even when no flow was found for it.
	 */
	public String				atf_id;
	/**
	 * Null when Wfms has no flow for atf_id.
	 */
	public ActFlow				atf;
	// storing list of result
	public AList				results; // workflow_id별 결과
	// key : workflow_id
	// value : (key : atfid.item -- ex. atf01.ALL)
	//			value : query result (Result)
}
