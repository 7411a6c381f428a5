<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.wfm.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// Status flow stf_id: the count per status and work item (the filters of items bind the
	// request's emp_id, dpt_id or org_id, by default the logged-in user's); list=1 lists the items
	// of status sts_id and item.
	Box box = HttpUtility.getBox(request);
	com.welsarel.efc.User user = (com.welsarel.efc.User)session.getAttribute("egene.user");
	if( user != null && !box.valid("emp_id") ) {
		box.put("emp_id", user.emp_id);
		box.put("dpt_id", user.dpt_id);
		box.put("org_id", user.org_id);
	}
	String stf = box.get("stf_id");
	StatFlow f = stf.equals("") ? null : Stfs.getInstance().getStatFlow(stf);
	StfBean bean = new StfBean();
	RecordSet list = null;
	if( box.get("list").equals("1") ) {
		list = rows(bean.queryList(box));
	} else {
		bean.queryStatus(box);
	}
	String[] ITEMS = f == null ? null : StatFlow.ITEMS();
	String link = "stf.jsp?list=1&stf_id=" + u(stf) + "&emp_id=" + u(box.get("emp_id")) + "&dpt_id=" + u(box.get("dpt_id")) + "&org_id=" + u(box.get("org_id"));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Status flow</title></head><body>
<form method="get" action="stf.jsp"><%= fields(new String[] { "stf_id", "emp_id", "dpt_id", "org_id" }, box) %><input type="submit" value="show"></form>
<% if( list != null ) { %><%= table(list) %><% } else if( f != null ) { %><h3><%= h(f.label) %></h3>
<table border="1"><tr><th>status</th><% for( int k = 0; k < ITEMS.length; k++ ) if( f.bItems[k] ) { %><th><%= ITEMS[k] %></th><% } %></tr>
<% for( int j = 0; j < f.size(); j++ ) { StfStat s = (StfStat)f.get(j); %><tr><td><%= h(s.label) %></td>
<% for( int k = 0; k < ITEMS.length; k++ ) if( f.bItems[k] ) { %><td><a href="<%= link %>&sts_id=<%= u(s.id) %>&item=<%= k %>"><%= bean.getStatusCount(f, s, k) %></a></td><% } %></tr>
<% } %></table><% } %>
</body></html>
