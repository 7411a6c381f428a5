<%@ page contentType="text/html; charset=UTF-8" import="rmt.report.*" %><%@ include file="../common.jspf" %><%
	// Planned hours (sum / weeks of the month) against approved actual hours (/ business days / 8),
	// by department and by activity category, for each month from s_month to e_month (YYYYMM).
	Box box = HttpUtility.getBox(request);
	ReportManager mgr = new ReportManager();
	String dept_id = box.get("dept_id"), s_month = box.get("s_month"), e_month = box.get("e_month");
	boolean period = !s_month.equals("") && !e_month.equals("");
	List months = period ? new DateManager().getMonthList(s_month, e_month) : new ArrayList();
	List depts = period ? mgr.getSpendingDeptList(dept_id, s_month, e_month) : new ArrayList();
	List cats = period ? mgr.getSpendingCategoryList(dept_id, s_month, e_month) : new ArrayList();
%>
<html><body>
<h2>Planned against actual</h2>
<form method="get">months (YYYYMM) <input name="s_month" value="<%= h(s_month) %>" size="6"> - <input name="e_month" value="<%= h(e_month) %>" size="6">
dept id <input name="dept_id" value="<%= h(dept_id) %>" size="6"> <input type="submit" value="Show"></form>
<h3>By department: planned / actual / gap</h3>
<table border="1"><tr><th>department</th><% for( int j = 0; j < months.size(); j++ ) { DateRecord m = (DateRecord)months.get(j); %><th><%= h(m.getYear()) %>-<%= h(m.getMonth()) %></th><% } %></tr>
<% for( int i = 0; i < depts.size(); i++ ) { ReportRecord d = (ReportRecord)depts.get(i); %>
<tr><td><%= h(d.getR_dept_name()) %></td><% for( int j = 0; j < months.size(); j++ ) { DateRecord m = (DateRecord)months.get(j); ReportRecord t = mgr.getSpendingTotalSum(m.getYear(), m.getMonth(), s_month, e_month, d.getR_dept_id()); %>
<td><%= t.getR_planning_sum() %> / <%= t.getR_spending_sum() %> / <%= t.getR_gap() %></td><% } %></tr>
<% } %>
</table>
<h3>Actual by activity</h3>
<table border="1"><tr><th>activity</th><% for( int j = 0; j < months.size(); j++ ) { DateRecord m = (DateRecord)months.get(j); %><th><%= h(m.getYear()) %>-<%= h(m.getMonth()) %></th><% } %></tr>
<% for( int i = 0; i < cats.size(); i++ ) { ReportRecord c = (ReportRecord)cats.get(i); %>
<tr><td><%= h(c.getR_code_name()) %></td><% for( int j = 0; j < months.size(); j++ ) { DateRecord m = (DateRecord)months.get(j); %><td><%= mgr.getSpendingSum(c.getR_code_id(), m.getYear(), m.getMonth(), s_month, e_month, dept_id, ReportManager.TRK_ACT_NAME) %></td><% } %></tr>
<% } %>
</table>
<h3>Total: planned / actual / gap</h3>
<table border="1"><tr><th>month</th><th>planned</th><th>actual</th><th>gap</th></tr>
<% for( int j = 0; j < months.size(); j++ ) { DateRecord m = (DateRecord)months.get(j); ReportRecord t = mgr.getSpendingTotalSum(m.getYear(), m.getMonth(), s_month, e_month, dept_id); %>
<tr><td><%= h(m.getYear()) %>-<%= h(m.getMonth()) %></td><td><%= t.getR_planning_sum() %></td><td><%= t.getR_spending_sum() %></td><td><%= t.getR_gap() %></td></tr>
<% } %>
</table>
</body></html>
