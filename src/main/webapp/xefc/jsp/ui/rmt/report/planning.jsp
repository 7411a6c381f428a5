<%@ page contentType="text/html; charset=UTF-8" import="rmt.report.*" %><%@ include file="../common.jspf" %><%
	// Planned hours against team capacity (each the sum / weeks of the month), by
	// department/team and by activity category, for each month from s_month to e_month (YYYYMM).
	Box box = HttpUtility.getBox(request);
	ReportManager mgr = new ReportManager();
	String dept_id = box.get("dept_id"), s_month = box.get("s_month"), e_month = box.get("e_month");
	boolean period = !s_month.equals("") && !e_month.equals("");
	List months = period ? new DateManager().getMonthList(s_month, e_month) : new ArrayList();
	List teams = period ? mgr.getDeptList(dept_id, s_month, e_month) : new ArrayList();
	List depts = period ? mgr.getDeptRowList(dept_id, s_month, e_month) : new ArrayList();
	List cats = period ? mgr.getPlanningCategoryList(dept_id, s_month, e_month) : new ArrayList();
	HashMap rows = new HashMap();
	for( int i = 0; i < depts.size(); i++ ) { ReportRecord d = (ReportRecord)depts.get(i); rows.put(d.getR_dept_id(), Integer.valueOf(d.getR_row_count())); }
%>
<html><body>
<h2>Planned hours against capacity (sum of the month / its weeks)</h2>
<form method="get">months (YYYYMM) <input name="s_month" value="<%= h(s_month) %>" size="6"> - <input name="e_month" value="<%= h(e_month) %>" size="6">
dept id <input name="dept_id" value="<%= h(dept_id) %>" size="6"> <input type="submit" value="Show"></form>
<h3>By department and team</h3>
<table border="1"><tr><th>department</th><th>team</th><% for( int j = 0; j < months.size(); j++ ) { DateRecord m = (DateRecord)months.get(j); %><th><%= h(m.getYear()) %>-<%= h(m.getMonth()) %></th><% } %></tr>
<% String last = null; for( int i = 0; i < teams.size(); i++ ) { ReportRecord t = (ReportRecord)teams.get(i); %>
<tr><% if( !t.getR_dept_id().equals(last) ) { last = t.getR_dept_id(); %><td rowspan="<%= rows.get(last) %>"><%= h(t.getR_dept_name()) %></td><% } %><td><%= h(t.getR_team_name()) %></td>
<% for( int j = 0; j < months.size(); j++ ) { DateRecord m = (DateRecord)months.get(j); %><td><%= mgr.getPlanningSum(t.getR_dept_id(), t.getR_team_id(), m.getYear(), m.getMonth(), ReportManager.COL_TEAM_NAME, s_month, e_month) %></td><% } %></tr>
<% } %>
</table>
<h3>By activity</h3>
<table border="1"><tr><th>activity</th><% for( int j = 0; j < months.size(); j++ ) { DateRecord m = (DateRecord)months.get(j); %><th><%= h(m.getYear()) %>-<%= h(m.getMonth()) %></th><% } %></tr>
<% for( int i = 0; i < cats.size(); i++ ) { ReportRecord c = (ReportRecord)cats.get(i); %>
<tr><td><%= h(c.getR_code_name()) %></td><% for( int j = 0; j < months.size(); j++ ) { DateRecord m = (DateRecord)months.get(j); %><td><%= mgr.getPlanningSum(dept_id, c.getR_code_id(), m.getYear(), m.getMonth(), ReportManager.RSP_ACT_NAME, s_month, e_month) %></td><% } %></tr>
<% } %>
</table>
<h3>By department and activity</h3>
<table border="1"><tr><th>department</th><th>activity</th><% for( int j = 0; j < months.size(); j++ ) { DateRecord m = (DateRecord)months.get(j); %><th><%= h(m.getYear()) %>-<%= h(m.getMonth()) %></th><% } %></tr>
<% for( int i = 0; i < depts.size(); i++ ) { ReportRecord d = (ReportRecord)depts.get(i); for( int k = 0; k < cats.size(); k++ ) { ReportRecord c = (ReportRecord)cats.get(k); %>
<tr><td><%= h(d.getR_dept_name()) %></td><td><%= h(c.getR_code_name()) %></td><% for( int j = 0; j < months.size(); j++ ) { DateRecord m = (DateRecord)months.get(j); %><td><%= mgr.getDeptPlanningSum(c.getR_code_id(), m.getYear(), m.getMonth(), d.getR_dept_id(), s_month, e_month) %></td><% } %></tr>
<% } } %>
</table>
<h3>Total</h3>
<table border="1"><tr><th>month</th><th>planned</th><th>capacity</th><th>gap</th></tr>
<% for( int j = 0; j < months.size(); j++ ) { DateRecord m = (DateRecord)months.get(j); ReportRecord t = mgr.getPlanningTotalSum(m.getYear(), m.getMonth(), s_month, e_month, dept_id); %>
<tr><td><%= h(m.getYear()) %>-<%= h(m.getMonth()) %></td><td><%= t.getR_planning_sum() %></td><td><%= t.getR_man_sum() %></td><td><%= t.getR_gap() %></td></tr>
<% } %>
</table>
</body></html>
