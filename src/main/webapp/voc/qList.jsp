<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.pvoc.service.*,java.util.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// The mailed link (m_id, user_id): the survey's questions once, then the answers are
	// recorded. Each question sends ans<question> (several for a multiple choice) and
	// ans_id<question>; key1 lists "question,multi/" for every question. A question of the
	// free-text scale (61) takes text.
	Box box = HttpUtility.getBox(request);
	PvocQueService service = new PvocQueService();
	String result = null;
	int done = service.getCheckCount(box);
	if( "POST".equals(request.getMethod()) && done == 0 ) {
		service.insert(box);
		result = "thank you";
	} else if( done > 0 ) {
		result = "already answered";
	}
	Box m = new Box("mail");
	m.put("id", box.get("m_id"));
	RecordSet mail = new PvocMailService().getDetail(m);
	mail.next();
	RecordSet rs = result == null ? service.getList(box) : null;
	// The rows hold one answer option each, ordered by question.
	LinkedHashMap questions = new LinkedHashMap();
	while( rs != null && rs.next() ) {
		List opts = (List)questions.get(rs.get("que_id"));
		if( opts == null ) {
			opts = new ArrayList();
			questions.put(rs.get("que_id"), opts);
		}
		opts.add(new String[] { rs.get("que_name"), rs.get("ans_id"), rs.get("ans_deid"), rs.get("ans_name"), rs.get("multi"), rs.get("cate_name") });
	}
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= h(mail.get("title")) %></title></head><body>
<h1><%= h(mail.get("title")) %></h1>
<% if( result != null ) { %><p><%= h(result) %></p><% } else { %>
<form method="post" action="qList.jsp">
<input type="hidden" name="m_id" value="<%= h(box.get("m_id")) %>">
<input type="hidden" name="user_id" value="<%= h(box.get("user_id")) %>">
<input type="hidden" name="code_id" value="<%= h(mail.get("code_id")) %>">
<% StringBuffer key1 = new StringBuffer();
for( Iterator it = questions.keySet().iterator(); it.hasNext(); ) {
	String q = (String)it.next();
	List opts = (List)questions.get(q);
	String[] first = (String[])opts.get(0);
	boolean multi = "Y".equals(first[4]);
	key1.append(q).append(",").append(multi ? "Y" : "N").append("/"); %>
<p><%= h(first[5]) %>: <%= h(first[0]) %><input type="hidden" name="ans_id<%= h(q) %>" value="<%= h(first[1]) %>"><br>
<% if( "61".equals(first[1]) ) { %><input name="ans<%= h(q) %>" size="60">
<% } else { for( int i = 0; i < opts.size(); i++ ) { String[] o = (String[])opts.get(i); %>
<label><input type="<%= multi ? "checkbox" : "radio" %>" name="ans<%= h(q) %>" value="<%= h(o[2]) %>"> <%= h(o[3]) %></label>
<% } } %></p>
<% } %>
<input type="hidden" name="key1" value="<%= h(key1.toString()) %>">
<input type="submit" value="submit">
</form>
<% } %>
</body></html>
