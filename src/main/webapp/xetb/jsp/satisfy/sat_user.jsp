<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.satisfy.SatisfyHome" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// Targets of survey sur_no: the requesters of service requests of the checked services
	// made from ser_sdate to ser_edate (yyyymmdd), optionally of the organisations org_cds (comma
	// list); selecting replaces the list. The checked targets deleted.
	Box box = HttpUtility.getBox(request);
	SatisfyHome home = (SatisfyHome)Beans.getInstance().getHome("satisfy");
	String cmd = box.get("cmd"), result = null;
	if( cmd.equals("select") ) {
		box.put("srm_svc_ids", join(box.getArray("svc")));
		box.put("srm_org_ids", box.get("orgs"));
		if( box.valid("orgs") ) box.put("org_cds", box.get("orgs").split(","));
		result = res(home.insertSatisfyUser(box));
	} else if( cmd.equals("delete") ) {
		box.put("chk_ids", checked(box.getArray("sur_id").length));
		result = res(home.deleteUser(box));
	}
	String no = box.get("sur_no");
	RecordSet d = row(home.getSatisfyDetail(box));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Satisfaction targets</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<p><a href="satisfy.jsp?sur_no=<%= u(no) %>">survey</a></p>
<form method="post" action="sat_user.jsp"><input type="hidden" name="sur_no" value="<%= h(no) %>">
<%= table(rows(home.getSatisfyServiceList(box)), "bsg_id", null, "svc") %>
ser_sdate <input name="ser_sdate" value="<%= h(d == null ? "" : d.get("ser_sdate")) %>"> ser_edate <input name="ser_edate" value="<%= h(d == null ? "" : d.get("ser_edate")) %>">
orgs <input name="orgs" value="<%= h(d == null ? "" : d.get("org_ids")) %>"> <button name="cmd" value="select">select the requesters</button></form>
<form method="get" action="sat_user.jsp"><input type="hidden" name="sur_no" value="<%= h(no) %>"><%= fields(new String[] { "emp_name", "answer_yn" }, box) %><input type="submit" value="search"></form>
<form method="post" action="sat_user.jsp"><input type="hidden" name="sur_no" value="<%= h(no) %>">
<%= table(rows(home.getSatisfyUserList(box)), "sur_id", null, "sur_id") %>
<button name="cmd" value="delete">delete checked</button></form>
</body></html>
