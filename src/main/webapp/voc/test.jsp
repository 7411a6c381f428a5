<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.pvoc.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// The test page: a few employees.
	Box box = HttpUtility.getBox(request);
	PvocTestService service = new PvocTestService();
	RecordSet rs = service.getList(box);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Test</title></head><body>
<p>employees <%= service.getCount(box) %></p>
<%= table(rs) %>
<p><a href="excel.jsp?svc=test">Excel</a></p>
</body></html>
