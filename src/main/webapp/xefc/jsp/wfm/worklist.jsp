<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.wfm.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// Work lists of the logged-in user (session "egene.user", behind the licence): the counts
	// per act-flow, activity and work item of map wfm_id (WfmBean), or of act-flow atf_id alone
	// (ActFlowBean); list=1 lists the items of atf_id, ata_id (an activity, or all) and item.
	Box box = HttpUtility.getBox(request);
	String wfm = box.get("wfm_id"), atf = box.get("atf_id");
	// The act-flows and the work item codes are loaded only behind the licence.
	boolean on = org.lorberen.slim.config.GlobalResource.getInstance().license();
	WfmBean wb = on && !wfm.equals("") ? new WfmBean(wfm) : null;
	if( wb != null && wb.wfm == null ) wb = null;
	ActFlow af = on && wb == null ? Wfms.getInstance().getActFlow(atf) : null;
	ActFlowBean fb = af != null ? new ActFlowBean(atf) : null;
	RecordSet list = null;
	if( box.get("list").equals("1") && (wb != null || fb != null) ) {
		list = rows(wb != null ? wb.queryList(session, box) : fb.queryList(session, box));
	} else if( wb != null ) {
		wb.queryStatus(session, box);
	} else if( fb != null ) {
		fb.queryStatus(session, box);
	}
	String[] ITEMS = wb != null || fb != null ? ActFlow.ITEMS() : null;
	String link = "worklist.jsp?list=1&wfm_id=" + u(wfm);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Work lists</title></head><body>
<% if( !on ) { %><p>The workflow model is loaded behind the licence.</p><% } %>
<% if( session.getAttribute("egene.user") == null ) { %><p>No user in the session: log in.</p><% } %>
<% if( list != null ) { %><%= table(list) %><% } else if( wb != null ) { %><h3><%= h(wb.wfm.toString()) %></h3>
<% for( int i = 0; i < wb.wfm.getItemCount(); i++ ) { ActFlow f = wb.wfm.getChildAt(i); boolean[] it = f.items(); %>
<h4><%= h(f.toString()) %></h4><table border="1"><tr><th>activity</th><% for( int k = 0; k < ITEMS.length; k++ ) if( it[k] ) { %><th><%= ITEMS[k] %></th><% } %></tr>
<% for( int j = 0; j < f.getItemCount(); j++ ) { AFAct a = f.getChildAt(j); %><tr><td><%= h(a.label) %></td>
<% for( int k = 0; k < ITEMS.length; k++ ) if( it[k] ) { %><td><a href="<%= link %>&atf_id=<%= u(f.id) %>&ata_id=<%= u(a.id) %>&item=<%= k %>"><%= wb.getStatusCount(f, a, k) %></a></td><% } %></tr>
<% } %></table>
<% } } else if( fb != null ) { ActFlow f = af; boolean[] it = f.items(); link = "worklist.jsp?list=1&atf_id=" + u(atf); %>
<table border="1"><tr><th>activity</th><% for( int k = 0; k < it.length; k++ ) if( it[k] ) { %><th><%= ITEMS[k] %></th><% } %></tr>
<% for( int j = 0; j < f.getItemCount(); j++ ) { AFAct a = f.getChildAt(j); %><tr><td><%= h(a.label) %></td>
<% for( int k = 0; k < it.length; k++ ) if( it[k] ) { %><td><a href="<%= link %>&ata_id=<%= u(a.id) %>&item=<%= k %>"><%= fb.getStatusCount(f, a, k) %></a></td><% } %></tr>
<% } %><tr><td>sum</td><% for( int k = 0; k < it.length; k++ ) if( it[k] ) { %><td><a href="<%= link %>&item=<%= k %>"><%= fb.getStatusSum(k) %></a></td><% } %></tr></table>
<% } else { %><form method="get" action="worklist.jsp">wfm_id <input name="wfm_id"> or atf_id <input name="atf_id"> <input type="submit" value="show"></form><% } %>
</body></html>
