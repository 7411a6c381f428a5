/*
 * Builds workflow status counts and task lists for the logged-in user over one WorkflowMap taken
 * from the Wfms cache. queryStatus groups the map's ActFlows by workflow and runs one count query
 * per enabled item, storing each Result in results. getStatusCount reads from results afterwards,
 * so queryStatus must run first. queryList builds a single detail query for one ActFlow, an
 * optional activity and one item. SQL is put together from the workflow's fragments, and bind
 * values are collected in the same order as their placeholders. User ids come from the session
 * attribute "egene.user".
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

public class WfmBean {
	public String wfm_id;
	public WorkflowMap wfm;		// 사용자 권한 소유 WorkflowMap<atf>
	public AList results;		// <wof>(mini elem) <atf.item(count)>(results)
	
	/**
	 * wfm comes from the shared Wfms cache. results stays empty until queryStatus fills it.
	 */
	public WfmBean(String wfm_id){
		this.wfm_id = wfm_id;
		Wfms wfms = Wfms.getInstance();
		wfm = wfms.getWorkflowMap(wfm_id);
		results = new AList();
	}
	
	
	/**
	 * Looks up the workflow's list by atf.wof_id, then the Result stored under the key
	 * "atfId.ITEM". For example, atf "A1" with item index 1 gives "A1." plus ITEMS[1]. It returns
	 * -1 when that Result is absent or failed; otherwise the activity counts its own rows from the
	 * record set.
	 */
	public int getStatusCount(ActFlow atf, AFAct act, int item) {
		int cnt = 0;
		String[] ITEMS = ActFlow.ITEMS();
		AList l = (AList)results.get(atf.wof_id);		//get mini wf elem.
		String key = atf.id+"."+ITEMS[item];			//Find atf.result
		Result r = (Result)l.get(key);
		if(r == null || r.isError) return -1;
		RecordSet rs = r.getRecordSet();
		cnt = act.getStatusCount(rs);
		return cnt;
	}
	
	/**
	 * wof Loop
	 * - instance the child of wfm.
	 * - query each workflow(wof).
	 * @param session HttpSession
	 * @param data request data
	 */
	public void queryStatus(HttpSession session, Data data) {
		// First pass puts ActFlows that share a workflow into one WFObj, keyed by workflow id.
		// Null children are skipped.
		int size = wfm.getItemCount();
		AList l = new AList();
		for(int i=0;i<size;i++) {
			ActFlow atf = wfm.getChildAt(i);
			if(atf != null) {
				Workflow wof = atf.getWorkflow();
				WFObj wo = (WFObj)l.get(wof.id);
				if(wo == null) {
					wo = new WFObj(wof);
					l.add(wof.id, wo);
				}
				wo.addActFlow(atf);
			}
		}
		// Second pass runs each workflow's queries once and stores the list under the workflow id.
		// getStatusCount finds it there through atf.wof_id.
		for(int i=0;i<l.size(); i++) {
			WFObj wo = (WFObj)l.get(i);
			AList list = wo.queryStatus(session, data);
			results.add(wo.id, list);
		}
	}
	

	/**
	 * Takes atf_id, ata_id and the item index from the request data and passes them to the
	 * overload.
	 */
	public Result queryList(HttpSession session, Data data) {
		String atf_id = data.get("atf_id");
		String ata_id = data.get("ata_id");
		int item = data.getInt("item"); 
		Result result = queryList(session, data, atf_id, ata_id, item);
		return result;
	}
	
	
	public Result queryList(HttpSession session, Data data
			, String atf_id, String ata_id, int item) {
		Result result = null;

		// An unknown ActFlow id yields an error Result with code WFM-10001 instead of an
		// exception.
		ActFlow atf = wfm.getChild(atf_id);
		if(atf == null) {
			result = new Result(new BizError("WFM-10001", "ActFlow["+atf_id+"] not found."));
			return result;
		}
		
		// An empty ata_id leaves ata null. The query then covers every activity of the ActFlow.
		AFAct ata = null;
		if(!ata_id.equals("")) {
			ata = atf.getChild(ata_id);
		}
		
		Workflow wof = atf.getWorkflow();
		WFObj wo = new WFObj(wof);
		// A fresh WFObj is used here, unrelated to the ones made by queryStatus. Any exception,
		// including a BizError thrown for a missing prefix or user, comes back as a WFM-10003
		// Result.
		try{
			result = wo.queryList(session, data, atf, ata, item);
		}catch (Exception e) {
			result = new Result(new BizError("WFM-10003", e));
		}
		return result;
	}
	

	/**
	 * Binds one Workflow to the ActFlows that use it. id mirrors the workflow id so the WFObj can
	 * be looked up in an AList.
	 */
	public class WFObj {
		String id;
		Workflow wof;
		AList atfs;		// atf(s)
		
		public WFObj(Workflow w) {
			setWorkflow(w);
		}
		
		public void setWorkflow(Workflow w) {
			wof = w;
			id = wof.id;
			atfs = new AList();
		}
		
		public void addActFlow(ActFlow atf) {
			atfs.add(atf.id, atf);
		}
		
		/**
		 * Returns an AList of Results keyed "atfId.ITEM", one for each enabled item of each
		 * ActFlow. The list is empty when the entity prefix or the session user is missing.
		 */
		public AList queryStatus(HttpSession session, Data data) {
			String[] ITEMS = ActFlow.ITEMS();
			AList list = new AList();
			Result r = null;
			Entity ent = wof.getEntity();
			String prefix = (ent!=null)?ent.prefix:null;
			if(prefix == null) return list;
			String emp_id = "";
			String dpt_id = "";
			String org_id = "";

			User user = (User)session.getAttribute("egene.user");
			if(user == null) {
				Log.biz.err("User's Info not found in Session.");
				return list;
			}
			emp_id = user.emp_id;
			dpt_id = user.dpt_id;
			org_id = user.org_id;
			
			for(int i=0;i<atfs.size(); i++) {
				ActFlow atf = (ActFlow)atfs.get(i);
				
				// Select SQL
				StringBuffer buf = new StringBuffer();
				// Counts rows per task: the column is the entity prefix plus "_tas_id", and the
				// rows are grouped later for each item.
				buf.append("select ").append(prefix).append("_tas_id tas_id, count(1) cnt ");
				buf.append("\nfrom ").append(wof.sql_from);
				// bWhere records whether a where clause has already been written. It is passed to
				// Condition and later decides whether an item's filter begins with where or with
				// and.
				boolean bWhere = (wof.sql_where != null && !wof.sql_where.trim().equals(""));
				if(bWhere) {
					buf.append("\nwhere ").append(wof.sql_where);
				}
				
				List ovals = new ArrayList(); 
				boolean bConds = false;
				if(wof.conds != null) {
					int csize = wof.conds.size();
					if(csize > 0) {
						// The workflow's configured conditions are applied to this request and
						// session. Their values are added to ovals in placeholder order.
						Condition cond = new Condition(bWhere);
						cond = wof.applyCondition(cond, session, data);
						bConds = cond.hasCondition();
						if(bConds) {
							String csql = cond.getSQLString();
							buf.append("\n");
							buf.append(csql);
							String [] v = cond.getValues(); 
							for(int j=0; v != null && j<v.length; j++) {
								ovals.add(v[j]);
							}
						}
					}
				}
				
				// The ActFlow's own SqlCond is appended after the workflow conditions, and its
				// values follow theirs in ovals. Once it produces a result, bConds is true, so
				// item filters begin with and.
				SqlCond cond = atf.getSqlCond();
				if(cond != null) {
					cond.parse(data);
					if(cond.hasResult()) {
						String s = cond.getSqlString();
						buf.append(s);
						ovals.addAll(cond.getValues());
						bConds = true;
					}
				}

				// Item filter fragments are chosen by the ActFlow's emp_cd and looked up by item
				// name.
				HashMap itemsSql = atf.getItemsSqls(atf.emp_cd);
				int idx=0;
				boolean[] items = atf.items();
				for(int j=0; j<items.length; j++) {
					// Each item starts from a fresh copy of ovals, so user ids added for one item
					// never reach the next item's query.
					List vals = new ArrayList(ovals);
					
					if(items[j]) {
						String sql = buf.toString();
						String s = "";
						String cn = "\nwhere ";
						if(bWhere || bConds) {
							cn = "\n    and ";
						}
						// The key is the ActFlow id plus "." plus the item name. getStatusCount
						// rebuilds the same key.
						String key = atf.id+".";
						key += ITEMS[j];
						String[] arr = null;
						int vcnt = 0;
						// ALL adds no user filter: only the shared where clause, the conditions
						// and the group by apply.
						if(ITEMS[j].equals("ALL")) {
							sql += "\ngroup by "+prefix+"_tas_id";
							arr = new String[vals.size()];
							arr = (String[])vals.toArray(arr);
							r = getResult(sql, arr);
							list.add(key, r);
						}else if(ITEMS[j].equals("ORG")) {
							s = (String)itemsSql.get(ITEMS[j]);
							sql += cn+s;
							sql += "\ngroup by "+prefix+"_tas_id";
							for(int k=0;k<s.length(); k++) {
								if(s.charAt(k) == '?') vcnt++;
							}
							for(int k=0;k<vcnt; k++) {
								vals.add(org_id);
							}
							arr = new String[vals.size()];
							arr = (String[])vals.toArray(arr);
							r = getResult(sql, arr);
							list.add(key, r);
						}else if(ITEMS[j].equals("DPT")) {
							s = (String)itemsSql.get(ITEMS[j]);
							sql += cn+s;
							sql += "\ngroup by "+prefix+"_tas_id";
							for(int k=0;k<s.length(); k++) {
								if(s.charAt(k) == '?') vcnt++;
							}
							for(int k=0;k<vcnt; k++) {
								vals.add(dpt_id);
							}
							arr = new String[vals.size()];
							arr = (String[])vals.toArray(arr);
							r = getResult(sql, arr);
							list.add(key, r);
						}else if(ITEMS[j].equals("EMP")) {
							s = (String)itemsSql.get(ITEMS[j]);
							sql += cn+s;
							sql += "\ngroup by "+prefix+"_tas_id";
							for(int k=0;k<s.length(); k++) {
								if(s.charAt(k) == '?') vcnt++;
							}
							for(int k=0;k<vcnt; k++) {
								vals.add(emp_id);
							}
							arr = new String[vals.size()];
							arr = (String[])vals.toArray(arr);
							r = getResult(sql, arr);
							list.add(key, r);
						}else if(ITEMS[j].equals("WOG") && atf.emp_cd.equals("101003")) {
							s = (String)itemsSql.get(ITEMS[j]);
							sql += cn+s;
							sql += "\ngroup by "+prefix+"_tas_id";
							for(int k=0;k<s.length(); k++) {
								if(s.charAt(k) == '?') vcnt++;
							}
							for(int k=0;k<vcnt; k++) {
								vals.add(emp_id);
							}
							arr = new String[vals.size()];
							arr = (String[])vals.toArray(arr);
							r = getResult(sql, arr);
							list.add(key, r);
						}
					}
				}
				
			}
			return list;
		}		
		
		/**
		 * Builds a join of the ActFlow's distinct activity and task pairs (t1) with the workflow's
		 * rows (t2) on task id. It throws BizError when the entity prefix or the session user is
		 * missing.
		 */
		public Result queryList(HttpSession session, Data data, ActFlow atf, AFAct ata, int item) throws Exception {
			String[] ITEMS = ActFlow.ITEMS();
			Result r = null;
			Entity ent = wof.getEntity();
			String prefix = (ent!=null)?ent.prefix:null;
			if(prefix == null) throw new BizError("WFM-10005", "");
			String emp_id = "";
			String dpt_id = "";
			String org_id = "";
			String act_id = (ata != null) ? ata.act_id : null;
			
			User user = (User)session.getAttribute("egene.user");
			if(user == null) {
				Log.biz.err("User's Info not found in Session.");
				throw  new BizError("WFM-10006", "User's Info not found in Session.");
			}
			emp_id = user.emp_id;
			dpt_id = user.dpt_id;
			org_id = user.org_id;
			
				// 공통 SQL
				StringBuffer buf = new StringBuffer();
				// The table names in t1 take the database owner prefix from GlobalResource. The
				// first placeholder is always the ActFlow id; the second is the activity id, and
				// only when ata is given.
				buf.append("\n select t1.*, t2.* ")
				   .append("\n from (select distinct a1.ats_act_id, a2.tas_id , a2.tas_name  ")
				   .append("\n         from "+GlobalResource.getInstance().getDbOwner()+"ewf_atf_tas a1, "+GlobalResource.getInstance().getDbOwner()+"ewf_task a2  ")
				   .append("\n         where a1.ats_tas_id = a2.tas_id ")
				   .append("\n             and a1.ats_atf_id = ? ");
				if(ata != null) {
					 buf.append("\n             and a1.ats_act_id = ? ");
				}
				
				// t2 selects each row's task id, its key (prefix plus "_id") and the workflow's
				// own select list. Its where clause, conditions and item filter are appended
				// before t2 is closed.
				buf.append("\n         ) t1, ")
				   .append("\n      ( ")
				   .append("\n       select  ").append(prefix).append("_tas_id tas_id, ")
				   							 .append(prefix).append("_id key, ").append(wof.sql_select)
				   .append("\n       from ").append(wof.sql_from);
				   
				
				boolean bWhere = (wof.sql_where != null && !wof.sql_where.trim().equals(""));
				if(bWhere) {
					buf.append("\nwhere ").append(wof.sql_where);
				}
				
				List ovals = new ArrayList(); 
				boolean bConds = false;
				if(wof.conds != null) {
					int csize = wof.conds.size();
					if(csize > 0) {
						Condition cond = new Condition(bWhere);
						cond = wof.applyCondition(cond, session, data);
						bConds = cond.hasCondition();
						if(bConds) {
							String csql = cond.getSQLString();
							buf.append("\n");
							buf.append(csql);
							String [] v = cond.getValues(); 
							for(int j=0; v != null && j<v.length; j++) {
								ovals.add(v[j]);
							}
						}
					}
				}
				
				HashMap itemsSql = atf.getItemsSqls(atf.emp_cd);
				int idx=0;
				int j=item;
				
					// Bind order follows placeholder order: the ActFlow id, then the activity id
					// if any, then condition values, then the user ids added below.
					List vals = new ArrayList();
					vals.add(atf.id);
					if(ata != null) {
						vals.add(act_id);
					}
					vals.addAll(ovals);
					String sql = null;
					String s = "";
					String cn = "\nwhere ";
					if(bWhere || bConds) {
						cn = "\n    and ";
					}
					String key = atf.id+".";
					key += ITEMS[j];
					String[] arr = null;
					int vcnt = 0;
					// ALL closes t2 and adds the workflow's order by with no user filter. Unlike
					// the other branches it falls through to the final return.
					if(ITEMS[j].equals("ALL")) {
						buf.append("\n       ) t2 ")
						   .append("\n where t1.tas_id = t2.tas_id ");
						
						if(wof.sql_orderby != null && !wof.sql_orderby.equals("")) {
							buf.append("\norder by "+wof.sql_orderby);
						}
						sql = buf.toString();
						arr = new String[vals.size()];
						arr = (String[])vals.toArray(arr);
						r = getResult(sql, arr);
					}else if(ITEMS[j].equals("ORG")) {
						s = (String)itemsSql.get(ITEMS[j]);
						buf.append(cn+s);
						buf.append("\n       ) t2 ")
						   .append("\n where t1.tas_id = t2.tas_id ");
						
						if(wof.sql_orderby != null && !wof.sql_orderby.equals("")) {
							buf.append("\norder by "+wof.sql_orderby);
						}
						sql = buf.toString();

						for(int k=0;k<s.length(); k++) {
							if(s.charAt(k) == '?') vcnt++;
						}
						for(int k=0;k<vcnt; k++) {
							vals.add(org_id);
						}
						arr = new String[vals.size()];
						arr = (String[])vals.toArray(arr);
						r = getResult(sql, arr);
						// Returning here ends the method with this item's Result.
						return r;
					}else if(ITEMS[j].equals("DPT")) {
						s = (String)itemsSql.get(ITEMS[j]);
						buf.append(cn+s);
						buf.append("\n       ) t2 ")
						   .append("\n where t1.tas_id = t2.tas_id ");
						
						if(wof.sql_orderby != null && !wof.sql_orderby.equals("")) {
							buf.append("\norder by "+wof.sql_orderby);
						}
						sql = buf.toString();
						
						for(int k=0;k<s.length(); k++) {
							if(s.charAt(k) == '?') vcnt++;
						}
						for(int k=0;k<vcnt; k++) {
							vals.add(dpt_id);
						}
						arr = new String[vals.size()];
						arr = (String[])vals.toArray(arr);
						r = getResult(sql, arr);
						return r;
					}else if(ITEMS[j].equals("EMP")) {
						s = (String)itemsSql.get(ITEMS[j]);
						buf.append(cn+s);
						buf.append("\n       ) t2 ")
						   .append("\n where t1.tas_id = t2.tas_id ");
						
						if(wof.sql_orderby != null && !wof.sql_orderby.equals("")) {
							buf.append("\norder by "+wof.sql_orderby);
						}
						sql = buf.toString();
						
						for(int k=0;k<s.length(); k++) {
							if(s.charAt(k) == '?') vcnt++;
						}
						for(int k=0;k<vcnt; k++) {
							vals.add(emp_id);
						}
						arr = new String[vals.size()];
						arr = (String[])vals.toArray(arr);
						r = getResult(sql, arr);
						return r;
					}else if(ITEMS[j].equals("WOG") && atf.emp_cd.equals("101003")) {
						s = (String)itemsSql.get(ITEMS[j]);
						buf.append(cn+s);
						buf.append("\n       ) t2 ")
						   .append("\n where t1.tas_id = t2.tas_id ");
						
						if(wof.sql_orderby != null && !wof.sql_orderby.equals("")) {
							buf.append("\norder by "+wof.sql_orderby);
						}
						sql = buf.toString();
						
						for(int k=0;k<s.length(); k++) {
							if(s.charAt(k) == '?') vcnt++;
						}
						for(int k=0;k<vcnt; k++) {
							vals.add(emp_id);
						}
						arr = new String[vals.size()];
						arr = (String[])vals.toArray(arr);
						r = getResult(sql, arr);
						return r;
					}
				
			// An item that matches no branch, such as WOG with a different emp_cd, leaves r null.
			// An index outside ITEMS throws, and the outer queryList turns that into an error
			// Result.
			return r;
		}		
	}
	
	/**
	 * Each overload opens a new DbMgr on the configured database name for a single query.
	 */
	Result getResult(String sql, String[] vals) {
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		Result r = db.query(sql, vals);
		return r;
	}
	
	/**
	 * Wraps the single value in a one-element array so it fills exactly one placeholder.
	 */
	Result getResult(String sql, String val) {
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		String[] vals = new String[1];
		vals[0] = val;
		Result r = db.query(sql, vals);
		return r;
	}
	
	Result getResult(String sql) {
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		Result r = db.query(sql);
		return r;
	}
}
