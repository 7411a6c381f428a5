<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.efc.*" %><%@ include file="fac.jspf" %><%
	// A statistics table (UIStats.getStat -> UIStat.getResult) by the request's conditions.
	Box box = HttpUtility.getBox(request);
	String id = v(box, "lst_id", "FAC.Stat.Note");
	UIStat stat = UIStats.getInstance().getStat(id);
%>
<html><body>
<h2><%= h(stat.label) %></h2>
<form method="get"><input type="hidden" name="lst_id" value="<%= h(id) %>"><%= in(box, "org_id", "") %><input type="submit" value="Show"></form>
<%= table(stat.getResult(box)) %>
</body></html>
