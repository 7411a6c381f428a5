<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.pvoc.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// Level-1 systems per company: list, create, update (id), delete (checked id), Excel.
	Box box = HttpUtility.getBox(request);
	PvocLevel1Service service = new PvocLevel1Service();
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
	String q = "search_type=" + u(box.get("search_type")) + "&search_keyword=" + u(box.get("search_keyword"));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Level-1 systems</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<%= search("level1.jsp", new String[] { "sys_nm", "org_name" }, box, null) %>
<p>total <%= total %></p>
<form method="post" action="level1.jsp">
<%= table(rs, "id", null, "id") %>
<button name="cmd" value="delete">delete checked</button>
</form>
<p><a href="excel.jsp?svc=level1&<%= q %>">Excel</a></p>
<form method="post" action="level1.jsp">
id (to update) <input name="id"><br>
system <input name="sys_nm"><br>
company <select name="company"><%= options(service.getCombo(box), "org_id", "org_name", "") %></select><br>
user <input name="user_id"><br>
<button name="cmd" value="insert">create</button> <button name="cmd" value="update">update</button>
</form>
</body></html>
