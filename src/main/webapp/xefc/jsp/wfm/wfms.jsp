<%@ page contentType="text/html; charset=UTF-8" import="org.lorberen.lang.AList,com.welsarel.wfm.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// The workflow model cache (entities, workflows, activities, tasks, forms, controls, maps,
	// act-flows) and the status flows; cmd=reset loads both again after designer edits. Entities
	// come from ICE's map, so behind the licence.
	Box box = HttpUtility.getBox(request);
	if( box.get("cmd").equals("reset") ) {
		Wfms.reset();
		Stfs.reset();
	}
	Wfms w = Wfms.getInstance();
	AList[] lists = { w.getEntities(), w.getWorkflows() };
	String[] names = { "entities", "workflows" };
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Workflow model</title></head><body>
<form method="post" action="wfms.jsp"><button name="cmd" value="reset">reload</button></form>
<% for( int i = 0; i < lists.length; i++ ) { %><p><%= names[i] %>: <%= lists[i] == null ? 0 : lists[i].size() %></p><% } %>
<ul><% for( int i = 0; w.getWorkflows() != null && i < w.getWorkflows().size(); i++ ) { Workflow wof = (Workflow)w.getWorkflows().get(i); %>
<li><%= h(wof.toString()) %><ul><% for( int j = 0; j < wof.getItemCount(); j++ ) { Activity a = wof.getChildAt(j); %><li><%= h(a.toString()) %>:
<% for( int k = 0; k < a.getItemCount(); k++ ) { %><%= h(a.getChildAt(k).toString()) %> <% } %></li><% } %></ul></li>
<% } %></ul>
</body></html>
