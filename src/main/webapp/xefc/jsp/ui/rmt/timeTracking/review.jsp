<%@ page contentType="text/html; charset=UTF-8" import="rmt.timeTracking.*" %><%@ include file="../common.jspf" %><%
	// Time entries of a period (optionally of one department, team, user), the same grouped
	// by task, the day hours of one group in one week, and the lines of one timesheet.
	Box box = HttpUtility.getBox(request);
	TrkManager mgr = new TrkManager();
	String sdt = box.get("sdt"), edt = box.get("edt"), dept_id = box.get("dept_id"), team_id = box.get("team_id"), user_id = box.get("user_id");
	boolean period = !sdt.equals("") && !edt.equals("");
	List list = period ? mgr.getTrkList(sdt, edt, dept_id, team_id, user_id) : new ArrayList();
	List groups = period ? mgr.getTrkListByGroupId(sdt, edt, dept_id, team_id, user_id) : new ArrayList();
	List days = box.get("group_id").equals("") ? new ArrayList() : mgr.getTrkInfo(box.get("group_id"), box.get("year"), box.get("week"));
	List ts = box.get("ts_id").equals("") ? new ArrayList() : mgr.getTrkListByTsId(box.get("ts_id"));
	String q = "sdt=" + h(sdt) + "&amp;edt=" + h(edt) + "&amp;dept_id=" + h(dept_id) + "&amp;team_id=" + h(team_id) + "&amp;user_id=" + h(user_id);
%>
<html><body>
<h2>Time entries</h2>
<form method="get">period (YYYY-MM-DD) <input name="sdt" value="<%= h(sdt) %>" size="10"> - <input name="edt" value="<%= h(edt) %>" size="10">
dept id <input name="dept_id" value="<%= h(dept_id) %>" size="6"> team id <input name="team_id" value="<%= h(team_id) %>" size="6"> user id <input name="user_id" value="<%= h(user_id) %>" size="8">
<input type="submit" value="List"></form>
<table border="1"><tr><th>department</th><th>team</th><th>user</th><th>activity</th><th>task</th><th>task name</th><th>description</th><th>year</th><th>week</th><th>Mon-Sun</th><th>submitted</th><th>approved</th><th>timesheet</th></tr>
<% for( int i = 0; i < list.size(); i++ ) { TrkRecord rc = (TrkRecord)list.get(i); %>
<tr><td><%= h(rc.getTs_dept_name()) %></td><td><%= h(rc.getTs_team_name()) %></td><td><%= h(rc.getTs_user_name()) %></td><td><%= h(rc.getTrk_act_name()) %></td><td><%= h(rc.getTrk_task_name()) %></td>
<td><%= h(rc.getTrk_ems_task_name()) %></td><td><%= h(desc(rc.getTrk_desc())) %></td><td><%= h(rc.getTrk_year()) %></td>
<td><a href="?<%= q %>&amp;group_id=<%= h(rc.getTrk_group_id()) %>&amp;year=<%= h(rc.getTrk_year()) %>&amp;week=<%= h(rc.getTrk_week()) %>"><%= h(rc.getTrk_week()) %></a></td>
<td><%= rc.getTrk_mon() %> <%= rc.getTrk_tue() %> <%= rc.getTrk_wed() %> <%= rc.getTrk_thr() %> <%= rc.getTrk_fri() %> <%= rc.getTrk_sat() %> <%= rc.getTrk_sun() %></td>
<td><%= h(rc.getTs_prop_yn()) %></td><td><%= h(rc.getTs_appr_yn()) %></td><td><a href="?<%= q %>&amp;ts_id=<%= h(rc.getTs_id()) %>"><%= h(rc.getTs_id()) %></a></td></tr>
<% } %>
</table>
<h3>By task</h3>
<table border="1"><tr><th>department</th><th>team</th><th>user</th><th>activity</th><th>task</th><th>task name</th><th>description</th><th>group</th></tr>
<% for( int i = 0; i < groups.size(); i++ ) { TrkRecord rc = (TrkRecord)groups.get(i); %>
<tr><td><%= h(rc.getTs_dept_name()) %></td><td><%= h(rc.getTs_team_name()) %></td><td><%= h(rc.getTs_user_name()) %></td><td><%= h(rc.getTrk_act_name()) %></td><td><%= h(rc.getTrk_task_name()) %></td>
<td><%= h(rc.getTrk_ems_task_name()) %></td><td><%= h(desc(rc.getTrk_desc())) %></td><td><a href="?<%= q %>&amp;group_id=<%= h(rc.getTrk_group_id()) %>"><%= h(rc.getTrk_group_id()) %></a></td></tr>
<% } %>
</table>
<% if( !days.isEmpty() ) { %>
<h3>Hours of group <%= h(box.get("group_id")) %> <%= h(box.get("year")) %> <%= h(box.get("week")) %></h3>
<table border="1"><tr><th>Mon</th><th>Tue</th><th>Wed</th><th>Thu</th><th>Fri</th><th>Sat</th><th>Sun</th></tr>
<% for( int i = 0; i < days.size(); i++ ) { TrkRecord rc = (TrkRecord)days.get(i); %>
<tr><td><%= rc.getTrk_mon() %></td><td><%= rc.getTrk_tue() %></td><td><%= rc.getTrk_wed() %></td><td><%= rc.getTrk_thr() %></td><td><%= rc.getTrk_fri() %></td><td><%= rc.getTrk_sat() %></td><td><%= rc.getTrk_sun() %></td></tr>
<% } %>
</table>
<% } %>
<% if( !ts.isEmpty() ) { %>
<h3>Lines of timesheet <%= h(box.get("ts_id")) %></h3>
<table border="1"><tr><th>line</th><th>user</th><th>activity</th><th>task</th><th>task name</th><th>description</th><th>recurring</th><th>Mon-Sun</th></tr>
<% for( int i = 0; i < ts.size(); i++ ) { TrkRecord rc = (TrkRecord)ts.get(i); %>
<tr><td><%= h(rc.getTrk_id()) %></td><td><%= h(rc.getTs_user_name()) %></td><td><%= h(rc.getTrk_act_name()) %></td><td><%= h(rc.getTrk_task_name()) %></td><td><%= h(rc.getTrk_ems_task_name()) %></td>
<td><%= h(desc(rc.getTrk_desc())) %></td><td><%= h(rc.getTrk_rpt_yn()) %></td>
<td><%= rc.getTrk_mon() %> <%= rc.getTrk_tue() %> <%= rc.getTrk_wed() %> <%= rc.getTrk_thr() %> <%= rc.getTrk_fri() %> <%= rc.getTrk_sat() %> <%= rc.getTrk_sun() %></td></tr>
<% } %>
</table>
<% } %>
</body></html>
