<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.pvoc.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// Answers across mailings sent between sdate and edate (yyyy/mm/dd), paged, and as
	// Excel; the options of a scale (ans_id).
	Box box = HttpUtility.getBox(request);
	PvocSearchService service = new PvocSearchService();
	RecordSet rs = service.getList(box);
	int total = service.getCount(box);
	String q = "sdate=" + u(box.get("sdate")) + "&edate=" + u(box.get("edate")) + "&search_type=" + u(box.get("search_type")) + "&search_keyword=" + u(box.get("search_keyword"));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Answer search</title></head><body>
<form method="get" action="search.jsp">from <input name="sdate" value="<%= h(box.get("sdate")) %>"> to <input name="edate" value="<%= h(box.get("edate")) %>">
<select name="search_type"><option>title</option><option<%= box.get("search_type").equals("emp_name") ? " selected" : "" %>>emp_name</option></select> <input name="search_keyword" value="<%= h(box.get("search_keyword")) %>">
scale <input name="ans_id" value="<%= h(box.get("ans_id")) %>"> <input type="submit" value="search"></form>
<p>total <%= total %></p>
<%= table(rs) %>
<p><%= pager(box, total, "search.jsp?" + q) %></p>
<p><a href="excel.jsp?svc=search&<%= q %>">Excel</a></p>
<% if( box.valid("ans_id") ) { %><%= table(service.getAns(box.get("ans_id"))) %><% } %>
</body></html>
