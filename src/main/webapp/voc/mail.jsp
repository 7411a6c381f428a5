<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.pvoc.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// Survey mailings: list, create, edit (id), delete (checked id), close and reopen
	// (pid), Excel of all and of the closed ones. Send (pid) mails the survey link to every
	// member of the mailing's group.
	Box box = HttpUtility.getBox(request);
	PvocMailService service = new PvocMailService();
	String cmd = box.get("cmd"), result = null;
	RecordSet sent = null;
	if( cmd.equals("insert") ) {
		result = "created " + service.insert(box);
	} else if( cmd.equals("update") ) {
		result = "updated " + service.update(box);
	} else if( cmd.equals("delete") ) {
		result = "deleted " + service.delete(box);
	} else if( cmd.equals("close") ) {
		result = "closed " + service.updateClose(box);
	} else if( cmd.equals("reopen") ) {
		result = "reopened " + service.updateCloseOpen(box);
	} else if( cmd.equals("send") ) {
		sent = service.mailGo(box);
		result = "sent to";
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
<html><head><meta charset="UTF-8"><title>Survey mailings</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<% if( sent != null ) { %><%= table(sent) %><% } %>
<%= search("mail.jsp", new String[] { "email_nm", "m_desc" }, box, null) %>
<form method="post" action="mail.jsp">
<%= table(rs, "id", "mail.jsp?id=", "id") %>
<button name="cmd" value="delete">delete checked</button>
</form>
<p><%= pager(box, total, "mail.jsp?" + q) %></p>
<p><a href="excel.jsp?svc=mail&<%= q %>">Excel</a> <a href="excel.jsp?svc=mail2&<%= q %>">Excel (closed)</a></p>
<form method="post" action="mail.jsp">
<%= inputs(new String[] { "email_nm", "m_desc", "title", "del" }, d) %>
questionnaire <select name="code_id"><%= options(service.getCombo(box), "id", "c_name", d == null ? "" : d.get("code_id")) %></select><br>
group <select name="group_id"><%= options(service.getCombo2(box), "id", "g_name", d == null ? "" : d.get("group_id")) %></select><br>
card-news image <select name="img_id"><%= options(service.getCombo3(box), "id", "name", d == null ? "" : d.get("img_id")) %></select><br>
user <input name="user_id"><br>
<% if( d != null ) { %><input type="hidden" name="id" value="<%= h(d.get("id")) %>"><button name="cmd" value="update">update</button> (status <%= h(d.get("status")) %>)
<% } else { %><button name="cmd" value="insert">create</button><% } %>
</form>
<% if( d != null ) { %>
<form method="post" action="mail.jsp">
<input type="hidden" name="pid" value="<%= h(d.get("id")) %>">
<input type="hidden" name="group_id" value="<%= h(d.get("group_id")) %>">
<input type="hidden" name="email_nm" value="<%= h(d.get("email_nm")) %>">
<input type="hidden" name="img_id" value="<%= h(d.get("img_id")) %>">
<button name="cmd" value="send">send</button> <button name="cmd" value="close">close</button> <button name="cmd" value="reopen">reopen</button>
<a href="mailDe.jsp?pid=<%= u(d.get("id")) %>&email_nm=<%= u(d.get("email_nm")) %>">sent mails</a> <a href="res.jsp?id=<%= u(d.get("id")) %>">results</a>
</form>
<% } %>
</body></html>
