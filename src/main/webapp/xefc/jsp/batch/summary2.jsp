<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="batch.jspf" %><%
	// Monthly and daily SLA/OPM scores of one indicator's dashboards (SummaryExecutor2) for a
	// period yyyyMMdd - yyyyMMdd; shows the run's log and the rows it wrote.
	Box box = HttpUtility.getBox(request);
	String ind_id = box.get("ind_id"), sdate = box.get("sdate"), edate = box.get("edate");
	String log = "";
	if( ind_id.length() > 0 && sdate.length() == 8 && edate.length() == 8 ) log = new SummaryExecutor2(ind_id).calculate(sdate, edate);
%>
<html><body>
<h2>SLA/OPM scores per dashboard</h2>
<form method="post">indicator <input name="ind_id" value="<%= h(ind_id) %>" size="10">
period (yyyyMMdd) <input name="sdate" value="<%= h(sdate) %>" size="8"> - <input name="edate" value="<%= h(edate) %>" size="8">
<input type="submit" value="Run"></form>
<pre><%= h(log) %></pre>
<% if( log.length() > 0 ) {
	String[] mons = { ind_id, sdate.substring(0, 6), edate.substring(0, 6) }, dts = { ind_id, sdate, edate };
	String[] dshs = { "SLA", "OPM" };
	for( int i = 0; i < dshs.length; i++ ) { %>
<h3>edm_sum_<%= dshs[i] %></h3><%= table("select * from edm_sum_" + dshs[i] + " where ind_id = ? and mon between ? and ? order by mon, das1, das2", mons) %>
<h3>edm_sumday_<%= dshs[i] %></h3><%= table("select * from edm_sumday_" + dshs[i] + " where ind_id = ? and dt between ? and ? order by dt, das1, das2", dts) %>
<% } } %>
</body></html>
