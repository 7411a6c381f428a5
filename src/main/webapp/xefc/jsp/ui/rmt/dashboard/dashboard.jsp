<%@ page contentType="text/html; charset=UTF-8" import="rmt.dashboard.*" %><%@ include file="../common.jspf" %><%
	// Projects with plans or booked time; for each month from s_month to e_month (YYYYMM)
	// whether it is scheduled (S), has actual (A) or plan (P) data, and the monthly actual and plan.
	Box box = HttpUtility.getBox(request);
	DashboardManager mgr = new DashboardManager();
	String pfm_id = box.get("pfm_id"), s_month = box.get("s_month"), e_month = box.get("e_month");
	List list = mgr.getProjectList(pfm_id);
	List months = s_month.equals("") || e_month.equals("") ? new ArrayList() : new DateManager().getMonthList(s_month, e_month);
%>
<html><body>
<h2>Project dashboard</h2>
<form method="get">project id <input name="pfm_id" value="<%= h(pfm_id) %>" size="8"> months (YYYYMM) <input name="s_month" value="<%= h(s_month) %>" size="6"> - <input name="e_month" value="<%= h(e_month) %>" size="6">
<input type="submit" value="Show"></form>
<table border="1"><tr><th>project</th><th>title</th><th>man-months</th><th>status</th><th>start</th><th>finish</th>
<% for( int j = 0; j < months.size(); j++ ) { DateRecord m = (DateRecord)months.get(j); %><th><%= h(m.getYear()) %>-<%= h(m.getMonth()) %><br>data / actual / plan</th><% } %></tr>
<% for( int i = 0; i < list.size(); i++ ) { DashboardRecord p = (DashboardRecord)list.get(i); %>
<tr><td><%= h(p.getPfm_id()) %></td><td><%= h(p.getPfm_name()) %></td><td><%= p.getMm() %></td><td><%= h(p.getStatus_name()) %></td><td><%= h(p.getStart_mm()) %></td><td><%= h(p.getFinish_mm()) %></td>
<% for( int j = 0; j < months.size(); j++ ) { DateRecord m = (DateRecord)months.get(j); String ym = m.getYear() + m.getMonth(); %>
<td><%= mgr.hasCount(p.getPfm_id(), ym, DashboardManager.SCHEDULE) ? "S" : "" %><%= mgr.hasCount(p.getPfm_id(), ym, DashboardManager.ACTUAL) ? "A" : "" %><%= mgr.hasCount(p.getPfm_id(), ym, DashboardManager.PLAN) ? "P" : "" %>
/ <%= mgr.getSum(p.getPfm_id(), ym, DashboardManager.ACTUAL) %> / <%= mgr.getSum(p.getPfm_id(), ym, DashboardManager.PLAN) %></td><% } %></tr>
<% } %>
</table>
</body></html>
