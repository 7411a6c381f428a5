<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.pvoc.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// The answer counts of mailing id, the options of a scale (ans_id), and the raw
	// answers as Excel.
	Box box = HttpUtility.getBox(request);
	PvocResService service = new PvocResService();
	RecordSet rs = service.getList(box);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Results</title></head><body>
<%= table(rs) %>
<p><a href="excel.jsp?svc=res&pid=<%= u(box.get("id")) %>">Excel</a> <a href="excel.jsp?svc=res2&id=<%= u(box.get("id")) %>">Excel 2</a></p>
<form method="get" action="res.jsp"><input type="hidden" name="id" value="<%= h(box.get("id")) %>">scale <input name="ans_id" value="<%= h(box.get("ans_id")) %>"> <input type="submit" value="options"></form>
<% if( box.valid("ans_id") ) { %><%= table(service.getAns(box.get("ans_id"))) %><% } %>
</body></html>
