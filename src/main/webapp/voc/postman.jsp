<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.pvoc.common.PostMan" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// One mail sent directly (from, to, title, content), copied to the fixed address.
	Box box = HttpUtility.getBox(request);
	String result = null;
	if( "POST".equals(request.getMethod()) ) {
		result = "sent " + PostMan.sendMail(box.get("from"), box.get("to"), box.get("from"), box.get("to"), box.get("title"), box.get("content"));
	}
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Send mail</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<form method="post" action="postman.jsp">
<%= inputs(new String[] { "from", "to", "title" }, null) %>
<textarea name="content" rows="5" cols="60"></textarea><br>
<input type="submit" value="send">
</form>
</body></html>
