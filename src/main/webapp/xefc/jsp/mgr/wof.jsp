<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.mgr.wof.WofMgr" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// Workflows of a workflow entity (ent_id): a workflow (wof_id; its list SQL is checked by
	// running it), its activities (act_id), the tasks of the activity (tas_id) and their controls
	// (ctl_id, with the action JSON of ctl_act_*). New keys come from the entity sequences, behind
	// the licence. cmd=delete removes what=Workflow/Activity/Task/Control.Delete with id.
	Box box = HttpUtility.getBox(request);
	WofMgr home = (WofMgr)Beans.getInstance().getHome("mgr.workflow");
	String cmd = box.get("cmd"), result = null;
	String ent = box.get("ent_id"), wof = box.get("wof_id"), act = box.get("act_id");
	if( cmd.equals("workflow") ) {
		box.put("wof_ent_id", ent);
		result = res(home.modifyWorkflow(box));
		wof = box.get("wof_id");
	} else if( cmd.equals("fields") ) {
		result = res(home.modifyWorkflowFields(box));
	} else if( cmd.equals("activity") ) {
		box.put("act_wof_id", wof);
		result = res(home.modifyActivity(box));
		act = box.get("act_id");
	} else if( cmd.equals("task") ) {
		box.put("tas_act_id", act);
		result = res(home.modifyTask(box));
	} else if( cmd.equals("control") ) {
		result = res(home.modifyControl(box));
	} else if( cmd.equals("delete") ) {
		result = res(home.delete(box.get("what"), wof, box.get("id")));
	}
	String base = "wof.jsp?ent_id=" + u(ent) + "&wof_id=" + u(wof);
	RecordSet w = wof.equals("") ? null : row(home.getWorkflow(wof));
	RecordSet a = act.equals("") ? null : row(home.getActivity(act));
	RecordSet t = box.valid("tas_id") ? row(home.getTask(box.get("tas_id"))) : null;
	RecordSet c = box.valid("ctl_id") ? row(home.getControl(box.get("ctl_id"))) : null;
	String hid = "<input type='hidden' name='ent_id' value='" + h(ent) + "'><input type='hidden' name='wof_id' value='" + h(wof) + "'><input type='hidden' name='act_id' value='" + h(act) + "'>";
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Workflows</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<%= table(rows(home.getWorkflowEntities()), "ent_id", "wof.jsp?ent_id=", null) %>
<% if( !ent.equals("") ) { %>
<h3>Workflows of <%= h(ent) %></h3><%= table(rows(home.getWorkflows(ent)), "wof_id", "wof.jsp?ent_id=" + u(ent) + "&wof_id=", null) %>
<%= table(rows(home.getWorkflowMaps(ent))) %><%= table(rows(home.getEntityForms(ent))) %>
<form method="post" action="wof.jsp"><%= hid %>
<%= inputs(new String[] { "wof_name", "wof_label", "wof_order", "wof_used", "wof_sql_select", "wof_sql_from", "wof_sql_where", "wof_sql_orderby",
	"wof_sql_items_req", "wof_sql_items_reg", "wof_sql_items_ass", "wof_sql_items_own", "wof_sql_config", "wof_filter", "wof_config" }, w) %>
<button name="cmd" value="workflow">save workflow</button>
<% if( w != null ) { %><input type="hidden" name="what" value="Workflow.Delete"><button name="cmd" value="delete">delete workflow</button><% } %></form>
<% } %>
<% if( w != null ) { %>
<form method="post" action="wof.jsp"><%= hid %>list field (max_field 1): <input type="hidden" name="max_field" value="1"><%= fields(new String[] { "id1", "label1", "fld_id1", "order1", "w1" }, box) %><button name="cmd" value="fields">save list field</button></form>
<h3>Activities</h3><%= table(rows(home.getActivities(wof)), "act_id", base + "&act_id=", null) %>
<form method="post" action="wof.jsp"><%= hid %><%= inputs(new String[] { "act_name", "act_label", "act_order", "act_used", "act_ent_id" }, a) %>
<button name="cmd" value="activity">save activity</button><% if( a != null ) { %> <input type="hidden" name="what" value="Activity.Delete"><input type="hidden" name="id" value="<%= h(act) %>"><button name="cmd" value="delete">delete activity</button><% } %></form>
<h3>Tasks</h3><%= table(rows(home.getActivityTasks(wof, act)), "tas_id", base + "&act_id=" + u(act) + "&tas_id=", null) %>
<% if( a != null ) { %><form method="post" action="wof.jsp"><%= hid %><%= inputs(new String[] { "tas_id", "tas_name", "tas_label", "tas_order", "tas_used", "tas_closed", "tas_type", "tas_ent_id", "tas_sta_cd" }, t) %>
<button name="cmd" value="task">save task</button></form><% } %>
<h3>Controls</h3><%= table(rows(home.getActivityControls(wof, act)), "ctl_id", base + "&act_id=" + u(act) + "&ctl_id=", null) %>
<% if( t != null || c != null ) { %><form method="post" action="wof.jsp"><%= hid %>
<%= inputs(new String[] { "ctl_id", "ctl_tas_id", "ctl_next_tas_id", "ctl_name", "ctl_label", "ctl_type", "ctl_order", "ctl_used", "ctl_ent_id",
	"ctl_act_dataupdate", "ctl_act_du_used", "ctl_act_external", "ctl_act_ex_used", "ctl_act_mailsend", "ctl_act_ms_used", "ctl_act_preform", "ctl_act_pf_used" }, c) %>
<button name="cmd" value="control">save control</button></form><% } %>
<% if( t != null ) { %><p>Forms of the task</p><%= table(rows(home.getTaskForms(t.get("tas_id")))) %>
<form method="post" action="wof.jsp"><%= hid %><input type="hidden" name="what" value="Task.Delete"><input type="hidden" name="id" value="<%= h(t.get("tas_id")) %>"><button name="cmd" value="delete">delete task</button></form><% } %>
<% } %>
</body></html>
