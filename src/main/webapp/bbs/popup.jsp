<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.bbs.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// Today's popup notices.
	RecordSet rs = new BbsService().getNoticePopList();
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Notices</title></head><body>
<%= table(rs) %>
</body></html>
