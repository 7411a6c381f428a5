<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.pvoc.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// The members of group id: the checked people (members and candidates, employees and
	// outside respondents) become the group; each is "name/user id/company/department/mail".
	Box box = HttpUtility.getBox(request);
	PvocUserService service = new PvocUserService();
	String result = null;
	if( box.get("cmd").equals("save") ) {
		String[] people = box.getArray("person");
		StringBuffer sel = new StringBuffer();
		for( int i = 0; i < people.length; i++ ) {
			sel.append(",").append(people[i]);
		}
		box.put("itemselector", sel.toString());
		result = "saved " + service.insert(box);
	}
	RecordSet members = service.getList2(box);
	RecordSet rs = service.getList(box);
	int total = service.getCount(box);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Group members</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<%= search("groupUser.jsp", new String[] { "emp_name", "org_name", "dpt_name" }, box, new String[] { "id" }) %>
<form method="post" action="groupUser.jsp">
<input type="hidden" name="id" value="<%= h(box.get("id")) %>">
<h2>members</h2>
<table border="1"><tr><th></th><th>user</th><th>name</th><th>company</th><th>department</th><th>mail</th></tr>
<% while( members != null && members.next() ) { %><tr><td><input type="checkbox" name="person" checked value="<%= h(members.get("gu_name") + "/" + members.get("gu_userid") + "/" + members.get("gu_company") + "/" + members.get("gu_dept") + "/" + members.get("gu_email1")) %>"></td>
<td><%= h(members.get("gu_userid")) %></td><td><%= h(members.get("gu_name")) %></td><td><%= h(members.get("org_name")) %></td><td><%= h(members.get("dpt_name")) %></td><td><%= h(members.get("gu_email1")) %></td></tr>
<% } %></table>
<h2>candidates</h2>
<table border="1"><tr><th></th><th>user</th><th>name</th><th>company</th><th>department</th><th>mail</th></tr>
<% while( rs != null && rs.next() ) { %><tr><td><input type="checkbox" name="person" value="<%= h(rs.get("emp_name") + "/" + rs.get("emp_id") + "/" + rs.get("org_id") + "/" + rs.get("dpt_id") + "/" + rs.get("emp_email")) %>"></td>
<td><%= h(rs.get("emp_id")) %></td><td><%= h(rs.get("emp_name")) %></td><td><%= h(rs.get("org_name")) %></td><td><%= h(rs.get("dpt_name")) %></td><td><%= h(rs.get("emp_email")) %></td></tr>
<% } %></table>
<button name="cmd" value="save">save members</button>
</form>
<p><%= pager(box, total, "groupUser.jsp?id=" + u(box.get("id")) + "&search_type=" + u(box.get("search_type")) + "&search_keyword=" + u(box.get("search_keyword"))) %></p>
</body></html>
