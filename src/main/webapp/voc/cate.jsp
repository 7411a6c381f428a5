<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.pvoc.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// Question categories: list, create, edit (id), delete (checked id), Excel; a category's sub-categories on cateDe.jsp.
	Box box = HttpUtility.getBox(request);
	PvocCateService service = new PvocCateService();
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
<html><head><meta charset="UTF-8"><title>Question categories</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<%= search("cate.jsp", new String[] { "c_name", "c_desc" }, box, null) %>
<form method="post" action="cate.jsp">
<%= table(rs, "id", "cate.jsp?id=", "id") %>
<button name="cmd" value="delete">delete checked</button>
</form>
<p><%= pager(box, total, "cate.jsp?" + q) %></p>
<p><a href="excel.jsp?svc=cate&<%= q %>">Excel</a></p>
<form method="post" action="cate.jsp">
<%= inputs(new String[] { "c_name", "c_desc", "del" }, d) %>user <input name="user_id"><br>
<% if( d != null ) { %><input type="hidden" name="id" value="<%= h(box.get("id")) %>"><button name="cmd" value="update">update</button> <a href="cateDe.jsp?pid=<%= u(box.get("id")) %>">sub-categories</a>
<% } else { %><button name="cmd" value="insert">create</button><% } %>
</form>
</body></html>
