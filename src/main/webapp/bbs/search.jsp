<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.bbs.service.*,com.welsarel.bbs.util.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// Keyword search over boards 1 to 4, paged.
	Box box = HttpUtility.getBox(request);
	BbsService service = new BbsService();
	RecordSet rs = service.getFullSearchList(box);
	int total = service.getFullSearchCount(box);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Search</title></head><body>
<form method="get" action="search.jsp"><input name="search_keyword" value="<%= h(box.get("search_keyword")) %>"> <input type="submit" value="search"></form>
<p>total <%= total %></p>
<%= table(rs) %>
<p><%= pager(box, total, "search.jsp?search_keyword=" + u(box.get("search_keyword")), 10, ConfigUtil.getInstance().getInt("bbs_search_article_count")) %></p>
</body></html>
