<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="batch.jspf" %><%
	// The monthly contract - service group - service - indicator score tree of the SLA or OLA
	// contracts of a term: per contract (TExecutor) or per sub org of the consumer (DExecutor), for
	// a period yyyyMMdd - yyyyMMdd; shows the run's log and the rows it wrote.
	Box box = HttpUtility.getBox(request);
	String id = box.get("id"), by = box.get("by"), term = box.get("ctr_term"), sdate = box.get("sdate"), edate = box.get("edate");
	String log = "";
	if( id.length() > 0 && sdate.length() == 8 && edate.length() == 8 ) {
		TExecutor exe = by.equals("sub") ? new DExecutor(id) : new TExecutor(id);
		log = exe.calculate(sdate, edate, null, term);
	}
%>
<html><body>
<h2>Contract score tree</h2>
<form method="post">id <select name="id"><option<%= id.equals("SLA") ? " selected" : "" %>>SLA</option><option<%= id.equals("OLA") ? " selected" : "" %>>OLA</option></select>
<select name="by"><option value="contract">per contract</option><option value="sub"<%= by.equals("sub") ? " selected" : "" %>>per sub org</option></select>
term <input name="ctr_term" value="<%= h(term) %>" size="6">
period (yyyyMMdd) <input name="sdate" value="<%= h(sdate) %>" size="8"> - <input name="edate" value="<%= h(edate) %>" size="8">
<input type="submit" value="Run"></form>
<pre><%= h(log) %></pre>
<% if( log.length() > 0 ) { %>
<%= table("select mon, typ_cd, ctr_id, org_id, sub_id, svg_id, svc_id, ind_id, score, score_cvrt, score_weight, grade, s01, s02, s03 from edm_total_"
		+ (id.equals("SLA") ? "SLA" : "OLA") + "_sub where mon between ? and ? order by mon, ctr_id, sub_id, typ_cd, svg_id, svc_id, ind_id", new String[] { sdate.substring(0, 6), edate.substring(0, 6) }) %>
<% } %>
</body></html>
