<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.welsarel.survey.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// The page the mailed link opens (sur_no, emp_id): a recipient who has not answered
	// gets the questions and submits answer0, answer1... (the choice number or the text); below,
	// the surveys mailed to emp_id. The Home reads the respondent as emp_id, user_id and usr_id.
	Box box = HttpUtility.getBox(request);
	SurveyHome home = (SurveyHome)Beans.getInstance().getHome("survey");
	box.put("user_id", box.get("emp_id"));
	box.put("usr_id", box.get("emp_id"));
	String result = null;
	boolean member = box.valid("sur_no") && home.checkUser(box);
	if( member && box.get("cmd").equals("answer") && !home.checkAnswer(box) ) {
		result = res(home.insertSurveyAnswer(box));
	}
	box.remove("que_type");
	boolean answered = member && home.checkAnswer(box);
	List qs = member && !answered ? home.getSurvey(box) : null;
	RecordSet d = member ? row(home.getSurveyDetail(box)) : null;
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Survey</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<% if( box.valid("sur_no") && !member ) { %><p>You are not a recipient of this survey.</p><% } %>
<% if( answered ) { %><p>Your answer is recorded. Thank you.</p><% } %>
<% if( qs != null ) { %><h3><%= h(d == null ? "" : d.get("title")) %></h3><p><%= h(d == null ? "" : d.get("contents")) %></p>
<form method="post" action="sur_form.jsp"><input type="hidden" name="sur_no" value="<%= h(box.get("sur_no")) %>"><input type="hidden" name="emp_id" value="<%= h(box.get("emp_id")) %>">
<% for( int i = 0; i < qs.size(); i++ ) { Question q = (Question)qs.get(i); %>
<p><%= i + 1 %>. <%= h(q.getQueTitle()) %><input type="hidden" name="que_no" value="<%= h(q.getQueNo()) %>"><input type="hidden" name="que_type" value="<%= h(q.getQueType()) %>"><br>
<% if( q.getQueType().equals("O") ) { List subs = q.getQuestions(); for( int j = 0; j < subs.size(); j++ ) { QuestionSub s = (QuestionSub)subs.get(j); %>
<label><input type="radio" name="answer<%= i %>" value="<%= s.getQobNum() %>"> <%= h(s.getQobTitle()) %></label>
<% } } else { %><textarea name="answer<%= i %>"></textarea><% } %></p>
<% } %><button name="cmd" value="answer">submit</button></form>
<% } %>
<h3>My surveys</h3>
<%= table(rows(home.getSurveyReplyList(box))) %>
</body></html>
