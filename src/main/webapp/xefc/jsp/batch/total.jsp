<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="batch.jspf" %><%
	// The monthly weighted total score of the SLA (id SLA) or OPM (any other id) contracts
	// (TotalExecutor) for a period yyyyMMdd - yyyyMMdd; shows the run's log and the rows it wrote.
	Box box = HttpUtility.getBox(request);
	String id = box.get("id"), sdate = box.get("sdate"), edate = box.get("edate");
	String log = "";
	if( id.length() > 0 && sdate.length() == 8 && edate.length() == 8 ) log = new TotalExecutor(id).calculate(sdate, edate, null);
%>
<html><body>
<h2>Total contract scores</h2>
<form method="post">id <select name="id"><option<%= id.equals("SLA") ? " selected" : "" %>>SLA</option><option<%= id.equals("OPM") ? " selected" : "" %>>OPM</option></select>
period (yyyyMMdd) <input name="sdate" value="<%= h(sdate) %>" size="8"> - <input name="edate" value="<%= h(edate) %>" size="8">
<input type="submit" value="Run"></form>
<pre><%= h(log) %></pre>
<% if( log.length() > 0 ) { %>
<%= table("select * from edm_total_" + (id.equals("SLA") ? "sla" : "opm") + " where mon between ? and ? order by mon, das1", new String[] { sdate.substring(0, 6), edate.substring(0, 6) }) %>
<% } %>
</body></html>
