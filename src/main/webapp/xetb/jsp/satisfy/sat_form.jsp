<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.welsarel.satisfy.SatisfyHome,com.welsarel.survey.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// The page the mailed link opens (sur_no, emp_id, svc_id, srm_id, sur_id): the questions
	// of the service's template for a target who has not answered, answers answer0, answer1...;
	// below, the surveys mailed to emp_id. The Home reads the respondent as emp_id, user_id, usr_id.
	Box box = HttpUtility.getBox(request);
	SatisfyHome home = (SatisfyHome)Beans.getInstance().getHome("satisfy");
	box.put("user_id", box.get("emp_id"));
	box.put("usr_id", box.get("emp_id"));
	RecordSet t = row(home.getTemplateNo(box));
	box.put("templ_no", t == null ? "" : t.get("bss_tmpl_cd"));
	String result = null;
	boolean member = box.valid("sur_no") && home.checkUser(box);
	if( member && box.get("cmd").equals("answer") && !home.checkAnswer(box) ) {
		result = res(home.insertSatisfyAnswer(box));
	}
	box.remove("que_type");
	boolean answered = member && home.checkAnswer(box);
	List qs = member && !answered ? home.getSatisfy(box) : null;
	RecordSet d = member ? row(home.getSatisfyDetail(box)) : null;
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Satisfaction survey</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<% if( box.valid("sur_no") && !member ) { %><p>You are not a target of this survey.</p><% } %>
<% if( answered ) { %><p>Your answer is recorded. Thank you.</p><% } %>
<% if( qs != null ) { %><h3><%= h(d == null ? "" : d.get("title")) %></h3><p><%= h(d == null ? "" : d.get("contents")) %></p>
<form method="post" action="sat_form.jsp"><% String[] keep = { "sur_no", "emp_id", "svc_id", "srm_id", "sur_id" };
for( int i = 0; i < keep.length; i++ ) { %><input type="hidden" name="<%= keep[i] %>" value="<%= h(box.get(keep[i])) %>"><% } %>
<% for( int i = 0; i < qs.size(); i++ ) { Question q = (Question)qs.get(i); %>
<p><%= i + 1 %>. <%= h(q.getQueTitle()) %><input type="hidden" name="que_no" value="<%= h(q.getQueNo()) %>"><input type="hidden" name="que_type" value="<%= h(q.getQueType()) %>"><br>
<% if( q.getQueType().equals("O") ) { List subs = q.getQuestions(); for( int j = 0; j < subs.size(); j++ ) { QuestionSub s = (QuestionSub)subs.get(j); %>
<label><input type="radio" name="answer<%= i %>" value="<%= s.getQobNum() %>"> <%= h(s.getQobTitle()) %></label>
<% } } else { %><textarea name="answer<%= i %>"></textarea><% } %></p>
<% } %><button name="cmd" value="answer">submit</button></form>
<% } %>
<h3>My surveys</h3>
<%= table(rows(home.getSatisfyReplyList(box))) %>
</body></html>
