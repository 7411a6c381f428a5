<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.satisfy.TemplateHome" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// Questionnaire templates: list, create with the checked questions, rename and replace
	// the questions (templ_no), delete.
	Box box = HttpUtility.getBox(request);
	TemplateHome home = (TemplateHome)Beans.getInstance().getHome("satisfy.template");
	String cmd = box.get("cmd"), result = null;
	if( cmd.equals("insert") ) {
		result = res(home.insert(box));
	} else if( cmd.equals("update") ) {
		result = res(home.update(box)) + ", " + res(home.updateTemplQuestion(box));
	} else if( cmd.equals("delete") ) {
		result = res(home.delete(box));
	}
	RecordSet d = cmd.equals("") && box.valid("templ_no") ? row(home.getDetail(box)) : null;
	RecordSet ques = rows(d != null ? home.getQuestionMappingList(box) : home.getQuestionList(box));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Templates</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<%= table(rows(home.getList(box)), "templ_no", "template.jsp?templ_no=", null) %>
<form method="post" action="template.jsp">
<%= inputs(new String[] { "templ_name" }, d) %><p>questions:<br>
<% while( ques != null && ques.next() ) { %><input type="checkbox" name="que_no" value="<%= h(ques.get("que_no")) %>"<%= ques.get("is_sel").equals("1") ? " checked" : "" %>> <%= h(ques.get("que_title")) %><br>
<% } %></p>
<% if( d != null ) { %><input type="hidden" name="templ_no" value="<%= h(d.get("templ_no")) %>"><button name="cmd" value="update">update</button> <button name="cmd" value="delete">delete</button>
<% } else { %><button name="cmd" value="insert">create</button><% } %>
</form>
</body></html>
