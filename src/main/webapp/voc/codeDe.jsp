<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.pvoc.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// The questions of questionnaire pid (of category cate_id): list, create, edit (id), delete (checked id), Excel.
	Box box = HttpUtility.getBox(request);
	PvocCodeDeService service = new PvocCodeDeService();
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
	String q = "pid=" + u(box.get("pid")) + "&cate_id=" + u(box.get("cate_id")) + "&search_type=" + u(box.get("search_type")) + "&search_keyword=" + u(box.get("search_keyword"));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Questions</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<%= search("codeDe.jsp", new String[] { "c_name" }, box, new String[] { "pid", "cate_id" }) %>
<form method="post" action="codeDe.jsp">
<input type="hidden" name="pid" value="<%= h(box.get("pid")) %>">
<input type="hidden" name="cate_id" value="<%= h(box.get("cate_id")) %>">
<%= table(rs, "id", "codeDe.jsp?pid=" + u(box.get("pid")) + "&cate_id=" + u(box.get("cate_id")) + "&id=", "id") %>
<button name="cmd" value="delete">delete checked</button>
</form>
<p><%= pager(box, total, "codeDe.jsp?" + q) %></p>
<p><a href="excel.jsp?svc=codeDe&<%= q %>">Excel</a></p>
<form method="post" action="codeDe.jsp">
<input type="hidden" name="pid" value="<%= h(box.get("pid")) %>">
<input type="hidden" name="cate_id" value="<%= h(box.get("cate_id")) %>">
<%= inputs(new String[] { "c_name", "second", "multi", "del" }, d) %>sub-category <select name="cate_deid"><%= options(service.getCombo(box), "id", "c_name", d == null ? "" : d.get("cate_deid")) %></select><br>
answer scale <select name="ans_id"><%= options(service.getCombo2(box), "id", "a_name", d == null ? "" : d.get("ans_id")) %></select><br>
user <input name="user_id"><br>
<% if( d != null ) { %><input type="hidden" name="id" value="<%= h(box.get("id")) %>"><button name="cmd" value="update">update</button>
<% } else { %><button name="cmd" value="insert">create</button><% } %>
</form>
</body></html>
