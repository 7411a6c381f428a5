<%@ page contentType="text/html; charset=UTF-8" import="rmt.timeTracking.*, rmt.common.user.*, com.welsarel.efc.User" %><%@ include file="../common.jspf" %><%
	// Weekly timesheets of a period; submit or withdraw them, and, for a user with the RMT
	// approver role, approve or reject them.
	User user = (User)session.getAttribute("egene.user");
	if( user == null ) {
		out.println("<html><body><p>Not logged in.</p></body></html>");
		return;
	}
	Box box = HttpUtility.getBox(request);
	TrkManager mgr = new TrkManager();
	boolean approver = new UserManager().isRMTRole(user.id, UserManager.RMT_APPR_LEADER_CODE);
	String act = box.get("act"), sdt = box.get("sdt"), edt = box.get("edt"), stat = box.get("stat");
	String[] ids = request.getParameterValues("ts_id");
	String msg = "";
	if( act.equals("prop") && ids != null ) msg = "submitted " + stat + ": " + mgr.updateProps(ids, stat);
	else if( act.equals("appr") && ids != null && approver ) msg = "approved " + stat + ": " + mgr.updateApprs(ids, stat, user.id);
	List list = sdt.equals("") || edt.equals("") ? new ArrayList() : mgr.getTsList(sdt, edt, "", "", "", box.get("prop_yn"), box.get("appr_yn"));
%>
<html><body>
<h2>Submit and approve timesheets</h2>
<p><%= h(msg) %></p>
<p><%= h(user.id) %> is <%= approver ? "" : "not " %>an approver.</p>
<form method="get">period (YYYY-MM-DD) <input name="sdt" value="<%= h(sdt) %>" size="10"> - <input name="edt" value="<%= h(edt) %>" size="10">
submitted <select name="prop_yn"><option value="">any</option><option<%= sel("Y", box.get("prop_yn")) %>>Y</option><option<%= sel("N", box.get("prop_yn")) %>>N</option></select>
approved <select name="appr_yn"><option value="">any</option><option<%= sel("Y", box.get("appr_yn")) %>>Y</option><option<%= sel("N", box.get("appr_yn")) %>>N</option></select>
<input type="submit" value="List"></form>
<form method="post"><input type="hidden" name="sdt" value="<%= h(sdt) %>"><input type="hidden" name="edt" value="<%= h(edt) %>">
<table border="1"><tr><th></th><th>department</th><th>team</th><th>user</th><th>year</th><th>month</th><th>week</th><th>from</th><th>to</th></tr>
<% for( int i = 0; i < list.size(); i++ ) { TrkRecord rc = (TrkRecord)list.get(i); %>
<tr><td><input type="checkbox" name="ts_id" value="<%= h(rc.getTs_id()) %>"></td><td><%= h(rc.getTs_dept_name()) %></td><td><%= h(rc.getTs_team_name()) %></td><td><%= h(rc.getTs_user_name()) %></td>
<td><%= h(rc.getTs_year()) %></td><td><%= h(rc.getTs_month()) %></td><td><%= h(rc.getTs_week()) %></td><td><%= h(rc.getTs_s_date()) %></td><td><%= h(rc.getTs_e_date()) %></td></tr>
<% } %>
</table>
<select name="stat"><option>Y</option><option>N</option></select>
<button name="act" value="prop">Submit (Y) / withdraw (N)</button><% if( approver ) { %> <button name="act" value="appr">Approve (Y) / reject (N)</button><% } %></form>
</body></html>
