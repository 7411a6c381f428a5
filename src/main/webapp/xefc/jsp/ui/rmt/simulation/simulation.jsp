<%@ page contentType="text/html; charset=UTF-8" import="rmt.simulation.*, rmt.common.code.*" %><%@ include file="../common.jspf" %><%
	// What-if grids over the months s_month to e_month (YYYYMM), seeded from plans (with
	// plan and capacity totals) or from approved actuals of one activity; save, list, view, update
	// and delete saved simulations.
	Box box = HttpUtility.getBox(request);
	SimulationManager mgr = new SimulationManager();
	String act = box.get("act"), s_month = box.get("s_month"), e_month = box.get("e_month"), dept_id = box.get("dept_id");
	String source = box.get("source"), act_id = box.get("act_id"), group_id = box.get("group_id");
	String msg = "";
	if( act.equals("insert") ) msg = "save: " + mgr.insertData(request);
	else if( act.equals("update") ) msg = "update: " + mgr.updateData(request);
	else if( act.equals("delete") ) msg = "delete: " + mgr.deleteData(request);
	List sims = mgr.getSimulationList(box.get("sim_name"));
	boolean seed = !act.equals("insert") && !s_month.equals("") && !e_month.equals("") && !source.equals("");
	List months = seed ? new DateManager().getMonthList(s_month, e_month) : new ArrayList();
	List acts = new CodeManager().getCodeListByCodLvl(CodeManager.SERVICE_CATEGORY_CODE, 1);
%>
<html><body>
<h2>Resource simulations</h2>
<p><%= h(msg) %></p>
<form method="get">name <input name="sim_name" value="<%= h(box.get("sim_name")) %>"> <input type="submit" value="List"></form>
<table border="1"><tr><th>name</th><th>saved</th><th>group</th></tr>
<% for( int i = 0; i < sims.size(); i++ ) { SimulationRecord s = (SimulationRecord)sims.get(i); %>
<tr><td><%= h(s.getSim_name()) %></td><td><%= h(s.getSim_reg_date()) %></td><td><a href="?group_id=<%= h(s.getSim_group_id()) %>"><%= h(s.getSim_group_id()) %></a></td></tr>
<% } %>
</table>

<h3>New grid</h3>
<form method="get">months (YYYYMM) <input name="s_month" value="<%= h(s_month) %>" size="6"> - <input name="e_month" value="<%= h(e_month) %>" size="6"> dept id <input name="dept_id" value="<%= h(dept_id) %>" size="6">
<button name="source" value="plan">From plans</button>
or activity <select name="act_id"><% for( int i = 0; i < acts.size(); i++ ) { CodeRecord c = (CodeRecord)acts.get(i); %><option value="<%= h(c.getCod_id()) %>"<%= sel(c.getCod_id(), act_id) %>><%= h(c.getCod_name()) %></option><% } %></select>
project id <input name="pfm_id" value="<%= h(box.get("pfm_id")) %>" size="8"> <button name="source" value="actual">From actuals</button></form>

<% if( seed ) {
	List rows = source.equals("plan") ? mgr.getPlanList(s_month, e_month, dept_id) : mgr.getTrkList(s_month, e_month, dept_id, act_id, box.get("pfm_id")); %>
<form method="post"><input type="hidden" name="act" value="insert"><input type="hidden" name="s_month" value="<%= h(s_month) %>"><input type="hidden" name="e_month" value="<%= h(e_month) %>">
name <input name="sim_name">
<table border="1"><tr><th>department</th><th>team</th><th>activity</th><th>task</th><% for( int j = 0; j < months.size(); j++ ) { DateRecord m = (DateRecord)months.get(j); %><th><%= h(m.getYear()) %>-<%= h(m.getMonth()) %></th><% } %></tr>
<% for( int i = 0; i < rows.size(); i++ ) { SimulationRecord r = (SimulationRecord)rows.get(i);
	boolean plan = source.equals("plan");
	String d = plan ? r.getRsp_dept_id() : r.getSim_dept_id(), t = plan ? r.getRsp_team_id() : r.getSim_team_id(), a = plan ? r.getRsp_act_id() : act_id;
	String k = plan ? r.getRsp_task_id() : r.getSim_task_id(), p = plan ? r.getRsp_pfm_id() : r.getSim_pfm_id(); %>
<tr><td><input type="hidden" name="dept_id" value="<%= h(d) %>"><input type="hidden" name="team_id" value="<%= h(t) %>"><input type="hidden" name="act_id" value="<%= h(a) %>">
<input type="hidden" name="task_id" value="<%= h(k) %>"><input type="hidden" name="pfm_id" value="<%= h(p) %>"><%= h(plan ? r.getRsp_dept_name() : r.getSim_dept_name()) %></td>
<td><%= h(plan ? r.getRsp_team_name() : r.getSim_team_name()) %></td><td><%= h(plan ? r.getRsp_act_name() : a) %></td><td><%= h(plan ? r.getRsp_task_name() : r.getSim_task_name()) %></td>
<% for( int j = 0; j < months.size(); j++ ) { DateRecord m = (DateRecord)months.get(j);
	float v = plan ? mgr.getPlanningSum(a, k == null ? "" : k, p == null ? "" : p, d, t, m.getYear(), m.getMonth()) : mgr.getTrkSum(a, d, t, k == null ? "" : k, p == null ? "" : p, m.getYear(), m.getMonth()); %>
<td><input name="m_no" value="<%= v %>" size="5"></td><% } %></tr>
<% } %>
</table><input type="submit" value="Save simulation"></form>
<% if( source.equals("plan") ) { List plans = mgr.getTotalPlanList(s_month, e_month, dept_id), res = mgr.getTotalResourceList(s_month, e_month, dept_id); %>
<h4>Planned and capacity totals per department/team</h4>
<table border="1"><tr><th></th><th>department</th><th>team</th><% for( int j = 0; j < months.size(); j++ ) { DateRecord m = (DateRecord)months.get(j); %><th><%= h(m.getYear()) %>-<%= h(m.getMonth()) %></th><% } %></tr>
<% for( int i = 0; i < plans.size() + res.size(); i++ ) { boolean isPlan = i < plans.size(); SimulationRecord r = (SimulationRecord)(isPlan ? plans.get(i) : res.get(i - plans.size())); %>
<tr><td><%= isPlan ? "planned" : "capacity" %></td><td><%= h(r.getRsp_dept_name()) %></td><td><%= h(r.getRsp_team_name()) %></td>
<% for( int j = 0; j < months.size(); j++ ) { DateRecord m = (DateRecord)months.get(j); %><td><%= isPlan ? mgr.getTotalPlanningSum(r.getRsp_dept_id(), r.getRsp_team_id(), m.getYear(), m.getMonth()) : mgr.getTotalResourceSum(r.getRsp_dept_id(), r.getRsp_team_id(), m.getYear(), m.getMonth()) %></td><% } %></tr>
<% } %>
</table>
<% } } %>

<% if( !group_id.equals("") && !act.equals("delete") ) {
	List smonths = mgr.getSimMonthList(group_id), years = mgr.getSimMonthGrpList(group_id);
	List rows = mgr.getSimulationView(group_id, dept_id), totals = mgr.getTotalSimulationView(group_id, dept_id);
	SimulationRecord first = smonths.isEmpty() ? new SimulationRecord() : (SimulationRecord)smonths.get(0); %>
<h3>Simulation <%= h(first.getSim_name()) %> (<%= h(group_id) %>)</h3>
<form method="post"><input type="hidden" name="act" value="update"><input type="hidden" name="group_id" value="<%= h(group_id) %>">
<input type="hidden" name="s_month" value="<%= h(first.getSim_begin_date()) %>"><input type="hidden" name="e_month" value="<%= h(first.getSim_end_date()) %>">
name <input name="sim_name" value="<%= h(first.getSim_name()) %>">
<table border="1"><tr><th colspan="4"></th><% for( int j = 0; j < years.size(); j++ ) { DateRecord y = (DateRecord)years.get(j); %><th colspan="<%= y.getGrp_cnt() %>"><%= h(y.getYear()) %></th><% } %></tr>
<tr><th>department</th><th>team</th><th>activity</th><th>task</th><% for( int j = 0; j < smonths.size(); j++ ) { SimulationRecord m = (SimulationRecord)smonths.get(j); %><th><%= h(m.getSim_month()) %></th><% } %></tr>
<% for( int i = 0; i < rows.size(); i++ ) { SimulationRecord r = (SimulationRecord)rows.get(i); %>
<tr><td><input type="hidden" name="dept_id" value="<%= h(r.getSim_dept_id()) %>"><input type="hidden" name="team_id" value="<%= h(r.getSim_team_id()) %>"><input type="hidden" name="act_id" value="<%= h(r.getSim_act_id()) %>">
<input type="hidden" name="task_id" value="<%= h(r.getSim_task_id()) %>"><input type="hidden" name="pfm_id" value="<%= h(r.getSim_pfm_id()) %>"><%= h(r.getSim_dept_name()) %></td>
<td><%= h(r.getSim_team_name()) %></td><td><%= h(r.getSim_act_name()) %></td><td><%= h(r.getSim_task_name()) %></td>
<% for( int j = 0; j < smonths.size(); j++ ) { SimulationRecord m = (SimulationRecord)smonths.get(j); %>
<td><input name="m_no" value="<%= mgr.getSimulationSum(group_id, r.getSim_act_id(), UtilString.empty(r.getSim_task_id()), UtilString.empty(r.getSim_pfm_id()), r.getSim_dept_id(), r.getSim_team_id(), m.getSim_year(), m.getSim_month()) %>" size="5"></td><% } %></tr>
<% } %>
<% for( int i = 0; i < totals.size(); i++ ) { SimulationRecord r = (SimulationRecord)totals.get(i); %>
<tr><td><%= h(r.getSim_dept_name()) %></td><td><%= h(r.getSim_team_name()) %></td><td colspan="2">total</td>
<% for( int j = 0; j < smonths.size(); j++ ) { SimulationRecord m = (SimulationRecord)smonths.get(j); %><td><%= mgr.getTotalSimulationSum(group_id, r.getSim_dept_id(), r.getSim_team_id(), m.getSim_year(), m.getSim_month()) %></td><% } %></tr>
<% } %>
</table><input type="submit" value="Save changes"></form>
<form method="post"><input type="hidden" name="act" value="delete"><input type="hidden" name="group_id" value="<%= h(group_id) %>"><input type="submit" value="Delete simulation"></form>
<% } %>
</body></html>
