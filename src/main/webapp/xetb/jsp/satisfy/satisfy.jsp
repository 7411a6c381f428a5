<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.satisfy.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// Satisfaction surveys: list (dt_type 1 start, 2 end, 3 send date with sdate..edate;
	// title, sel_yn, send_yn), create, edit (sur_no), delete with its targets and answers.
	Box box = HttpUtility.getBox(request);
	SatisfyHome home = (SatisfyHome)Beans.getInstance().getHome("satisfy");
	String cmd = box.get("cmd"), result = null;
	if( cmd.equals("insert") ) {
		result = res(home.insertSatisfy(box));
	} else if( cmd.equals("update") ) {
		result = res(home.updateSatisfy(box));
	} else if( cmd.equals("delete") ) {
		result = res(home.deleteSatisfy(box));
	}
	RecordSet d = cmd.equals("") && box.valid("sur_no") ? row(home.getSatisfyDetail(box)) : null;
	String[][] templs = ((BizServiceHome)Beans.getInstance().getHome("satisfy.bizservice")).getTemplateList(box);
	Box f = new Box();
	String[] keys = { "dt_type", "sdate", "edate", "title", "sel_yn", "send_yn", "curpage" };
	for( int i = 0; i < keys.length; i++ ) if( cmd.equals("") ) f.put(keys[i], box.get(keys[i]));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Satisfaction surveys</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<form method="get" action="satisfy.jsp"><%= fields(keys, f) %><input type="submit" value="search"></form>
<%= table(rows(home.getSatisfyList(f)), "sur_no", "satisfy.jsp?sur_no=", null) %>
<% if( d != null ) { String s = u(d.get("sur_no")); %><p><a href="sat_user.jsp?sur_no=<%= s %>">targets</a> <a href="sat_send.jsp?sur_no=<%= s %>">mail</a>
 <a href="sat_result.jsp?sur_no=<%= s %>">results</a></p><% } %>
<form method="post" action="satisfy.jsp">
<%= inputs(new String[] { "title", "contents", "sdate", "edate", "use_yn" }, d) %>templ <select name="templ"><option value=""></option>
<% for( int i = 0; i < templs[0].length; i++ ) { %><option value="<%= h(templs[0][i]) %>"<%= d != null && templs[0][i].equals(d.get("templ")) ? " selected" : "" %>><%= h(templs[1][i]) %></option><% } %></select><br>
<% if( d != null ) { %><input type="hidden" name="sur_no" value="<%= h(d.get("sur_no")) %>"><button name="cmd" value="update">update</button> <button name="cmd" value="delete">delete</button>
<% } else { %><button name="cmd" value="insert">create</button><% } %>
</form>
</body></html>
