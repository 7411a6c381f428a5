<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.satisfy.SatQuestionHome" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// Satisfaction question bank: list (com_pcd, que_title, que_type), create, edit
	// (que_no), delete; an objective question (que_type O) keeps the filled choices qob_title1..5.
	Box box = HttpUtility.getBox(request);
	SatQuestionHome home = (SatQuestionHome)Beans.getInstance().getHome("satisfy.question");
	String cmd = box.get("cmd"), result = null;
	if( cmd.equals("insert") ) {
		result = res(home.insert(box));
	} else if( cmd.equals("update") ) {
		result = res(home.update(box));
	} else if( cmd.equals("delete") ) {
		result = res(home.delete(box));
	}
	RecordSet d = cmd.equals("") && box.valid("que_no") ? row(home.getDetail(box)) : null;
	RecordSet obj = d != null ? rows(home.getDetailObj(box)) : null;
	box.remove("que_no");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Satisfaction questions</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<form method="get" action="question.jsp"><%= fields(new String[] { "com_pcd", "que_title", "que_type" }, box) %><input type="submit" value="search"></form>
<%= table(rows(home.getList(box)), "que_no", "question.jsp?que_no=", null) %>
<form method="post" action="question.jsp">
<%= inputs(new String[] { "com_pcd", "que_title", "que_type", "que_cols", "met_use", "use_yn" }, d) %>
<% for( int i = 1; i <= 5; i++ ) { String t = ""; if( obj != null && obj.next() ) t = obj.get("qob_title"); %>qob_title<%= i %> <input name="qob_title<%= i %>" value="<%= h(t) %>"><br>
<% } %>
<% if( d != null ) { %><input type="hidden" name="que_no" value="<%= h(d.get("que_no")) %>"><button name="cmd" value="update">update</button> <button name="cmd" value="delete">delete</button>
<% } else { %><button name="cmd" value="insert">create</button><% } %>
</form>
</body></html>
