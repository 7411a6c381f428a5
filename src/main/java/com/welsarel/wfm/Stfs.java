package com.welsarel.wfm;

import org.lorberen.lang.AList;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

/**
 * Status Flows Cache :
 * get StatFlow, StfStat, StfTask instance.
 * stfs, stss, stts
 */
public class Stfs {
	/**
	 * One shared cache, built when the class loads. reset() swaps in a freshly loaded instance, so a
	 * caller still holding the old reference keeps reading its cached lists.
	 */
	private static volatile Stfs instance = new Stfs();
	public static Stfs getInstance(){
		return instance;
	}
	public static synchronized void reset(){
		instance = new Stfs();
	}
	AList stfs;			// StatFlow(s)
	AList stss;			// StfStat(s)
	AList stts;			// StfTask(s)
	
	private Stfs(){
		init();
	}
	
	/**
	 * Load order matters: each step looks up parents in the list filled by the step before. Flows
	 * come first, then stats by stf_id, then tasks by sts_id. If a query throws, later lists stay
	 * empty but not null.
	 */
	protected void init(){
		try{
			stfs = new AList();
			stss = new AList();
			stts = new AList();
			
			StfsDAO dao = new StfsDAO();
			Result r = dao.getStatFlows();		// StatFlow
			initStatFlows(r);
	
			r = dao.getStfStats();			// StfStat
			initStfStats(r);
			
			r = dao.getStfTasks();			// StfTask
			initStfTasks(r);
		}catch(Exception e){
			Log.cfg.err("Stfs init failed.", e);
		}
	}
	
	protected void initStatFlows(Result r){
		if(r.isError) return;
		RecordSet rs = r.getRecordSet();
		int i=0;
		while(rs.next()){
			StatFlow o = new StatFlow(rs);
			stfs.add(o.id, o);
			i++;
		}
	}
	
	protected void initStfStats(Result r){
		if(r.isError) return;
		RecordSet rs = r.getRecordSet();
		int i=0;
		while(rs.next()){
			StfStat o = new StfStat(rs);
			// A stat whose stf_id matches no flow is still cached. It gets a null parent and is
			// attached to no flow.
			StatFlow p = (StatFlow)stfs.get(o.stf_id);
			o.setParent(p);
			if(p != null) p.add(o.id, o);
			stss.add(o.id, o);
			i++;
		}
	}
	
	protected void initStfTasks(Result r){
		if(r.isError) return;
		RecordSet rs = r.getRecordSet();
		int i=0;
		while(rs.next()){
			StfTask o = new StfTask(rs);
			// As with stats, an unmatched sts_id leaves the task cached without a parent.
			StfStat p = (StfStat)stss.get(o.sts_id);
			o.setParent(p);
			if(p != null) p.add(o.id, o);
			stts.add(o.id, o);
			i++;
		}
	}
	
	public StatFlow getStatFlow(String id) {
		return (StatFlow)stfs.get(id);
	}
	
	public StfStat getStfStat(String id) {
		return (StfStat)stss.get(id);
	}
	
	public StfTask getStfTask(String id) {
		return (StfTask)stts.get(id);
	}
}
