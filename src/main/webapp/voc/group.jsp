<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.pvoc.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// Recipient groups: list, create, edit (id), delete (checked id), Excel.
	Box box = HttpUtility.getBox(request);
	PvocService service = new PvocService();
	String cmd = box.get("cmd"), result = null;
	if( cmd.equals("insert") ) {
		result = "created " + service.insert(box);
	} else if( cmd.equals("update") ) {
		result = "updated " + service.update(box);
	} else if( cmd.equals("delete") ) {
		result = "deleted " + service.delete(box);
	}
	RecordSet rs = service.getList(box);
	int total = service.getCount(box);
	RecordSet d = null;
	if( cmd.equals("") && box.valid("id") ) {
		d = service.getDetail(box);
		d.next();
	}
	String q = "search_type=" + u(box.get("search_type")) + "&search_keyword=" + u(box.get("search_keyword"));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Recipient groups</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<%= search("group.jsp", new String[] { "g_name", "g_type", "g_desc" }, box, null) %>
<form method="post" action="group.jsp">
<%= table(rs, "id", "group.jsp?id=", "id") %>
<button name="cmd" value="delete">delete checked</button>
</form>
<p><%= pager(box, total, "group.jsp?" + q) %></p>
<p><a href="excel.jsp?svc=group&<%= q %>">Excel</a></p>
<form method="post" action="group.jsp">
<%= inputs(new String[] { "g_name", "g_type", "g_desc", "del" }, d) %>user <input name="user_id"><br>
<% if( d != null ) { %><input type="hidden" name="id" value="<%= h(d.get("id")) %>"><button name="cmd" value="update">update</button> <a href="groupUser.jsp?id=<%= u(d.get("id")) %>">members</a>
<% } else { %><button name="cmd" value="insert">create</button><% } %>
</form>
</body></html>
