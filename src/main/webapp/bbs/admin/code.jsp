<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.bbs.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// A board's category tree (info_seq): list (code_id, code_name), create (with
	// parent_id), detail and update (code_name, use_yn).
	Box box = HttpUtility.getBox(request);
	CodeService service = new CodeService();
	String cmd = box.get("cmd"), result = null;
	if( cmd.equals("insert") ) {
		result = "created " + service.insert(box);
	} else if( cmd.equals("update") ) {
		result = "updated " + service.update(box);
	}
	RecordSet d = new RecordSet();
	if( cmd.equals("") && box.valid("code_id") ) {
		d = service.getDetail(box);
		d.next();
	}
	Box filter = new Box("filter");
	filter.put("info_seq", box.get("info_seq"));
	if( cmd.equals("search") ) {
		filter.put("code_id", box.get("code_id"));
		filter.put("code_name", box.get("code_name"));
	}
	RecordSet rs = service.getList(filter);
	String q = "code.jsp?info_seq=" + u(box.get("info_seq")) + "&code_id=";
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Categories</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<form method="get" action="code.jsp"><input type="hidden" name="info_seq" value="<%= h(box.get("info_seq")) %>">code <input name="code_id"> name <input name="code_name"> <button name="cmd" value="search">search</button></form>
<%= table(rs, "code_id", q, null) %>
<form method="post" action="code.jsp">
<input type="hidden" name="info_seq" value="<%= h(box.get("info_seq")) %>">
<% if( d.getRowCount() > 0 ) { %>code <input type="hidden" name="code_id" value="<%= h(d.get("code_id")) %>"><%= h(d.get("code_id")) %> (parent <%= h(d.get("parent_name")) %>)
 name <input name="code_name" value="<%= h(d.get("code_name")) %>"> in use <input name="use_yn" size="1" value="<%= h(d.get("use_yn")) %>">
 user <input name="user_id"> <button name="cmd" value="update">update</button>
<% } else { %>code <input name="code_id"> parent <input name="parent_id"> name <input name="code_name"> user <input name="user_id"> <button name="cmd" value="insert">create</button><% } %>
</form>
<p><a href="code.jsp?info_seq=<%= u(box.get("info_seq")) %>">new</a></p>
</body></html>
