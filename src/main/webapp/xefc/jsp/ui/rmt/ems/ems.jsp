<%@ page contentType="text/html; charset=UTF-8" import="rmt.ems.*, com.welsarel.efc.User" %><%@ include file="../common.jspf" %><%
	// The open change requests of the EMS system that the logged-in user manages, is
	// responsible for or has an open task in.
	User user = (User)session.getAttribute("egene.user");
	if( user == null ) {
		out.println("<html><body><p>Not logged in.</p></body></html>");
		return;
	}
	List list = new EmsManager().getList(user.id);
%>
<html><body>
<h2>Open change requests of <%= h(user.id) %></h2>
<table border="1"><tr><th>change</th><th>type</th><th>status</th><th>description</th><th>manager</th><th>responsible</th><th>task assignee</th></tr>
<% for( int i = 0; i < list.size(); i++ ) { EmsRecord rc = (EmsRecord)list.get(i); %>
<tr><td><%= h(rc.getId()) %></td><td><%= h(rc.getType()) %></td><td><%= h(rc.getStatus()) %></td><td><%= h(rc.getDsc()) %></td><td><%= h(rc.getManager()) %></td><td><%= h(rc.getResponser()) %></td><td><%= h(rc.getAssigner()) %></td></tr>
<% } %>
</table>
</body></html>
