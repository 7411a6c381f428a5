<%@ page contentType="text/html; charset=UTF-8" import="rmt.resourcePlan.*, rmt.common.dept.*, rmt.common.code.*, rmt.common.pfm.*" %><%@ include file="../common.jspf" %><%
	// Weekly plan hours per department, activity, task and project: create over a period,
	// list, show one group by week, edit it (saved under a new group id), delete groups.
	Box box = HttpUtility.getBox(request);
	RspManager mgr = new RspManager();
	String act = box.get("act"), sdt = box.get("sdt"), edt = box.get("edt"), group_id = box.get("group_id");
	String msg = "";
	if( act.equals("insert") ) msg = "insert: " + mgr.insertData(request);
	else if( act.equals("update") ) msg = "update: " + mgr.updateData(request);
	else if( act.equals("delete") && request.getParameterValues("group_id") != null ) msg = "delete: " + mgr.deleteData(request.getParameterValues("group_id"));
	List list = sdt.equals("") || edt.equals("") ? new ArrayList() : mgr.getPlanList(sdt, edt, act.equals("") ? box.get("dept_id") : "", act.equals("") ? box.get("team_id") : "");
	List weeks = sdt.equals("") || edt.equals("") ? new ArrayList() : new DateManager().getDateList(sdt, edt, "asc");
	DeptManager dm = new DeptManager();
	List depts = dm.getDeptList(""), teams = dm.getTeamListByDeptId("");
	List codes = new CodeManager().getCodeList(CodeManager.SERVICE_CATEGORY_CODE);
	List pfms = new PfmManager().getPfmList("", true);
%>
<html><body>
<h2>Resource plans</h2>
<p><%= h(msg) %></p>
<form method="get">period (YYYY-MM-DD) <input name="sdt" value="<%= h(sdt) %>" size="10"> - <input name="edt" value="<%= h(edt) %>" size="10">
dept <select name="dept_id"><option value="">all</option><% for( int i = 0; i < depts.size(); i++ ) { DeptRecord d = (DeptRecord)depts.get(i); %><option value="<%= h(d.getDept_id()) %>"<%= sel(d.getDept_id(), box.get("dept_id")) %>><%= h(d.getDept_name()) %></option><% } %></select>
team id <input name="team_id" value="<%= h(box.get("team_id")) %>" size="6">
<input type="submit" value="List"></form>

<form method="post"><input type="hidden" name="act" value="delete"><input type="hidden" name="sdt" value="<%= h(sdt) %>"><input type="hidden" name="edt" value="<%= h(edt) %>">
<table border="1"><tr><th></th><th>department</th><th>team</th><th>activity</th><th>task</th><th>project</th><th>group</th></tr>
<% for( int i = 0; i < list.size(); i++ ) { RspRecord rc = (RspRecord)list.get(i); %>
<tr><td><input type="checkbox" name="group_id" value="<%= h(rc.getRsp_group_id()) %>"></td><td><%= h(rc.getRsp_dept_name()) %></td><td><%= h(rc.getRsp_team_name()) %></td>
<td><%= h(rc.getRsp_act_name()) %></td><td><%= h(rc.getRsp_task_name()) %></td><td><%= h(rc.getRsp_pfm_id()) %></td>
<td><a href="?sdt=<%= h(sdt) %>&amp;edt=<%= h(edt) %>&amp;group_id=<%= h(rc.getRsp_group_id()) %>"><%= h(rc.getRsp_group_id()) %></a></td></tr>
<% } %>
</table><input type="submit" value="Delete checked"></form>

<% if( act.equals("") && !group_id.equals("") ) {
	List months = mgr.getRspMonthGrpList(group_id);
	List join = mgr.getPlanJoinInfo(group_id, box.get("year"), box.get("week"));
	List info = mgr.getPlanInfo(group_id, box.get("year"), box.get("week"));
	RspRecord first = join.isEmpty() ? new RspRecord() : (RspRecord)join.get(0); %>
<h3>Group <%= h(group_id) %>: <%= h(first.getRsp_dept_name()) %> / <%= h(first.getRsp_team_name()) %> / <%= h(first.getRsp_act_name()) %> / <%= h(first.getRsp_task_name()) %></h3>
<form method="post"><input type="hidden" name="act" value="update"><input type="hidden" name="group_id" value="<%= h(group_id) %>">
<input type="hidden" name="dept_id" value="<%= h(first.getRsp_dept_id()) %>"><input type="hidden" name="team_id" value="<%= h(first.getRsp_team_id()) %>">
<input type="hidden" name="act_id" value="<%= h(first.getRsp_act_id()) %>"><input type="hidden" name="task_id" value="<%= h(first.getRsp_task_id()) %>">
<input type="hidden" name="pfm_id" value="<%= h(first.getRsp_pfm_id()) %>"><input type="hidden" name="task_name" value="<%= h(first.getRsp_task_name()) %>">
<input type="hidden" name="sdt" value="<%= h(first.getRsp_begin_date()) %>"><input type="hidden" name="edt" value="<%= h(first.getRsp_end_date()) %>">
<table border="1"><tr><% for( int i = 0; i < months.size(); i++ ) { DateRecord m = (DateRecord)months.get(i); %><th colspan="<%= m.getGrp_cnt() %>"><%= h(m.getYear_month()) %></th><% } %></tr>
<tr><% for( int i = 0; i < info.size(); i++ ) { RspRecord rc = (RspRecord)info.get(i); %><th>W<%= h(rc.getRsp_week()) %> <%= h(rc.getRsp_s_day()) %>-<%= h(rc.getRsp_e_day()) %></th><% } %></tr>
<tr><% for( int i = 0; i < info.size(); i++ ) { RspRecord rc = (RspRecord)info.get(i); %><td>
<input type="hidden" name="year" value="<%= h(rc.getRsp_year()) %>"><input type="hidden" name="month" value="<%= h(rc.getRsp_month()) %>"><input type="hidden" name="week" value="<%= h(rc.getRsp_week()) %>">
<input type="hidden" name="bday" value="<%= h(rc.getRsp_s_day()) %>"><input type="hidden" name="eday" value="<%= h(rc.getRsp_e_day()) %>">
<input name="m_no" value="<%= rc.getRsp_dvsn_time() %>" size="4"></td><% } %></tr>
</table><input type="submit" value="Save"></form>
<% } %>

<% if( !weeks.isEmpty() ) { %>
<h3>Plan hours per week, <%= h(sdt) %> - <%= h(edt) %></h3>
<form method="post"><input type="hidden" name="act" value="insert"><input type="hidden" name="sdt" value="<%= h(sdt) %>"><input type="hidden" name="edt" value="<%= h(edt) %>">
<table border="1"><tr><th>department</th><th>team</th><th>activity</th><th>task</th><th>task name</th><th>project</th><% for( int i = 0; i < weeks.size(); i++ ) { DateRecord w = (DateRecord)weeks.get(i); %><th><%= h(w.getYear()) %> W<%= h(w.getWeek_num()) %><br><%= h(w.getMonth()) %>/<%= h(w.getBegin_date()) %>-<%= h(w.getEnd_date()) %></th><% } %></tr>
<tr><td><select name="dept_id"><% for( int i = 0; i < depts.size(); i++ ) { DeptRecord d = (DeptRecord)depts.get(i); %><option value="<%= h(d.getDept_id()) %>"><%= h(d.getDept_name()) %></option><% } %></select></td>
<td><select name="team_id"><% for( int i = 0; i < teams.size(); i++ ) { DeptRecord d = (DeptRecord)teams.get(i); %><option value="<%= h(d.getTeam_id()) %>"><%= h(d.getTeam_name()) %></option><% } %></select></td>
<td><select name="act_id"><% for( int i = 0; i < codes.size(); i++ ) { CodeRecord c = (CodeRecord)codes.get(i); if( c.getCod_level() == 1 ) { %><option value="<%= h(c.getCod_id()) %>"><%= h(c.getCod_name()) %></option><% } } %></select></td>
<td><select name="task_id"><option value=""></option><% for( int i = 0; i < codes.size(); i++ ) { CodeRecord c = (CodeRecord)codes.get(i); if( c.getCod_level() > 1 ) { %><option value="<%= h(c.getCod_id()) %>"><%= h(c.getCod_name()) %></option><% } } %></select></td>
<td><input name="task_name"></td>
<td><select name="pfm_id"><option value=""></option><% for( int i = 0; i < pfms.size(); i++ ) { PfmRecord p = (PfmRecord)pfms.get(i); %><option value="<%= h(p.getPfm_id()) %>"><%= h(p.getPfm_name()) %></option><% } %></select></td>
<% for( int i = 0; i < weeks.size(); i++ ) { %><td><input name="m_no" value="0" size="4"></td><% } %></tr>
</table><input type="submit" value="Create"></form>
<% } %>
</body></html>
