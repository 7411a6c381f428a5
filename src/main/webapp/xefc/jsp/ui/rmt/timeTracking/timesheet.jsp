<%@ page contentType="text/html; charset=UTF-8" import="rmt.timeTracking.*, rmt.common.code.*, rmt.common.pfm.*, com.welsarel.efc.User" %><%@ include file="../common.jspf" %><%
	// The logged-in user's timesheet of the week holding "day": save the whole grid, add one
	// line or a recurring task over a date range, edit a line, delete lines or recurring tasks.
	User user = (User)session.getAttribute("egene.user");
	if( user == null ) {
		out.println("<html><body><p>Not logged in.</p></body></html>");
		return;
	}
	Box box = HttpUtility.getBox(request);
	TrkManager mgr = new TrkManager();
	String act = box.get("act"), day = box.get("day");
	if( day.equals("") ) day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date());
	DateRecord w = (DateRecord)new DateManager().getDateList(day, day, "asc").get(0);
	String team_id = user.get("emp_team_id");
	String msg = "";
	TrkRecord rc = new TrkRecord();
	rc.setTs_user_id(user.id);
	rc.setTs_dept_id(user.emp_dpt_id);
	rc.setTs_dept_name(user.dpt_name);
	rc.setTs_team_id(team_id);
	rc.setTs_year(w.getYear());
	rc.setTs_month(w.getMonth());
	rc.setTs_week(w.getWeek_num());
	rc.setTs_s_date(w.getFull_begin_date());
	rc.setTs_e_date(w.getFull_end_date());
	rc.setTs_prop_yn("N");
	rc.setTs_appr_yn("N");
	rc.setTrk_id(box.get("trk_id"));
	rc.setTrk_act_id(box.get("act_id"));
	rc.setTrk_task_id(box.get("task_id"));
	rc.setTrk_task_name(box.get("task_name"));
	rc.setTrk_pfm_id(box.get("pfm_id"));
	rc.setTrk_desc(box.get("desc"));
	rc.setTrk_year(w.getYear());
	rc.setTrk_month(w.getMonth());
	rc.setTrk_week(w.getWeek_num());
	rc.setTrk_group_id(rmt.common.UUID.randomUUID().toString());
	rc.setTrk_rpt_yn("N");
	rc.setTrk_mon(UtilString.floatdefault(box.get("d_mon"), 0));
	rc.setTrk_tue(UtilString.floatdefault(box.get("d_tue"), 0));
	rc.setTrk_wed(UtilString.floatdefault(box.get("d_wed"), 0));
	rc.setTrk_thr(UtilString.floatdefault(box.get("d_thr"), 0));
	rc.setTrk_fri(UtilString.floatdefault(box.get("d_fri"), 0));
	rc.setTrk_sat(UtilString.floatdefault(box.get("d_sat"), 0));
	rc.setTrk_sun(UtilString.floatdefault(box.get("d_sun"), 0));
	rc.setTrk_s_day(box.get("trk_s_day"));
	rc.setTrk_e_day(box.get("trk_e_day"));
	String[] groups = request.getParameterValues("group_id");
	if( act.equals("grid") ) msg = "save: " + mgr.insertTrkData(request);
	else if( act.equals("line") ) msg = "add line: " + mgr.insertTrkData(rc);
	else if( act.equals("rpt") ) msg = "add recurring: " + mgr.insertRptData(rc);
	else if( act.equals("update") ) msg = "update line: " + mgr.updateTrkData(rc);
	else if( act.equals("deltrk") && groups != null ) msg = "delete lines: " + mgr.deleteTrkData(groups, box.get("ts_id"));
	else if( act.equals("delrpt") && groups != null ) msg = "delete recurring from " + day + ": " + mgr.deleteRptData(groups, day);

	TrkRecord ts = mgr.getTs_id(user.id, w.getYear(), w.getMonth(), w.getWeek_num());
	List lines = mgr.getTrkList(day, day, "", "", user.id);
	List codes = new CodeManager().getCodeList(CodeManager.SERVICE_CATEGORY_CODE);
	List pfms = new PfmManager().getPfmList("", true);
	String[] dayNames = {"mon", "tue", "wed", "thr", "fri", "sat", "sun"};
%>
<html><body>
<h2>Timesheet of <%= h(user.emp_name) %> (<%= h(user.id) %>), week <%= h(w.getYear()) %>-W<%= h(w.getWeek_num()) %>: <%= h(w.getFull_begin_date()) %> - <%= h(w.getFull_end_date()) %></h2>
<p><%= h(msg) %></p>
<p>timesheet: <%= ts == null ? "none" : h(ts.getTs_id()) + ", submitted: " + h(ts.getTs_prop_yn()) %></p>
<form method="get">day (YYYY-MM-DD) <input name="day" value="<%= h(day) %>" size="10"> <input type="submit" value="Show week"></form>

<h3>Week grid</h3>
<form method="post"><input type="hidden" name="act" value="grid"><input type="hidden" name="day" value="<%= h(day) %>">
<input type="hidden" name="o_user_id" value="<%= h(user.id) %>"><input type="hidden" name="o_dept_id" value="<%= h(user.emp_dpt_id) %>">
<input type="hidden" name="o_dept_name" value="<%= h(user.dpt_name) %>"><input type="hidden" name="o_team_id" value="<%= h(team_id) %>">
<input type="hidden" name="t_yy" value="<%= h(w.getYear()) %>"><input type="hidden" name="t_mm" value="<%= h(w.getMonth()) %>"><input type="hidden" name="t_ww" value="<%= h(w.getWeek_num()) %>">
<input type="hidden" name="s_dd" value="<%= h(w.getFull_begin_date()) %>"><input type="hidden" name="e_dd" value="<%= h(w.getFull_end_date()) %>">
<input type="hidden" name="ts_id" value="<%= ts == null ? "" : h(ts.getTs_id()) %>"><input type="hidden" name="prop_yn" value="<%= ts == null ? "N" : h(ts.getTs_prop_yn()) %>">
<input type="hidden" name="appr_yn" value="<%= lines.isEmpty() ? "N" : h(((TrkRecord)lines.get(0)).getTs_appr_yn()) %>">
<table border="1"><tr><th>activity</th><th>task</th><th>task name</th><th>project</th><th>description</th><th>Mon</th><th>Tue</th><th>Wed</th><th>Thu</th><th>Fri</th><th>Sat</th><th>Sun</th></tr>
<% for( int i = 0; i < Math.max(1, lines.size()); i++ ) {
	TrkRecord l = i < lines.size() ? (TrkRecord)lines.get(i) : new TrkRecord();
	float[] hours = {l.getTrk_mon(), l.getTrk_tue(), l.getTrk_wed(), l.getTrk_thr(), l.getTrk_fri(), l.getTrk_sat(), l.getTrk_sun()}; %>
<tr><td><input type="hidden" name="rpt_yn" value="<%= l.getTrk_rpt_yn() == null ? "N" : h(l.getTrk_rpt_yn()) %>"><input type="hidden" name="group_id" value="<%= h(l.getTrk_group_id()) %>">
<select name="act_id"><% for( int k = 0; k < codes.size(); k++ ) { CodeRecord c = (CodeRecord)codes.get(k); if( c.getCod_level() == 1 ) { %><option value="<%= h(c.getCod_id()) %>"<%= sel(c.getCod_id(), l.getTrk_act_id()) %>><%= h(c.getCod_name()) %></option><% } } %></select></td>
<td><select name="task_id"><option value=""></option><% for( int k = 0; k < codes.size(); k++ ) { CodeRecord c = (CodeRecord)codes.get(k); if( c.getCod_level() > 1 ) { %><option value="<%= h(c.getCod_id()) %>"<%= sel(c.getCod_id(), l.getTrk_task_id()) %>><%= h(c.getCod_name()) %></option><% } } %></select></td>
<td><input name="task_name" value="<%= h(l.getTrk_ems_task_name()) %>"></td>
<td><select name="pfm_id"><option value=""></option><% for( int k = 0; k < pfms.size(); k++ ) { PfmRecord p = (PfmRecord)pfms.get(k); %><option value="<%= h(p.getPfm_id()) %>"<%= sel(p.getPfm_id(), l.getTrk_pfm_id()) %>><%= h(p.getPfm_name()) %></option><% } %></select></td>
<td><input name="desc" value="<%= h(desc(l.getTrk_desc())) %>"></td>
<% for( int k = 0; k < 7; k++ ) { %><td><input name="m_no" value="<%= hours[k] %>" size="3"></td><% } %></tr>
<% } %>
</table><input type="submit" value="Save week"></form>

<h3>Lines</h3>
<form method="post"><input type="hidden" name="day" value="<%= h(day) %>"><input type="hidden" name="ts_id" value="<%= ts == null ? "" : h(ts.getTs_id()) %>">
<table border="1"><tr><th></th><th>line</th><th>activity</th><th>task</th><th>task name</th><th>description</th><th>recurring</th><th>Mon-Sun</th><th></th></tr>
<% for( int i = 0; i < lines.size(); i++ ) { TrkRecord l = (TrkRecord)lines.get(i); %>
<tr><td><input type="checkbox" name="group_id" value="<%= h(l.getTrk_group_id()) %>"></td><td><%= h(l.getTrk_id()) %></td><td><%= h(l.getTrk_act_name()) %></td><td><%= h(l.getTrk_task_name()) %></td>
<td><%= h(l.getTrk_ems_task_name()) %></td><td><%= h(desc(l.getTrk_desc())) %></td><td><%= h(l.getTrk_rpt_yn()) %></td>
<td><%= l.getTrk_mon() %> <%= l.getTrk_tue() %> <%= l.getTrk_wed() %> <%= l.getTrk_thr() %> <%= l.getTrk_fri() %> <%= l.getTrk_sat() %> <%= l.getTrk_sun() %></td>
<td><a href="?day=<%= h(day) %>&amp;edit=<%= h(l.getTrk_id()) %>">edit</a></td></tr>
<% } %>
</table>
<button name="act" value="deltrk">Delete checked lines of this week</button> <button name="act" value="delrpt">Delete checked recurring tasks from <%= h(day) %> on</button></form>

<% for( int i = 0; i < lines.size(); i++ ) { TrkRecord l = (TrkRecord)lines.get(i); if( l.getTrk_id().equals(box.get("edit")) ) { %>
<h3>Edit line <%= h(l.getTrk_id()) %></h3>
<form method="post"><input type="hidden" name="act" value="update"><input type="hidden" name="day" value="<%= h(day) %>"><input type="hidden" name="trk_id" value="<%= h(l.getTrk_id()) %>">
activity <input name="act_id" value="<%= h(l.getTrk_act_id()) %>" size="8"> task <input name="task_id" value="<%= h(l.getTrk_task_id()) %>" size="8">
task name <input name="task_name" value="<%= h(l.getTrk_ems_task_name()) %>"> description <input name="desc" value="<%= h(desc(l.getTrk_desc())) %>"><br>
Mon <input name="d_mon" value="<%= l.getTrk_mon() %>" size="3"> Tue <input name="d_tue" value="<%= l.getTrk_tue() %>" size="3"> Wed <input name="d_wed" value="<%= l.getTrk_wed() %>" size="3">
Thu <input name="d_thr" value="<%= l.getTrk_thr() %>" size="3"> Fri <input name="d_fri" value="<%= l.getTrk_fri() %>" size="3"> Sat <input name="d_sat" value="<%= l.getTrk_sat() %>" size="3"> Sun <input name="d_sun" value="<%= l.getTrk_sun() %>" size="3">
<input type="submit" value="Save line"></form>
<% } } %>

<h3>Add a line to this week, or a recurring task (one line a week from the first to the last day)</h3>
<form method="post"><input type="hidden" name="day" value="<%= h(day) %>">
activity <select name="act_id"><% for( int k = 0; k < codes.size(); k++ ) { CodeRecord c = (CodeRecord)codes.get(k); if( c.getCod_level() == 1 ) { %><option value="<%= h(c.getCod_id()) %>"><%= h(c.getCod_name()) %></option><% } } %></select>
task <select name="task_id"><option value=""></option><% for( int k = 0; k < codes.size(); k++ ) { CodeRecord c = (CodeRecord)codes.get(k); if( c.getCod_level() > 1 ) { %><option value="<%= h(c.getCod_id()) %>"><%= h(c.getCod_name()) %></option><% } } %></select>
task name <input name="task_name"> project <select name="pfm_id"><option value=""></option><% for( int k = 0; k < pfms.size(); k++ ) { PfmRecord p = (PfmRecord)pfms.get(k); %><option value="<%= h(p.getPfm_id()) %>"><%= h(p.getPfm_name()) %></option><% } %></select>
description <input name="desc"><br>
<% for( int k = 0; k < 7; k++ ) { %><%= dayNames[k] %> <input name="d_<%= dayNames[k] %>" value="0" size="3"> <% } %><br>
<button name="act" value="line">Add line</button>
or recurring from <input name="trk_s_day" size="10"> to <input name="trk_e_day" size="10"> (YYYY-MM-DD) <button name="act" value="rpt">Add recurring task</button></form>
</body></html>
