<%@ page contentType="text/html; charset=UTF-8" import="rmt.report.*, rmt.common.code.*" %><%@ include file="../common.jspf" %><%
	// Planned and approved actual hours per project of one activity in one month.
	Box box = HttpUtility.getBox(request);
	ReportManager mgr = new ReportManager();
	String dept_id = box.get("dept_id"), act_id = box.get("act_id"), year = box.get("year"), month = box.get("month");
	boolean ready = !act_id.equals("") && !year.equals("") && !month.equals("");
	List plans = ready ? mgr.getProjectList(dept_id, act_id) : new ArrayList();
	List actuals = ready ? mgr.getTsProjectList(dept_id, act_id) : new ArrayList();
	List acts = new CodeManager().getCodeListByCodLvl(CodeManager.SERVICE_CATEGORY_CODE, 1);
%>
<html><body>
<h2>Hours per project</h2>
<form method="get">activity <select name="act_id"><% for( int i = 0; i < acts.size(); i++ ) { CodeRecord c = (CodeRecord)acts.get(i); %><option value="<%= h(c.getCod_id()) %>"<%= sel(c.getCod_id(), act_id) %>><%= h(c.getCod_name()) %></option><% } %></select>
year <input name="year" value="<%= h(year) %>" size="4"> month (MM) <input name="month" value="<%= h(month) %>" size="2"> dept id <input name="dept_id" value="<%= h(dept_id) %>" size="6"> <input type="submit" value="Show"></form>
<h3>Planned (sum of the month / its weeks)</h3>
<table border="1"><tr><th>project</th><th>title</th><th>in use</th><th>planned</th></tr>
<% for( int i = 0; i < plans.size(); i++ ) { ReportRecord p = (ReportRecord)plans.get(i); %>
<tr><td><%= h(p.getR_pfm_id()) %></td><td><%= h(p.getR_pfm_name()) %></td><td><%= mgr.usedProject(p.getR_pfm_id(), "1") %></td><td><%= mgr.getProjectSum(dept_id, act_id, p.getR_pfm_id(), year, month) %></td></tr>
<% } %>
</table>
<h3>Actual (hours of the month / business days / 8)</h3>
<table border="1"><tr><th>project</th><th>title</th><th>in use</th><th>actual</th></tr>
<% for( int i = 0; i < actuals.size(); i++ ) { ReportRecord p = (ReportRecord)actuals.get(i); %>
<tr><td><%= h(p.getR_pfm_id()) %></td><td><%= h(p.getR_pfm_name()) %></td><td><%= mgr.usedProject(p.getR_pfm_id(), "1") %></td><td><%= mgr.getTsProjectSum(dept_id, act_id, p.getR_pfm_id(), year, month) %></td></tr>
<% } %>
</table>
</body></html>
