/*
 * Reads and changes workflow definitions and the entities, activities, tasks, controls and forms
 * attached to them. Each read method takes the shared Sqls from the ICE singleton, runs one named
 * query with the given id or ids, and returns its Result unchanged. Each write method opens a
 * TrxContext on the database named by GlobalConfig, begins it, and gives its connection to a new
 * WofMgrDAO, then commits and returns the affected row count. Any exception rolls back, is logged
 * to Log.sql and is returned inside a TrxResult instead of being thrown, and the context is closed
 * in every case. The class has no fields, so calls share no state here.
 */
package com.welsarel.mgr.wof;

import com.welsarel.efc.GlobalConfig;
import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import java.sql.SQLException;

import org.lorberen.lang.BizError;
import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.TrxContext;
import org.lorberen.rdb.TrxResult;

public class WofMgr 
{
    public Result getWorkflowEntities()
    {
         ICE ice = ICE.getInstance();        
         Sqls    sqls    = ice.sqls();
         String  type = "Workflow";
         // The query parameter is the fixed string "Workflow" rather than a caller value, so this
         // method takes no arguments.
         Result  result = sqls.getResult("MGR.WOF.WorkflowEntities",type);
         return result;
         
    }
    public Result getWorkflows(String ent_id)
    {
         ICE ice = ICE.getInstance();        
         Sqls    sqls    = ice.sqls();
         Result  result = sqls.getResult("MGR.WOF.Entity.Workflows",ent_id);
         
         return result;
    }
    public Result getWorkflowMaps(String ent_id)
    {
         ICE ice = ICE.getInstance();        
         Sqls    sqls    = ice.sqls();
         Result  result = sqls.getResult("MGR.WOF.Entity.WorkflowMaps",ent_id);
         
         return result;
    }
    public Result getEntityTasks(String ent_id)
    {
         ICE ice = ICE.getInstance();        
         Sqls    sqls    = ice.sqls();
         Result  result = sqls.getResult("MGR.WOF.Entity.Tasks",ent_id);
         
         return result;
    }
    public Result getActivities(String wof_id)
    {
         ICE ice = ICE.getInstance();        
         Sqls    sqls    = ice.sqls();
         Result  result = sqls.getResult("MGR.WOF.Workflow.Activities",wof_id);
         
         return result;
    }
    public Result getActivityTasks(String wof_id,String act_id)
    {
         ICE ice = ICE.getInstance();        
         Sqls    sqls    = ice.sqls();
         // Starts as null, but one of the two branches below always assigns it before the return.
         Result  result  = null;
         // without an activity, list the tasks of the whole workflow
         if (act_id.equals("")) result = sqls.getResult("MGR.WOF.Workflow.Tasks",wof_id);
         else result  = sqls.getResult("MGR.WOF.Activity.Tasks",act_id);
         return result;
    }
     public Result getActivityControls(String wof_id,String act_id)
    {
         ICE ice = ICE.getInstance();        
         Sqls    sqls    = ice.sqls();
         Result  result  = null;
         // without an activity, list the controls of the whole workflow
         if (act_id.equals("")) result = sqls.getResult("MGR.WOF.Workflow.Controls",wof_id);
         else result  = sqls.getResult("MGR.WOF.Activity.Controls",act_id);
         return result;
    }
    public Result getWorkflow(String wof_id)
    {
         ICE ice = ICE.getInstance();        
         Sqls    sqls    = ice.sqls();
         Result  result = sqls.getResult("MGR.WOF.Workflow",wof_id);
         
         return result;
    }
    public Result   getActivity(String act_id)
    {
        ICE ice = ICE.getInstance();        
        Sqls        sqls     = ice.sqls();
        Result      result  = sqls.getResult("MGR.WOF.Activity",act_id);
        return result;
    }
     public Result   getTask(String tas_id)
    {
        ICE ice = ICE.getInstance();        
        Sqls        sqls     = ice.sqls();
        Result      result  = sqls.getResult("MGR.WOF.Task",tas_id);
        return result;
    }
     public Result   getControl(String ctl_id)
    {
        ICE ice = ICE.getInstance();        
        Sqls        sqls     = ice.sqls();
        Result      result  = sqls.getResult("MGR.WOF.Control",ctl_id);
        return result;
    }
    public Result getTaskControls(String tas_id)
    {
        ICE ice = ICE.getInstance();
        Sqls sqls = ice.sqls();
        Result result = sqls.getResult("MGR.WOF.Task.Controls",tas_id);
        return result;
    }
     public Result getTaskForms(String tas_id)
    {
        ICE ice = ICE.getInstance();
        Sqls sqls = ice.sqls();
        Result result = sqls.getResult("MGR.WOF.Task.Forms",tas_id);
        return result;
    }
    public Result getEntityForms(String ent_id)
    {
        ICE ice = ICE.getInstance();
        Sqls sqls = ice.sqls();
        Result result = sqls.getResult("MGR.WOF.Entity.Forms",ent_id);
        return result;
    }
     public Result getEntityFormsByNoCurForm(String ent_id,String frm_id)
    {
        ICE ice = ICE.getInstance();
        // The two ids go to the query in this order, entity first and form second.
        String[] vals = new String[2];
        vals[0]=ent_id;
        vals[1]=frm_id;
        Sqls sqls = ice.sqls();
        Result result = sqls.getResult("MGR.WOF.Entity.Forms.NoCurForm",vals);
        return result;
    }
    public TrxResult modifyControl(Data data)
    {
           // Stays null if the TrxContext constructor or the GlobalConfig lookup throws, which is
           // why rollback and close below check it first.
           TrxContext trx = null;
           int count = 0;
           try
           {
              trx = new TrxContext(GlobalConfig.getInstance().getDbName());
              trx.begin();
              WofMgrDAO dao = new WofMgrDAO(trx.getConnection());
              // The DAO works on the transaction's own connection, so its statements are inside
              // the begun transaction and are undone by the rollback in the catch blocks.
              count  = dao.modifyControl(data);
              trx.commit();
              // The count is only returned after commit succeeds; if commit throws, control goes
              // to a catch block and an error TrxResult is returned instead.
              return new TrxResult(count);
           }
           catch (SQLException e)
           {
             // Rollback comes before close, which happens in finally, so uncommitted changes are
             // discarded before the context is released.
             if (trx != null) trx.rollback();
             Log.sql.err(e);
             return new TrxResult(e);
           }
           catch (Exception e)
           {
             if (trx != null) trx.rollback();
             Log.sql.err(e);
             return new TrxResult(e);
           }
           finally
           {
             // Runs after both the success return and the error returns, so the context is closed
             // exactly once per call whenever it was created.
             if (trx != null) trx.close();
           }
    }
     public TrxResult modifyTask(Data data)
    {
           TrxContext trx = null;
           int count = 0;
           try
           {
              trx = new TrxContext(GlobalConfig.getInstance().getDbName());
              trx.begin();
              WofMgrDAO dao = new WofMgrDAO(trx.getConnection());
              // Same transaction pattern as modifyControl; only the DAO method differs.
              count  = dao.modifyTask(data);
              trx.commit();
              return new TrxResult(count);
           }
           catch (SQLException e)
           {
             if (trx != null) trx.rollback();
             Log.sql.err(e);
             return new TrxResult(e);
           }
           catch (Exception e)
           {
             if (trx != null) trx.rollback();
             Log.sql.err(e);
             return new TrxResult(e);
           }
           finally
           {
             if (trx != null) trx.close();
           }
    }
    public TrxResult modifyActivity(Data data)
    {
           TrxContext trx = null;
           int count = 0;
           try
           {
              trx = new TrxContext(GlobalConfig.getInstance().getDbName());
              trx.begin();
              WofMgrDAO dao = new WofMgrDAO(trx.getConnection());
              // Same transaction pattern as modifyControl, with the Data passed unchanged to the
              // DAO's activity update.
              count  = dao.modifyActivity(data);
              trx.commit();
              return new TrxResult(count);
           }
           catch (SQLException e)
           {
             if (trx != null) trx.rollback();
             Log.sql.err(e);
             return new TrxResult(e);
           }
           catch (Exception e)
           {
             if (trx != null) trx.rollback();
             Log.sql.err(e);
             return new TrxResult(e);
           }
           finally
           {
             if (trx != null) trx.close();
           }
    }
    public TrxResult modifyWorkflow(Data data)
    {
           TrxContext trx = null;
           int count = 0;
           try
           {
              trx = new TrxContext(GlobalConfig.getInstance().getDbName());
              trx.begin();
              WofMgrDAO dao = new WofMgrDAO(trx.getConnection());
              // Same transaction pattern as modifyControl, delegating to the DAO's workflow
              // update.
              count  = dao.modifyWorkflow(data);
              trx.commit();
              return new TrxResult(count);
           }
           catch (SQLException e)
           {
             if (trx != null) trx.rollback();
             Log.sql.err(e);
             return new TrxResult(e);
           }
           catch (Exception e)
           {
             if (trx != null) trx.rollback();
             Log.sql.err(e);
             return new TrxResult(e);
           }
           finally
           {
             if (trx != null) trx.close();
           }
    }
    public TrxResult modifyWorkflowFields(Data data)
    {
           TrxContext trx = null;
           int count = 0;
           try
           {
              trx = new TrxContext(GlobalConfig.getInstance().getDbName());
              trx.begin();
              WofMgrDAO dao = new WofMgrDAO(trx.getConnection());
              // Same transaction pattern, delegating to modifyWorkflowFields on the DAO; whatever
              // count it reports is returned.
              count  = dao.modifyWorkflowFields(data);
              trx.commit();
              return new TrxResult(count);
           }
           catch (SQLException e)
           {
             if (trx != null) trx.rollback();
             Log.sql.err(e);
             return new TrxResult(e);
           }
           catch (Exception e)
           {
             if (trx != null) trx.rollback();
             Log.sql.err(e);
             return new TrxResult(e);
           }
           finally
           {
             if (trx != null) trx.close();
           }
    }
    public TrxResult delete(String cmd,String wof_id)
    {
        // Passes "" as the item id, which fits "Workflow.Delete" because that branch never reads
        // id.
        return delete(cmd,wof_id,"");
    }
    public TrxResult delete(String cmd,String wof_id,String id)
    {
        // An empty wof_id is rejected before any transaction is opened, and the caller gets a
        // BizError with code WOF-1001. wof_id must be non-null, because equals is called on it.
        if (wof_id.equals("")) return new TrxResult(new BizError("WOF-1001","Workflow ID " + " invalid."));
        TrxContext trx = null;
        int count = 0;
        try
        {
           trx = new TrxContext(GlobalConfig.getInstance().getDbName());
           trx.begin();
           WofMgrDAO dao = new WofMgrDAO(trx.getConnection());
           // The literal is compared with cmd, so a null cmd matches no branch instead of
           // throwing.
           if ("Workflow.Delete".equals(cmd))
           {
               // Whole-workflow delete uses only wof_id. For the other commands the item id from
               // the caller is passed along with wof_id.
               count  = dao.delete(wof_id);
           }
           else if ("Activity.Delete".equals(cmd))
           {
               count  = dao.deleteActivity(wof_id,id);
           }
           else if ("Task.Delete".equals(cmd))
           {
               // The third DAO argument is always "" from this method.
               count  = dao.deleteTask(wof_id,id,"");
           }
           else if ("Control.Delete".equals(cmd))
           {
               // Both trailing DAO arguments are always "" from this method.
               count  = dao.deleteControl(wof_id,id,"","");
           }
           // Reached with count still 0 when cmd matches none of the four commands; the empty
           // transaction is committed and TrxResult(0) is returned.
           trx.commit();
           return new TrxResult(count);
        }
        catch (SQLException e)
        {
          if (trx != null) trx.rollback();
          Log.sql.err(e);
          return new TrxResult(e);
        }
        catch (Exception e)
        {
          // Any non-SQL failure, such as one raised inside a DAO delete, is rolled back and
          // reported the same way as an SQLException.
          if (trx != null) trx.rollback();
          Log.sql.err(e);
          return new TrxResult(e);
        }
        finally
        {
          // Also runs after the early return paths inside try and catch, so the context opened
          // here is always closed.
          if (trx != null) trx.close();
        }
    }
}
