<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.bbs.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// A board's latest posts (count, default 5).
	Box box = HttpUtility.getBox(request);
	RecordSet rs = new BbsService().getTopList(box.valid("count") ? box.getInt("count") : 5, box.get("info_seq"));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Latest posts</title></head><body>
<%= table(rs, "bbs_seq", "view.jsp?info_seq=" + u(box.get("info_seq")) + "&bbs_seq=", null) %>
</body></html>
