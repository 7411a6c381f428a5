<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.survey.SurveyHome" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// Mails the link of the respondent page to every recipient of survey sur_no (the text
	// Survey.Mail.Content, settings "http" and "mail") and marks the survey sent.
	Box box = HttpUtility.getBox(request);
	SurveyHome home = (SurveyHome)Beans.getInstance().getHome("survey");
	String result = null;
	if( box.get("cmd").equals("send") ) {
		int n = home.sendMail(rows(home.getSurveyUserListAll(box)), box.get("sur_no"), box.get("title"), box.get("content"));
		result = "mailed " + n + ", " + res(home.updateSurveySend(box));
	}
	Result dr = home.getSurveyDetail(box);
	RecordSet d = row(dr);
	String title = d == null ? "" : d.get("title"), contents = d == null ? "" : d.get("contents");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Survey mail</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<p><a href="survey.jsp?sur_no=<%= u(box.get("sur_no")) %>">survey</a></p>
<%= table(rows(dr)) %>
<form method="post" action="sur_send.jsp"><input type="hidden" name="sur_no" value="<%= h(box.get("sur_no")) %>">
title <input name="title" value="<%= h(title) %>"><br>
content <textarea name="content"><%= h(contents) %></textarea><br>
<button name="cmd" value="send">send</button></form>
<%= table(rows(home.getSurveyUserListAll(box))) %>
</body></html>
