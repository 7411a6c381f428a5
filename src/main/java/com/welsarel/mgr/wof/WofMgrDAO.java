/*
 * Stores workflow definitions (workflows, activities, tasks and controls) in the ewf_* tables, and
 * deletes them together with their dependent rows. Each modify method tries an update when the key
 * column holds a value, and falls back to an insert when no row was updated. When the key is
 * missing, it first draws a new key from an entity sequence. Before saving, modifyWorkflow runs
 * checkSql, which probes the workflow query for its column labels and fills in default item SQL.
 * Deletes work from the bottom up: a workflow removes its activities, an activity its tasks, and a
 * task its forms and controls before the task rows themselves. Every statement runs on the one
 * Connection given to the constructor.
 */
package com.welsarel.mgr.wof;

import com.welsarel.efc.Entity;
import com.welsarel.efc.EntityMap;
import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import java.sql.Connection;

import org.lorberen.lang.ConfigError;
import org.lorberen.lang.Data;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.TrxMgr;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.util.StringUtil;

public class WofMgrDAO {

    /**
     * Shared by every method; no method here opens, commits or closes it, so transaction
     * boundaries belong to the caller.
     */
    Connection con;

    WofMgrDAO(Connection con) {
         this.con = con;
    }


    //
    // modify task
    //
    protected int modifyTask(Data data) throws Exception {
        
        // colstr is passed to both update and insert, and keystr names the column used to match
        // the row on update.
        TrxMgr mgr = new TrxMgr();

        // insert or update
        String table     = "ewf_task";
        String colstr    = "tas_id, tas_act_id, tas_name, tas_label, tas_descr, tas_order, tas_used, tas_closed, tas_tag, tas_ent_id, tas_type, tas_sta_cd, tas_flow, tas_nav";
        String keystr    = "tas_id";
        int    count     = 0;

        String kcol = "tas_id";
        String ent_id = "041";

        // Any tas_closed that reads as 0 is rewritten as the string "0", so the insert or update
        // always writes an explicit zero for it.
        if (data.getInt("tas_closed") == 0) { data.put("tas_closed", "0");}

        // With a key, an update that matches no row returns 0 and falls through to the insert
        // below, which reuses the given key.
        if (data.valid(kcol)) {
            count = mgr.update(con, table, colstr, keystr, data);
            if (count > 0) { return count; }
        } else {
            // Without a key, a fresh value is taken from the sequence of entity "041" and stored
            // in data, so the caller can read the new tas_id afterwards.
            ICE ice = ICE.getInstance();
            EntityMap map = ice.map();
            Entity ent = map.getEntity(ent_id);
            String key = ent.getSeqKey(true);
            data.put(kcol, key);
        }
        // Reached both for new rows and for keyed rows that the update did not find.
        count = mgr.insert(con, table, colstr, data);
        return count;
    }

    //
    // modify activity
    //
    protected int modifyActivity(Data data) throws Exception {
        
        TrxMgr mgr = new TrxMgr();

        // insert or update
        String table     = "ewf_activity";
        String colstr    = "act_id, act_wof_id, act_name, act_label, act_descr, act_order, act_direct, act_used, act_tag, act_ent_id";
        String keystr    = "act_id";
        int    count     = 0;

        String kcol = "act_id";
        String ent_id = "040";

        // Same update-then-insert flow as modifyTask, keyed on act_id, with new keys drawn from
        // entity "040".
        if (data.valid(kcol)) {
            count = mgr.update(con, table, colstr, keystr, data);
            if (count > 0) { return count; }
        } else {
            ICE ice = ICE.getInstance();
            EntityMap map = ice.map();
            Entity ent = map.getEntity(ent_id);
            String key = ent.getSeqKey(true);
            data.put(kcol, key);
        }
        count = mgr.insert(con, table, colstr, data);
        return count;
    }


    //
    // modify wof by wof id
    //
    protected int modifyWorkflow(Data data) throws Exception {
        
        //
        // check sql
        //
        checkSql(data);
        // checkSql runs before any write. If it throws a ConfigError, nothing is saved. It can
        // also add wof_fields_org and the wof_sql_items_* values to data, and these are in colstr,
        // so they are saved with the row.
        TrxMgr mgr = new TrxMgr();

        // insert or update
        String table     = "ewf_workflow";
        String colstr    = "wof_id, wof_name, wof_label, wof_descr, wof_order, wof_used, wof_ent_id, wof_tag, wof_sql_orderby, wof_fields_org, wof_sql_items_req, wof_sql_items_reg, wof_sql_items_ass, wof_sql_items_own, wof_sql_config, wof_filter , wof_sql_select, wof_sql_from, wof_sql_where, wof_fields, wof_config";
        String keystr    = "wof_id";
        int    count     = 0;

        String kcol = "wof_id";
        String ent_id = "042";

        // Same update-then-insert flow, keyed on wof_id, with new keys drawn from entity "042".
        if (data.valid(kcol)) {
            count = mgr.update(con, table, colstr, keystr, data);
            if (count > 0) { 
                return count;
            }
        } else {
            ICE ice = ICE.getInstance();
            EntityMap map = ice.map();
            Entity ent = map.getEntity(ent_id);
            String key = ent.getSeqKey(true);
            data.put(kcol, key);
        }
        count = mgr.insert(con, table, colstr, data);
        return count;
    }

    //
    // modify control
    //
    protected int modifyControl(Data data) throws Exception {        
        
        TrxMgr mgr = new TrxMgr();

        // insert or update
        String table     = "ewf_control";
        String colstr    = "ctl_id, ctl_tas_id, ctl_next_tas_id, ctl_name, ctl_label, ctl_descr, ctl_used, ctl_nosaved, ctl_order, ctl_tag, ctl_ent_id, ctl_type, ctl_config, ctl_continued, ctl_confirm, ctl_docno,ctl_act_dataupdate,ctl_act_external,ctl_act_mailsend,ctl_act_smssend,ctl_act_preform,ctl_act_du_used,ctl_act_ex_used,ctl_act_ms_used,ctl_act_ss_used,ctl_act_pf_used,ctl_norequire,ctl_act_du_cd,ctl_act_ex_cd,ctl_act_pf_cd";
        String keystr    = "ctl_id";
        int    count     = 0;

        String kcol = "ctl_id";
        String ent_id = "050";

        // Same update-then-insert flow, keyed on ctl_id, with new keys drawn from entity "050".
        if (data.valid(kcol)) {
            count = mgr.update(con, table, colstr, keystr, data);
            if (count > 0) { return count; }
        } else {
            ICE ice = ICE.getInstance();
            EntityMap map = ice.map();
            Entity ent = map.getEntity(ent_id);
            String key = ent.getSeqKey(true);
            data.put(kcol, key);
        }
        count = mgr.insert(con, table, colstr, data);
        return count;
    }

    /**
     * v is written raw between the brackets, so it must already be comma-separated JSON values. A
     * null v becomes [null] because StringBuffer appends the text null.
     */
    private void appendArray(StringBuffer buf, String name, String v) {
        buf.append("\"").append(name).append("\":").append("[").append(v).append("]");
    }

    private void appendValue(StringBuffer buf, String name, String v) {
        // Backslashes are doubled before quotes are escaped. Reversing the order would double the
        // backslash added for each quote: a"b must become a\"b, not a\\"b. A null v passes through
        // and ends up as the quoted text "null".
        String s = (v == null) ? v : v.replace("\\", "\\\\").replace("\"", "\\\"");
        buf.append("\"").append(name).append("\":").append("\"").append(s).append("\"");
    }
    
    private void appendValue(StringBuffer buf, String name, boolean v) {
        buf.append("\"").append(name).append("\":").append(v);
    }
    
    private void appendValue(StringBuffer buf, String name, int v) {
        buf.append("\"").append(name).append("\":").append(v);
    }
    
    /**
     * Builds a JSON array from numbered keys (label1, id1, … up to max_field), emitting one object
     * per index whose label is valid. For example, with max_field 3 and label2 empty, the output
     * is "[\n{…1…}\n,{…3…}\n]". With max_field 0 it is "[\n\n]".
     */
    protected String getWorkflowFields(Data data) {
        StringBuffer buf = new StringBuffer();
        buf.append("[\n");

        int cnt = data.getInt("max_field");

        int idx = 0;
        for (int i = 1; i <= cnt; i++) {            
            if (data.valid("label" + i)) {
                
                // idx counts the objects already written, so the separator goes before every
                // object except the first, whatever gaps exist in the numbering.
                if (idx++ > 0) { buf.append("\n,"); }
                
                buf.append("{");
                appendValue(buf, "id", data.get("id" + i)); 
                buf.append(",");
                appendValue(buf, "label", data.get("label" + i));
                buf.append(",");
                appendValue(buf, "fld_id", data.get("fld_id" + i));
                buf.append(",");
                appendValue(buf, "order", data.getInt("order" + i));
                buf.append(",");
                appendValue(buf, "ellipse", data.getBoolean("ellipse" + i));
                buf.append(",");
                appendValue(buf, "format",  data.get("format" + i));
                buf.append(",");
                // format_args goes through appendArray, so its text is inserted unquoted inside
                // brackets.
                appendArray(buf, "format_args",  data.get("format_args" + i));
                buf.append(",");
                appendValue(buf, "handler", data.get("handler" + i));
                buf.append(",");
                appendValue(buf, "handler_args", data.get("handler_args" + i));
                buf.append(",");
                appendValue(buf, "w", data.getInt("w" + i));
                buf.append(",");
                appendValue(buf, "align", data.get("align" + i));
                buf.append("}");
            }
        }

        buf.append("\n]");
        return buf.toString();
    }

    /**
     * Stores the JSON from getWorkflowFields in wof_fields and writes only wof_id and wof_fields.
     * No key is generated here, so wof_id must already be in data.
     */
    protected int modifyWorkflowFields(Data data) throws Exception {        
        String fields = getWorkflowFields(data);

        data.put("wof_fields", fields);

        int count = 0;

        TrxMgr mgr = new TrxMgr();

        // insert or update
        String table     = "ewf_workflow";
        String colstr    = "wof_id, wof_fields";
        String keystr    = "wof_id";

        // An update that matches no workflow row falls through to an insert of just these two
        // columns.
        count = mgr.update(con, table, colstr, keystr, data);
        if (count > 0) { return count; }
        count = mgr.insert(con, table, colstr, data);

        return count;
    }

    /**
     * Does nothing unless wof_sql_select is valid. An invalid query aborts the save with
     * ConfigError WOF-20001 carrying the database exception text.
     */
    private void checkSql(Data data) throws Exception {
        if (!data.valid("wof_sql_select")) { 
            return;
        }
        String select = data.get("wof_sql_select");
        String from = data.get("wof_sql_from");
        String where = data.get("wof_sql_where");

        Result r = getWorkflowFields(select, from, where);
        if (r.isError) { throw new ConfigError("WOF-20001", "SQL invalid. \n " + r.getException()); }
        RecordSet rs = r.getRecordSet();

        // The labels are joined with commas and no spaces, so columns A and B give "A,B" in
        // wof_fields_org.
        String[] cols = rs.getColumnLabels();

        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < cols.length; i++) {
            if (i > 0) { buf.append(','); }
            buf.append(cols[i]);
        }

        data.put("wof_fields_org", buf.toString());


        // Default item SQL is filled in only when ent_id is given and the entity map knows it. In
        // every other case the method returns after setting wof_fields_org.
        if (!data.valid("ent_id")) { 
            return;
        }
        String ent_id = data.get("ent_id");

        ICE ice = ICE.getInstance();

        EntityMap map = ice.map();
        Entity ent = map.getEntity(ent_id);
        //entity 가 존재 하지 않는 경우
        if (ent == null) {
            return;
        }

        String prefix = ent.prefix;
        //
        // reset prefix
        //
        Sqls sqls = ice.sqls();
        // Each of the four item queries keeps any value the caller supplied. Only blank ones are
        // filled from the named SQL template, with every #{prefix} replaced by the entity prefix.
        if (!data.valid("wof_sql_items_reg")) {
            String item = sqls.getSql("MGR.ENT.Entity.Sql.Items.Reg");
            item = StringUtil.replace(item, "#{prefix}", prefix);
            data.put("wof_sql_items_reg", item);
        }

        if (!data.valid("wof_sql_items_req")) {
            String item = sqls.getSql("MGR.ENT.Entity.Sql.Items.Req");
            item = StringUtil.replace(item, "#{prefix}", prefix);
            data.put("wof_sql_items_req", item);
        }

        if (!data.valid("wof_sql_items_ass")) {
            String item = sqls.getSql("MGR.ENT.Entity.Sql.Items.Ass");
            item = StringUtil.replace(item, "#{prefix}", prefix);
            data.put("wof_sql_items_ass", item);
        }

        if (!data.valid("wof_sql_items_own")) {
            String item = sqls.getSql("MGR.ENT.Entity.Sql.Items.Own");
            item = StringUtil.replace(item, "#{prefix}", prefix);
            data.put("wof_sql_items_own", item);
        }
    }

    // runs the workflow query with an always-false condition to read its column labels
    private Result getWorkflowFields(String select, String from, String where) {

        // where must not be null, because trim() is called on it.
        String sql = "select " + select + "\nfrom " + from;

        // The probe condition is appended either way. With where "x = 1" the SQL ends "\nwhere x =
        // 1\nand '1' = '2'". With an empty where it ends "\nwhere '1' = '2'".
        if (!where.trim().equals("")) {
            sql += "\nwhere " + where;
            sql += "\nand ";
        } else {
            sql += "\nwhere ";
        }
        sql += "'1' = '2'";

        DbMgr mgr = new DbMgr();
        // Errors come back inside the Result rather than being thrown, which is why checkSql tests
        // r.isError.
        Result r = mgr.query(con, sql);
        return r;
    }

    //
    // 에터티별 
    //
    protected int delete(String ent_id, String wof_id) throws Exception {
        // An empty ent_id returns 0 before anything is deleted. Otherwise the workflow's
        // activities, and through them tasks, forms and controls, are deleted before the workflow
        // row.
        if (ent_id.equals("")) { return 0; }

        //업무단계 삭제
        deleteActivity(wof_id, "");
        

        TrxMgr mgr = new TrxMgr();

        String table     = "ewf_workflow";
        String[] cols    = {"wof_ent_id", "wof_id"};
        String[] vals = new String[cols.length];
        
        vals[0] = ent_id;
        vals[1] = wof_id;

        // One flag per column, paired by position with cols and vals.
        boolean[] fits = {true, false};
        int count = 0;
        count = mgr.delete(con, table, cols, vals, fits);

        return count;
    }

    //
    //  워크플로어 삭제 (하위 activity 포함)
    //
    protected int delete(String wof_id) throws Exception {
        // An empty wof_id returns 0 without deleting anything. The child rows are removed first so
        // that no activities, tasks, forms or controls are left pointing at a missing workflow.
        if (wof_id.equals("")) { return 0; }

        //업무단계 삭제
        deleteActivity(wof_id, "");

        TrxMgr mgr = new TrxMgr();

        String table     = "ewf_workflow";
        String[] cols    = {"wof_id"};
        String[] vals = new String[cols.length];        
        vals[0] = wof_id;

        int count = 0;
        count = mgr.delete(con, table, cols, vals, false);

        return count;
    }

    //
    // activity삭제시 Task및 sub 컴포넌트 삭제
    //
    protected int deleteActivity(String wof_id, String id) throws Exception {
        // Tasks, and through them forms and controls, are deleted before the activity rows matched
        // by act_id and act_wof_id. The count returned covers only the activity rows.
        if (wof_id.equals("")) { return 0; }

        // 단계에서 하위로 업무 단계별로 컴포넌트 삭제 처리
        // Task 삭제 처리 
        deleteTask(wof_id, "", id);

        TrxMgr mgr = new TrxMgr();

        String table     = "ewf_activity";
        String[] cols    = {"act_id", "act_wof_id"};
        String[] vals = new String[cols.length];
        
        vals[0] = id;
        vals[1] = wof_id;

        int count = 0;
        count = mgr.delete(con, table, cols, vals, false);

        return count;
    }

    //
    // Task 삭제 ( 활동, 태스크 삭제 처리도 가능함 )
    //
    protected int deleteTask(String wof_id, String id, String act_id) throws Exception {
        // An empty wof_id returns 0. The order is forms, then controls, then task rows, so every
        // lookup that joins through ewf_task still finds its tasks.
        if (wof_id.equals("")) { return 0; }

        new FormMgrDAO(con);
        
        // form 자료 삭제 처리
        deleteForm(wof_id, act_id, id);

        // Passes an empty control id, with this task's id and the activity id as the task filters.
        deleteControl(wof_id, "", id, act_id);

        TrxMgr mgr = new TrxMgr();

        String table     = "ewf_task";
        // The third entry is a complete subquery condition whose ? is bound to vals[2], the
        // workflow id. The owner prefix from getDbOwner() is placed directly before the table name
        // with nothing in between.
        String[] cols    = {"tas_id", "tas_act_id", "tas_act_id in ( select act_id from " + GlobalResource.getInstance().getDbOwner() + "ewf_activity where act_wof_id = ?)"};
        String[] vals    = new String[cols.length];

        vals[0] = id;
        vals[1] = act_id;
        vals[2] = wof_id;

        boolean[] bstmtcols = new boolean[cols.length];
        // Only the third flag is set, matching the only entry that is a whole condition with a
        // placeholder rather than a plain column name.
        bstmtcols[2] = true;

        int count = 0;
        count = mgr.delete(con, table, cols, vals, bstmtcols, false);
                
        return count;
    }

    //
    // FORM삭제 (field, set, group, ui 포함)
    //
    protected int deleteForm(String wof_id, String act_id, String tas_id) throws Exception {
        
        int count = 0;

        TrxMgr mgr = new TrxMgr();
        // Returns 0 when all three filters are blank, so no unfiltered delete runs.
        if (!StringUtil.valid(wof_id) && 
            !StringUtil.valid(act_id) && 
            !StringUtil.valid(tas_id)) { return 0; }

        // The subquery selects the ids of forms whose task belongs to an activity that passes the
        // filters added below. Each filter is added only when its argument is valid.
        String where = " select frm_id from " + GlobalResource.getInstance().getDbOwner() + "ecr_form t where frm_tas_id in ( " + 
                       "select tas_id from " + GlobalResource.getInstance().getDbOwner() + "ewf_task a1, " + GlobalResource.getInstance().getDbOwner() + "ewf_activity a2 " + 
                       " where a1.tas_act_id = a2.act_id ";
        
        if (StringUtil.valid(wof_id)) {
            where += " and a2.act_wof_id = '" + StringUtil.replace(wof_id, "'", "''") + "' ";
        }
        
        if (StringUtil.valid(act_id)) {
            where += " and a2.act_id = '" + StringUtil.replace(act_id, "'", "''") + "' ";
        }

        if (StringUtil.valid(tas_id)) {
            where += " and a1.tas_id = '" + StringUtil.replace(tas_id, "'", "''") + "' ";
        }

        where += " ) ";

        Data d = new Data();
        // The field, set, group and ui rows are deleted before ecr_form, because each of those
        // deletes finds its rows through the form ids that the subquery still reads from ecr_form.
        String sql = "delete from " + GlobalResource.getInstance().getDbOwner() + "ecr_frm_field t where frf_frm_id in (" + where + ") ";
        mgr.execute(con, sql, "", d);

        sql = "delete from " + GlobalResource.getInstance().getDbOwner() + "ecr_frm_set t where frs_frm_id in (" + where + ") ";
        mgr.execute(con, sql, "", d);

        sql = "delete from " + GlobalResource.getInstance().getDbOwner() + "ecr_frm_group t where frg_frm_id in (" + where + ") ";
        mgr.execute(con, sql, "", d);

        sql = "delete from " + GlobalResource.getInstance().getDbOwner() + "ecr_frm_ui t where fru_frm_id in (" + where + ") ";
        mgr.execute(con, sql, "", d);

        sql = "delete from " + GlobalResource.getInstance().getDbOwner() + "ecr_form t where frm_id in (" + where + ") ";
        // Only this last statement's count is returned, so the result is the number of forms
        // deleted, not the child rows.
        count = mgr.execute(con, sql, "", d);

        return count;
    }

    //
    // control 삭제
    //
    protected int deleteControl(String wof_id, String id, String tas_id, String act_id) throws Exception {
        // An empty wof_id returns 0. The four entries filter by control id, task id, tasks of an
        // activity, and tasks of any activity in the workflow.
        if (wof_id.equals("")) { return 0; }
        
        TrxMgr mgr = new TrxMgr();

        String table     = "ewf_control";
        String[] cols    = {"ctl_id", "ctl_tas_id", 
                            "ctl_tas_id in ( select tas_id from " + GlobalResource.getInstance().getDbOwner() + "ewf_task where tas_act_id = ? )", 
                            "ctl_tas_id in ( select tas_id from " + GlobalResource.getInstance().getDbOwner() + "ewf_task a1, " + 
                            " " + GlobalResource.getInstance().getDbOwner() + "ewf_activity a2 where a1.tas_act_id = a2.act_id and a2.act_wof_id = ?)"};
        String[] vals    = new String[cols.length];

        vals[0] = id;
        vals[1] = tas_id;
        vals[2] = act_id;
        vals[3] = wof_id;

        boolean[] bstmtcols = new boolean[cols.length];
        bstmtcols[2] = true;
        // Flags three and four mark the two subquery conditions, whose placeholders are bound to
        // act_id and wof_id in vals[2] and vals[3].
        bstmtcols[3] = true;

        int count = 0;
        count = mgr.delete(con, table, cols, vals, bstmtcols, false);
                
        return count;
    }

}
