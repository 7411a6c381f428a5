<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.bbs.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// Hides the checked posts (bbs_seq[], user_id).
	Box box = HttpUtility.getBox(request);
	int cnt = new BbsService().delete(box);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Delete</title></head><body>
<p>deleted <%= cnt %></p>
<p><a href="list.jsp?info_seq=<%= u(box.get("info_seq")) %>">list</a></p>
</body></html>
