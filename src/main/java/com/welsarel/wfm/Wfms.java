/*
 * Loads the workflow model from the database into one shared in-memory instance and serves lookups
 * by id. init runs eleven named queries through WfmsDAO in a fixed order and hands each result to
 * a matching init method. Each init method builds one object per row, links it to a parent loaded
 * by an earlier step, and stores it in one of the keyed AList fields. The lookup and list getters
 * then read those fields. reset swaps in a freshly loaded instance, and getInstance returns
 * whichever instance was last published.
 */
package com.welsarel.wfm;

import com.welsarel.efc.Entity;
import com.welsarel.efc.EntityMap;
import com.welsarel.efc.ICE;

import org.lorberen.lang.AList;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class Wfms
{
	/**
	 * Volatile so that a caller of getInstance sees the instance published by the latest reset.
	 * The first instance is created, and so loaded from the database, when the class initialises.
	 */
	private static volatile Wfms wfms = new Wfms();

	/**
	 * Each list below is filled by its matching init method and keyed by id. The list getters
	 * return these lists themselves, so a change made by one caller is seen by every other caller
	 * of this instance.
	 */
	AList ents;
	AList wofs;
	AList acts;
	AList tasks;
	AList forms;
	AList ctls;
	AList maps;
	AList atfs;
	AList afacts;
	AList aftasks;
	
	public static Wfms getInstance()
	{
		return wfms;
	}

	/**
	 * Builds and loads a new instance; callers holding the old one keep reading it.
	 */
	public static synchronized void reset()
	{
		wfms = new Wfms();
	}

	private Wfms()
	{
		init();
	}

	/**
	 * The order of the steps below is required, because each step resolves parents through getters
	 * over lists filled by earlier steps. For example, tasks look up their activity, and act flow
	 * tasks look up both their task and their act flow activity, so moving a step earlier would
	 * make those parent lookups miss.
	 */
	protected void init()
	{
		try
		{
			ents = new AList();
			wofs = new AList();
			acts = new AList();
			tasks = new AList();
			forms = new AList();
			ctls = new AList();
			maps = new AList();
			atfs = new AList();
			afacts = new AList();
			aftasks = new AList();
			
			// Only the first six queries take this type argument; the map and act flow queries run
			// without one.
			String ent_type = "Workflow";
			
			WfmsDAO dao = new WfmsDAO();

			Result r = dao.getWFEntities(ent_type);
			this.initWFEntities(r);
			r = dao.getWorkflows(ent_type);
			this.initWorkflows(r);
			r = dao.getActivities(ent_type);
			this.initActivities(r);
			r = dao.getTasks(ent_type);
			this.initTasks(r);
			r = dao.getForms(ent_type);
			this.initForms(r);
			r = dao.getControls(ent_type);
			this.initControls(r);
			r = dao.getWfmaps();
			this.initMaps(r);
			r = dao.getActFlows();
			this.initActFlows(r);
			r = dao.getWfmapActFlows();
			this.initWfmapActFlows(r);
			r = dao.getAFActs();
			this.initAFActs(r);
			r = dao.getAFTasks();
			this.initAFTasks(r);
		}
		catch (Exception e)
		{
			// An exception outside the per-row handlers stops loading here, leaving the earlier
			// lists filled and the later ones empty, while the constructor still returns normally.
			Log.cfg.err("Wfms init failed.", e);
		}
	}
	
	
	protected void initWFEntities(Result r)
	{
		// As in every init method below, a failed query is skipped without logging, which leaves
		// this list empty.
		if (r.isError) return;
		
		ICE ice = ICE.getInstance();
		EntityMap map = ice.map();

		int i = 0;
		
		RecordSet rs = r.getRecordSet();
		while (rs.next())
		{
			String id = rs.get("ent_id");
			
			// A bad row is logged with its id and skipped, so the remaining rows still load.
			try
			{
				// The row supplies only an id; the entity definition comes from the shared
				// EntityMap and is wrapped as a WFEntity.
				Entity ent = map.getEntity(id);
				WFEntity went = null; 
				went = new WFEntity(ent);
				
				if (went != null) ents.add(id, went);
			}
			catch (Exception e)
			{
				Log.cfg.err("Wfms:WFEntity init failed[" + id + "] : ", e);
			}
				
			i++;
		}
	}

	protected void initWorkflows(Result r)
	{
		if (r.isError) return;
		
		int i = 0;
		
		RecordSet rs = r.getRecordSet();
		while (rs.next())
		{
			String id = rs.get("wof_id");
			
			try
			{
				Workflow item = new Workflow(rs);
				// Attaching the parent also registers this workflow in the entity's own item list,
				// through Workflow.setParent.
				WFEntity p = this.getEntity(item.pid);
				item.setParent(p);
				wofs.add(id, item);
			}
			catch (Exception e)
			{
				Log.cfg.err("Wfms:Workflows init failed[" + id + "] : ", e);
			}
				
			i++;
		}
	}

	protected void initActivities(Result r)
	{
		if (r.isError) return;
		
		int i = 0;
		
		RecordSet rs = r.getRecordSet();
		while (rs.next())
		{
			String id = rs.get("act_id");
			
			try
			{
				Activity item = new Activity(rs);
				Workflow p = this.getWorkflow(item.pid);
				item.setParent(p);
				acts.add(id, item);
			}
			catch (Exception e)
			{
				Log.cfg.err("Wfms:Activity init failed[" + id + "] : ", e);
			}
				
			i++;
		}
	}

	protected void initTasks(Result r)
	{
		if (r.isError) return;
		
		int i = 0;
		
		RecordSet rs = r.getRecordSet();
		while (rs.next())
		{
			String id = rs.get("tas_id");
			
			try
			{
				Task item = new Task(rs);
				// Tasks hang off activities, so initActivities must already have run.
				Activity p = this.getActivity(item.pid);
				item.setParent(p);
				tasks.add(id, item);
			}
			catch (Exception e)
			{
				Log.cfg.err("Wfms:Activity init failed[" + id + "] : ", e);
			}
				
			i++;
		}
	}

	protected void initForms(Result r)
	{
		if (r.isError) return;
		
		int i = 0;
		
		RecordSet rs = r.getRecordSet();
		while (rs.next())
		{
			String id = rs.get("frm_id");
			
			try
			{
				Form item = new Form(rs);
				Task p = this.getTask(item.pid);
				item.setParent(p);
				// Forms and controls are keyed by item.id rather than by the local id, which here
				// serves only the log message.
				forms.add(item.id, item);
			}
			catch (Exception e)
			{
				Log.cfg.err("Wfms:Form init failed[" + id + "] : ", e);
			}
				
			i++;
		}
	}

	protected void initControls(Result r)
	{
		if (r.isError) return;
		
		int i = 0;
		
		RecordSet rs = r.getRecordSet();
		while (rs.next())
		{
			String id = rs.get("ctl_id");
			
			try
			{
				Control item = new Control(rs);
				// Controls, like forms, are parented to a task.
				Task p = this.getTask(item.pid);
				item.setParent(p);
				ctls.add(item.id, item);
			}
			catch (Exception e)
			{
				Log.cfg.err("Wfms:Control init failed[" + id + "] : ", e);
			}
				
			i++;
		}
	}

	protected void initMaps(Result r)
	{
		if (r.isError) return;
		
		int i = 0;
		
		RecordSet rs = r.getRecordSet();
		while (rs.next())
		{
			String id = rs.get("wfm_id");
			
			try
			{
				// Maps have no parent; their act flows are attached later by initWfmapActFlows.
				WorkflowMap item = new WorkflowMap(rs);
				maps.add(id, item);
			}
			catch (Exception e)
			{
				Log.cfg.err("Wfms:Map init failed[" + id + "] : ", e);
			}
			
			i++;
		}
	}

	protected void initActFlows(Result r)
	{
		if (r.isError) return;
		
		int i = 0;
		
		RecordSet rs = r.getRecordSet();
		while (rs.next())
		{
			String id = rs.get("atf_id");
			
			try
			{
				ActFlow item = new ActFlow(rs);
				// Act flows are linked to a workflow through setWorkflow rather than setParent,
				// using their wof_id.
				Workflow wf = this.getWorkflow(item.wof_id);
				item.setWorkflow(wf);
				atfs.add(item.id, item);
			}
			catch (Exception e)
			{
				Log.cfg.err("Wfms:Actflow init failed[" + id + "] : ", e);
			}
			i++;
		}
	}

	protected void initWfmapActFlows(Result r)
	{
		if (r.isError) return;
		
		int i = 0;
		
		RecordSet rs = r.getRecordSet();
		while (rs.next())
		{
			// Each row of this link query pairs an act flow id with a map id, so one act flow can
			// be added to several maps. A row whose map is not found is skipped.
			String id = rs.get("atf_id");
			
			try
			{
				String pid = rs.get("wma_wfm_id");
				ActFlow item = this.getActFlow(id);
				WorkflowMap p = this.getWorkflowMap(pid);
				if (p != null) p.add(id, item);
			}
			catch (Exception e)
			{
				Log.cfg.err("Wfms:MapActflow init failed[" + id + "] : ", e);
			}
			i++;

		}
	}

	protected void initAFActs(Result r)
	{
		if (r.isError) return;
		
		int i = 0;
		
		RecordSet rs = r.getRecordSet();
		while (rs.next())
		{
			try
			{
				// Each act flow activity is linked twice, to its activity and to its owning act
				// flow, so both of those lists must already be loaded.
				AFAct item = new AFAct(rs);
				Activity act = this.getActivity(item.act_id);
				item.setActivity(act);
				ActFlow p = this.getActFlow(item.pid);
				item.setParent(p);
				afacts.add(item.id, item);
			}
			catch (Exception e)
			{
				Log.cfg.err("Wfms:AFAct init failed : ", e);
			}
			i++;
		}
	}
	
	protected void initAFTasks(Result r)
	{
		if (r.isError) return;
		
		int i = 0;
		
		RecordSet rs = r.getRecordSet();
		while (rs.next())
		{
			try
			{
				// This is the same pattern one level down: a task link plus a parent act flow
				// activity, which is why this step runs last.
				AFTask item = new AFTask(rs);
				Task task = this.getTask(item.tas_id);
				item.setTask(task);
				AFAct p = this.getAFAct(item.pid);
				item.setParent(p);
				aftasks.add(item.id, item);
			}
			catch (Exception e)
			{
				Log.cfg.err("Wfms:AFAct init failed : ", e);
			}
			i++;
		}
	}
	
	/**
	 * The lookups below load nothing themselves; they return what the list holds for the id, so
	 * they reflect only what init managed to load.
	 */
	public WFEntity getEntity(String id)
	{
		return (WFEntity)ents.get(id);
	}

	public Workflow getWorkflow(String id)
	{
		return (Workflow)wofs.get(id);
	}

	public Activity getActivity(String id)
	{
		return (Activity)acts.get(id);
	}

	public Task getTask(String id)
	{
		return (Task)tasks.get(id);
	}

	public Form getForm(String id)
	{
		return (Form)forms.get(id);
	}

	public Control getControl(String id)
	{
		return (Control)ctls.get(id);
	}

	public WorkflowMap getWorkflowMap(String id)
	{
		return (WorkflowMap)maps.get(id);
	}
	
	public ActFlow getActFlow(String id)
	{
		return (ActFlow)atfs.get(id);
	}
	
	public AFAct getAFAct(String id)
	{
		return (AFAct)afacts.get(id);
	}

	public AFTask getAFTask(String id)
	{
		return (AFTask)aftasks.get(id);
	}

	public AList getEntities()
	{
		return ents;
	}
	
	public AList getWorkflows()
	{
		return wofs;
	}
	
	public AList getActivities()
	{
		return acts;
	}
	
	public AList getTasks()
	{
		return tasks;
	}
	
	public AList getForms()
	{
		return forms;
	}
	
	public AList getControls()
	{
		return ctls;
	}
	
	public AList getWorflowMaps()
	{
		return maps;
	}

	public AList getActFlows()
	{
		return atfs;
	}

	public AList getAFActs()
	{
		return afacts;
	}

	public AList getAFTasks()
	{
		return aftasks;
	}
	
	
}
