<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.welsarel.satisfy.*,com.welsarel.survey.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// Results of survey sur_no for template templ_no (the survey's template unless chosen):
	// answers per choice of each objective question and the texts of the subjective ones.
	Box box = HttpUtility.getBox(request);
	SatisfyHome home = (SatisfyHome)Beans.getInstance().getHome("satisfy");
	Result dr = home.getSatisfyDetail(box);
	RecordSet d = row(dr);
	if( !box.valid("templ_no") && d != null ) box.put("templ_no", d.get("templ"));
	String[][] templs = ((BizServiceHome)Beans.getInstance().getHome("satisfy.bizservice")).getTemplateList(box);
	box.put("que_type", "O");
	List obj = home.getSatisfy(box);
	box.put("que_type", "S");
	List sbj = home.getSatisfy(box);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Satisfaction results</title></head><body>
<p><a href="satisfy.jsp?sur_no=<%= u(box.get("sur_no")) %>">survey</a></p>
<%= table(rows(dr)) %>
<form method="get" action="sat_result.jsp"><input type="hidden" name="sur_no" value="<%= h(box.get("sur_no")) %>"><select name="templ_no">
<% for( int i = 0; i < templs[0].length; i++ ) { %><option value="<%= h(templs[0][i]) %>"<%= templs[0][i].equals(box.get("templ_no")) ? " selected" : "" %>><%= h(templs[1][i]) %></option><% } %>
</select> <input type="submit" value="show"></form>
<% for( int i = 0; i < obj.size(); i++ ) { Question q = (Question)obj.get(i); List subs = q.getQuestions(); %>
<h4><%= q.getQumNum() %>. <%= h(q.getQueTitle()) %></h4><table border="1"><tr><th>choice</th><th>answers</th><th>of</th></tr>
<% for( int j = 0; j < subs.size(); j++ ) { QuestionSub s = (QuestionSub)subs.get(j); %><tr><td><%= h(s.getQobTitle()) %></td><td><%= s.getAnswerCnt() %></td><td><%= s.getTotalAnswerCnt() %></td></tr>
<% } %></table>
<% } %>
<% for( int i = 0; i < sbj.size(); i++ ) { Question q = (Question)sbj.get(i); List subs = q.getQuestions(); %>
<h4><%= q.getQumNum() %>. <%= h(q.getQueTitle()) %></h4><ul>
<% for( int j = 0; j < subs.size(); j++ ) { %><li><%= h(((QuestionSub)subs.get(j)).getSbjContent()) %></li><% } %></ul>
<% } %>
</body></html>
