<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.pvoc.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// The options of answer scale pid: list, create, edit (id), delete (checked id), Excel.
	Box box = HttpUtility.getBox(request);
	PvocAnsDeService service = new PvocAnsDeService();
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
	String q = "pid=" + u(box.get("pid")) + "&search_type=" + u(box.get("search_type")) + "&search_keyword=" + u(box.get("search_keyword"));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Answer options</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<%= search("ansDe.jsp", new String[] { "d_name", "scale" }, box, new String[] { "pid" }) %>
<form method="post" action="ansDe.jsp">
<input type="hidden" name="pid" value="<%= h(box.get("pid")) %>">
<%= table(rs, "id", "ansDe.jsp?pid=" + u(box.get("pid")) + "&id=", "id") %>
<button name="cmd" value="delete">delete checked</button>
</form>
<p><%= pager(box, total, "ansDe.jsp?" + q) %></p>
<p><a href="excel.jsp?svc=ansDe&<%= q %>">Excel</a></p>
<form method="post" action="ansDe.jsp">
<input type="hidden" name="pid" value="<%= h(box.get("pid")) %>">
<%= inputs(new String[] { "d_name", "scale", "del" }, d) %>user <input name="user_id"><br>
<% if( d != null ) { %><input type="hidden" name="id" value="<%= h(box.get("id")) %>"><button name="cmd" value="update">update</button>
<% } else { %><button name="cmd" value="insert">create</button><% } %>
</form>
</body></html>
