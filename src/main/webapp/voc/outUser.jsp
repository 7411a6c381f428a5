<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.pvoc.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// Outside respondents: list, create, edit (id), delete (checked id), Excel, and a single import that skips a person already there (name, company, department, position).
	Box box = HttpUtility.getBox(request);
	PvocOutService service = new PvocOutService();
	String cmd = box.get("cmd"), result = null;
	if( cmd.equals("insert") ) {
		result = "created " + service.insert(box);
	} else if( cmd.equals("update") ) {
		result = "updated " + service.update(box);
	} else if( cmd.equals("delete") ) {
		result = "deleted " + service.delete(box);
	} else if( cmd.equals("import") ) {
		if( service.getCount2(box.get("user_nm"), box.get("company"), box.get("dpt"), box.get("position")) > 0 ) {
			result = "already there";
		} else {
			result = "imported " + service.insert2(box.get("user_nm"), box.get("email"), box.get("company"), box.get("dpt"), box.get("position"), box.get("user_id"), box.get("tel"));
		}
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
<html><head><meta charset="UTF-8"><title>Outside respondents</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<%= search("outUser.jsp", new String[] { "user_nm", "company", "dpt", "email" }, box, null) %>
<form method="post" action="outUser.jsp">
<%= table(rs, "id", "outUser.jsp?id=", "id") %>
<button name="cmd" value="delete">delete checked</button>
</form>
<p><%= pager(box, total, "outUser.jsp?" + q) %></p>
<p><a href="excel.jsp?svc=outUser&<%= q %>">Excel</a></p>
<form method="post" action="outUser.jsp">
<%= inputs(new String[] { "user_nm", "company", "dpt", "position", "email", "tel" }, d) %>user <input name="user_id"><br>
<% if( d != null ) { %><input type="hidden" name="id" value="<%= h(box.get("id")) %>"><button name="cmd" value="update">update</button>
<% } else { %><button name="cmd" value="insert">create</button><% } %>
</form>
<form method="post" action="outUser.jsp">
<%= inputs(new String[] { "user_nm", "company", "dpt", "position", "email", "tel" }, null) %>user <input name="user_id"><br>
<button name="cmd" value="import">import one</button>
</form>
</body></html>
