<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.survey.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// Surveys: list (dt_type 1 start, 2 end, 3 send date with sdate..edate; title, sel_yn,
	// send_yn), create, edit (sur_no) and delete; the checked questions become the survey's
	// questions in list order.
	Box box = HttpUtility.getBox(request);
	SurveyHome home = (SurveyHome)Beans.getInstance().getHome("survey");
	String cmd = box.get("cmd"), result = null;
	String[] que = box.getArray("que_no"), num = new String[que.length];
	for( int i = 0; i < que.length; i++ ) num[i] = String.valueOf(i + 1);
	box.put("num", num);
	if( cmd.equals("insert") ) {
		result = res(home.insertSurvey(box));
	} else if( cmd.equals("update") ) {
		result = res(home.updateSurvey(box));
	} else if( cmd.equals("delete") ) {
		result = res(home.deleteSurvey(box));
	}
	RecordSet d = cmd.equals("") && box.valid("sur_no") ? row(home.getSurveyDetail(box)) : null;
	java.util.HashSet sel = new java.util.HashSet();
	RecordSet m = d != null ? rows(home.getQuestionMappingList(box)) : null;
	while( m != null && m.next() ) sel.add(m.get("que_no"));
	Box q = new Box();
	q.put("pagesize", "100");
	RecordSet ques = rows(((QuestionHome)Beans.getInstance().getHome("survey.question")).getList(q));
	Box f = new Box();
	String[] keys = { "dt_type", "sdate", "edate", "title", "sel_yn", "send_yn", "curpage" };
	for( int i = 0; i < keys.length; i++ ) if( cmd.equals("") ) f.put(keys[i], box.get(keys[i]));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Surveys</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<form method="get" action="survey.jsp"><%= fields(keys, f) %><input type="submit" value="search"></form>
<%= table(rows(home.getSurveyList(f)), "sur_no", "survey.jsp?sur_no=", null) %>
<% if( d != null ) { String s = u(d.get("sur_no")); %><p><a href="sur_user.jsp?sur_no=<%= s %>">recipients</a> <a href="sur_send.jsp?sur_no=<%= s %>">mail</a>
 <a href="sur_result.jsp?sur_no=<%= s %>">results</a></p><% } %>
<form method="post" action="survey.jsp">
<%= inputs(new String[] { "title", "contents", "templ", "sdate", "edate", "use_yn" }, d) %>
<p>questions:<br>
<% while( ques != null && ques.next() ) { %><input type="checkbox" name="que_no" value="<%= h(ques.get("que_no")) %>"<%= sel.contains(ques.get("que_no")) ? " checked" : "" %>> <%= h(ques.get("que_title")) %> (<%= h(ques.get("que_type")) %>)<br>
<% } %></p>
<% if( d != null ) { %><input type="hidden" name="sur_no" value="<%= h(d.get("sur_no")) %>"><button name="cmd" value="update">update</button> <button name="cmd" value="delete">delete</button>
<% } else { %><button name="cmd" value="insert">create</button><% } %>
</form>
</body></html>
