<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.efc.Dips,com.welsarel.ecc.Dip" %><%@ include file="fac.jspf" %><%
	// A test run of a data pipe configuration (Dips.getDip(type, config) -> Dip.simulate:
	// the pipe runs and is rolled back) with its log.
	Box box = HttpUtility.getBox(request);
	String type = v(box, "dip_type", "Db2Db"), cfg = box.get("config");
	String log = null;
	if( !cfg.equals("") ) {
		Dip dip = Dips.getDip(type, cfg);
		log = dip == null ? "Dips.getDip(" + type + ") gave null" : dip.simulate();
	}
%>
<html><body>
<h2>Pipe test run</h2>
<form method="post"><%= in(box, "dip_type", type) %> (Db2Db, Db2Entity, CallFile)<br>
<textarea name="config" rows="12" cols="100"><%= h(cfg) %></textarea><br><input type="submit" value="Simulate"></form>
<% if( log != null ) { %><pre><%= h(log) %></pre><% } %>
</body></html>
