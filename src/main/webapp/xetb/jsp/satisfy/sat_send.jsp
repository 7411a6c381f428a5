<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.satisfy.SatisfyHome" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// Mails the link of the respondent page to every target of survey sur_no (the text
	// Satisfy.Mail.Content, settings "http" and "mail") and marks the survey sent.
	Box box = HttpUtility.getBox(request);
	SatisfyHome home = (SatisfyHome)Beans.getInstance().getHome("satisfy");
	String result = null;
	if( box.get("cmd").equals("send") ) {
		int n = home.sendMail(rows(home.getSatisfyUserListAll(box)), box.get("sur_no"), box.get("title"), box.get("content"));
		result = "mailed " + n + ", " + res(home.updateSatisfySend(box));
	}
	Result dr = home.getSatisfyDetail(box);
	RecordSet d = row(dr);
	String title = d == null ? "" : d.get("title"), contents = d == null ? "" : d.get("contents");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Satisfaction mail</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<p><a href="satisfy.jsp?sur_no=<%= u(box.get("sur_no")) %>">survey</a></p>
<%= table(rows(dr)) %>
<form method="post" action="sat_send.jsp"><input type="hidden" name="sur_no" value="<%= h(box.get("sur_no")) %>">
title <input name="title" value="<%= h(title) %>"><br>
content <textarea name="content"><%= h(contents) %></textarea><br>
<button name="cmd" value="send">send</button></form>
<%= table(rows(home.getSatisfyUserListAll(box))) %>
</body></html>
