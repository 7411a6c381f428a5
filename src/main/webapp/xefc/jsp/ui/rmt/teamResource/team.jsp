<%@ page contentType="text/html; charset=UTF-8" import="rmt.admin.teamResource.*, rmt.common.dept.*" %><%@ include file="../common.jspf" %><%
	// Weekly capacity hours of department/team pairs: register over a period, list, show one
	// group by week, edit it (saved under a new group id), delete groups.
	Box box = HttpUtility.getBox(request);
	TeamManager mgr = new TeamManager();
	String act = box.get("act"), sdt = box.get("sdt"), edt = box.get("edt"), group_id = box.get("group_id");
	String msg = "";
	if( act.equals("insert") ) msg = "insert: " + mgr.insertData(request);
	else if( act.equals("update") ) msg = "update: " + mgr.updateData(request);
	else if( act.equals("delete") && request.getParameterValues("group_id") != null ) msg = "delete: " + mgr.deleteData(request.getParameterValues("group_id"));
	List list = sdt.equals("") || edt.equals("") ? new ArrayList() : mgr.getTeamList(sdt, edt, act.equals("") ? box.get("dept_id") : "", act.equals("") ? box.get("team_id") : "");
	List weeks = sdt.equals("") || edt.equals("") ? new ArrayList() : new DateManager().getDateList(sdt, edt, "asc");
	DeptManager dm = new DeptManager();
	List depts = dm.getDeptList(""), teams = dm.getTeamListByDeptId("");
%>
<html><body>
<h2>Team capacity</h2>
<p><%= h(msg) %></p>
<form method="get">period (YYYY-MM-DD) <input name="sdt" value="<%= h(sdt) %>" size="10"> - <input name="edt" value="<%= h(edt) %>" size="10">
dept <select name="dept_id"><option value="">all</option><% for( int i = 0; i < depts.size(); i++ ) { DeptRecord d = (DeptRecord)depts.get(i); %><option value="<%= h(d.getDept_id()) %>"<%= sel(d.getDept_id(), box.get("dept_id")) %>><%= h(d.getDept_name()) %></option><% } %></select>
team <select name="team_id"><option value="">all</option><% for( int i = 0; i < teams.size(); i++ ) { DeptRecord d = (DeptRecord)teams.get(i); %><option value="<%= h(d.getTeam_id()) %>"<%= sel(d.getTeam_id(), box.get("team_id")) %>><%= h(d.getTeam_name()) %></option><% } %></select>
<input type="submit" value="List"></form>

<form method="post"><input type="hidden" name="act" value="delete"><input type="hidden" name="sdt" value="<%= h(sdt) %>"><input type="hidden" name="edt" value="<%= h(edt) %>">
<table border="1"><tr><th></th><th>department</th><th>team</th><th>group</th></tr>
<% for( int i = 0; i < list.size(); i++ ) { TeamRecord rc = (TeamRecord)list.get(i); %>
<tr><td><input type="checkbox" name="group_id" value="<%= h(rc.getTr_group_id()) %>"></td><td><%= h(rc.getTr_dept_name()) %></td><td><%= h(rc.getTr_team_name()) %></td>
<td><a href="?sdt=<%= h(sdt) %>&amp;edt=<%= h(edt) %>&amp;group_id=<%= h(rc.getTr_group_id()) %>"><%= h(rc.getTr_group_id()) %></a></td></tr>
<% } %>
</table><input type="submit" value="Delete checked"></form>

<% if( act.equals("") && !group_id.equals("") ) {
	List months = mgr.getTeamMonthGrpList(group_id);
	List info = mgr.getTeamInfo(group_id, box.get("year"), box.get("week"));
	TeamRecord first = info.isEmpty() ? new TeamRecord() : (TeamRecord)info.get(0); %>
<h3>Group <%= h(group_id) %>: <%= h(first.getTr_dept_name()) %> / <%= h(first.getTr_team_name()) %></h3>
<form method="post"><input type="hidden" name="act" value="update"><input type="hidden" name="group_id" value="<%= h(group_id) %>">
<input type="hidden" name="dept_id" value="<%= h(first.getTr_dept_id()) %>"><input type="hidden" name="team_id" value="<%= h(first.getTr_team_id()) %>">
<input type="hidden" name="sdt" value="<%= h(first.getTr_begin_date()) %>"><input type="hidden" name="edt" value="<%= h(first.getTr_end_date()) %>">
<table border="1"><tr><% for( int i = 0; i < months.size(); i++ ) { DateRecord m = (DateRecord)months.get(i); %><th colspan="<%= m.getGrp_cnt() %>"><%= h(m.getYear_month()) %></th><% } %></tr>
<tr><% for( int i = 0; i < info.size(); i++ ) { TeamRecord rc = (TeamRecord)info.get(i); %><th>W<%= h(rc.getTr_week()) %> <%= h(rc.getTr_s_day()) %>-<%= h(rc.getTr_e_day()) %></th><% } %></tr>
<tr><% for( int i = 0; i < info.size(); i++ ) { TeamRecord rc = (TeamRecord)info.get(i); %><td>
<input type="hidden" name="year" value="<%= h(rc.getTr_year()) %>"><input type="hidden" name="month" value="<%= h(rc.getTr_month()) %>"><input type="hidden" name="week" value="<%= h(rc.getTr_week()) %>">
<input type="hidden" name="bday" value="<%= h(rc.getTr_s_day()) %>"><input type="hidden" name="eday" value="<%= h(rc.getTr_e_day()) %>">
<input name="m_no" value="<%= rc.getTr_dvsn_time() %>" size="4"></td><% } %></tr>
</table><input type="submit" value="Save"></form>
<% } %>

<% if( !weeks.isEmpty() ) { %>
<h3>Register hours per week, <%= h(sdt) %> - <%= h(edt) %></h3>
<form method="post"><input type="hidden" name="act" value="insert"><input type="hidden" name="sdt" value="<%= h(sdt) %>"><input type="hidden" name="edt" value="<%= h(edt) %>">
<table border="1"><tr><th>department</th><th>team</th><% for( int i = 0; i < weeks.size(); i++ ) { DateRecord w = (DateRecord)weeks.get(i); %><th><%= h(w.getYear()) %> W<%= h(w.getWeek_num()) %><br><%= h(w.getMonth()) %>/<%= h(w.getBegin_date()) %>-<%= h(w.getEnd_date()) %></th><% } %></tr>
<tr><td><select name="dept_id"><% for( int i = 0; i < depts.size(); i++ ) { DeptRecord d = (DeptRecord)depts.get(i); %><option value="<%= h(d.getDept_id()) %>"><%= h(d.getDept_name()) %></option><% } %></select></td>
<td><select name="team_id"><% for( int i = 0; i < teams.size(); i++ ) { DeptRecord d = (DeptRecord)teams.get(i); %><option value="<%= h(d.getTeam_id()) %>"><%= h(d.getTeam_name()) %></option><% } %></select></td>
<% for( int i = 0; i < weeks.size(); i++ ) { %><td><input name="m_no" value="0" size="4"></td><% } %></tr>
</table><input type="submit" value="Register"></form>
<% } %>
</body></html>
