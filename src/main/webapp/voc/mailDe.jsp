<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.pvoc.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// The mails of mailing pid and their answer status (search status 발송/마감/other);
	// resend to those who have not answered (subject email_nm), or close them all.
	Box box = HttpUtility.getBox(request);
	PvocMailDeService service = new PvocMailDeService();
	String cmd = box.get("cmd"), result = null;
	RecordSet sent = null;
	if( cmd.equals("resend") ) {
		sent = service.mailGo(box);
		result = "sent to";
	} else if( cmd.equals("close") ) {
		result = "closed " + service.update(box);
	}
	RecordSet rs = service.getList(box);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Sent mails</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<% if( sent != null ) { %><%= table(sent) %><% } %>
<%= search("mailDe.jsp", new String[] { "status", "emp_name" }, box, new String[] { "pid", "email_nm" }) %>
<%= table(rs) %>
<form method="post" action="mailDe.jsp">
<input type="hidden" name="pid" value="<%= h(box.get("pid")) %>">
subject <input name="email_nm" value="<%= h(box.get("email_nm")) %>">
<button name="cmd" value="resend">resend to non-responders</button> <button name="cmd" value="close">close</button>
</form>
</body></html>
