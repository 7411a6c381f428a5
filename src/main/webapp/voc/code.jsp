<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.pvoc.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// Questionnaires (each of one category): list, create, edit (id), delete (checked id), Excel; its questions on codeDe.jsp.
	Box box = HttpUtility.getBox(request);
	PvocCodeService service = new PvocCodeService();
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
		box.put("cate_id", d.get("cate_id"));
	}
	String q = "search_type=" + u(box.get("search_type")) + "&search_keyword=" + u(box.get("search_keyword"));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Questionnaires</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<%= search("code.jsp", new String[] { "c_name", "c_desc" }, box, null) %>
<form method="post" action="code.jsp">
<%= table(rs, "id", "code.jsp?id=", "id") %>
<button name="cmd" value="delete">delete checked</button>
</form>
<p><%= pager(box, total, "code.jsp?" + q) %></p>
<p><a href="excel.jsp?svc=code&<%= q %>">Excel</a></p>
<form method="post" action="code.jsp">
<%= inputs(new String[] { "c_name", "c_desc", "del" }, d) %>category <select name="cate_id"><%= options(service.getCombo(box), "id", "c_name", box.get("cate_id")) %></select><br>
user <input name="user_id"><br>
<% if( d != null ) { %><input type="hidden" name="id" value="<%= h(box.get("id")) %>"><button name="cmd" value="update">update</button> <a href="codeDe.jsp?pid=<%= u(box.get("id")) %>&cate_id=<%= u(box.get("cate_id")) %>">questions</a>
<% } else { %><button name="cmd" value="insert">create</button><% } %>
</form>
</body></html>
