<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.layout.*" %><%@ include file="fac.jspf" %><%
	// Dashboard layouts (Layouts.getLayout): the CIO dashboard, or the board dsh_id.
	Box box = HttpUtility.getBox(request);
	Layouts layouts = new Layouts();
	RecordSet rs = box.valid("dsh_id") ? layouts.getLayout(box.get("dsh_id")) : layouts.getLayout();
%>
<html><body>
<h2>Layout <%= h(v(box, "dsh_id", "CIO")) %></h2>
<form method="get"><%= in(box, "dsh_id", "") %><input type="submit" value="Show"></form>
<%= table(rs) %>
</body></html>
