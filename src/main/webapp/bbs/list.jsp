<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.bbs.common.*,com.welsarel.bbs.model.*,com.welsarel.bbs.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// A board's posts, paged; with sdate or edate (yyyymmdd) the date variant.
	Box box = HttpUtility.getBox(request);
	BbsInfo info = BbsInfos.getInstance().getInfo(box.get("info_seq"));
	BbsService service = new BbsService();
	boolean byDate = box.valid("sdate") || box.valid("edate");
	RecordSet rs = info == null ? null : byDate ? service.getListDate(box) : service.getList(box);
	int total = info == null ? 0 : byDate ? service.getCountDate(box) : service.getCount(box);
	String[] keys = { "info_seq", "search_code", "search_code2", "search_org_id", "emp_org_id", "search_type", "search_keyword", "sdate", "edate" };
	StringBuffer link = new StringBuffer("list.jsp?");
	for( int i = 0; i < keys.length; i++ ) {
		link.append(i == 0 ? "" : "&").append(keys[i]).append("=").append(u(box.get(keys[i])));
	}
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Board</title></head><body>
<h1><%= info == null ? "no board " + h(box.get("info_seq")) : h(info.getBbsName()) %></h1>
<form method="get" action="list.jsp">
<input type="hidden" name="info_seq" value="<%= h(box.get("info_seq")) %>">
category path <input name="search_code" value="<%= h(box.get("search_code")) %>">
category 2 <input name="search_code2" value="<%= h(box.get("search_code2")) %>">
org <input name="search_org_id" value="<%= h(box.get("search_org_id")) %>">
user's org <input name="emp_org_id" value="<%= h(box.get("emp_org_id")) %>">
<select name="search_type"><option value="title">title</option><option value="writer"<%= box.get("search_type").equals("writer") ? " selected" : "" %>>writer</option><option value="content"<%= box.get("search_type").equals("content") ? " selected" : "" %>>content</option></select>
<input name="search_keyword" value="<%= h(box.get("search_keyword")) %>">
from <input name="sdate" size="8" value="<%= h(box.get("sdate")) %>"> to <input name="edate" size="8" value="<%= h(box.get("edate")) %>">
<input type="submit" value="search">
</form>
<p>total <%= total %></p>
<form method="post" action="delete.jsp">
<input type="hidden" name="info_seq" value="<%= h(box.get("info_seq")) %>">
<%= table(rs, "bbs_seq", "view.jsp?info_seq=" + u(box.get("info_seq")) + "&bbs_seq=", "bbs_seq") %>
user <input name="user_id"> <input type="submit" value="delete checked">
</form>
<% if( info != null ) { %><p><%= pager(box, total, link.toString(), info.getPageCnt(), info.getArticleCnt()) %></p><% } %>
<p><a href="write.jsp?info_seq=<%= u(box.get("info_seq")) %>">write</a></p>
</body></html>
