<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.welsarel.survey.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// Results of survey sur_no: answers per choice of each objective question, the texts of
	// the subjective ones, and who wrote what.
	Box box = HttpUtility.getBox(request);
	SurveyHome home = (SurveyHome)Beans.getInstance().getHome("survey");
	box.put("que_type", "O");
	List obj = home.getSurvey(box);
	box.put("que_type", "S");
	List sbj = home.getSurvey(box);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Survey results</title></head><body>
<p><a href="survey.jsp?sur_no=<%= u(box.get("sur_no")) %>">survey</a></p>
<%= table(rows(home.getSurveyDetail(box))) %>
<% for( int i = 0; i < obj.size(); i++ ) { Question q = (Question)obj.get(i); List subs = q.getQuestions(); %>
<h4><%= q.getQumNum() %>. <%= h(q.getQueTitle()) %></h4><table border="1"><tr><th>choice</th><th>answers</th><th>of</th></tr>
<% for( int j = 0; j < subs.size(); j++ ) { QuestionSub s = (QuestionSub)subs.get(j); %><tr><td><%= h(s.getQobTitle()) %></td><td><%= s.getAnswerCnt() %></td><td><%= s.getTotalAnswerCnt() %></td></tr>
<% } %></table>
<% } %>
<% for( int i = 0; i < sbj.size(); i++ ) { Question q = (Question)sbj.get(i); List subs = q.getQuestions(); %>
<h4><%= q.getQumNum() %>. <%= h(q.getQueTitle()) %></h4><ul>
<% for( int j = 0; j < subs.size(); j++ ) { %><li><%= h(((QuestionSub)subs.get(j)).getSbjContent()) %></li><% } %></ul>
<% } %>
<%= table(rows(home.getSurveyResultTitle2(box))) %>
</body></html>
