<%@ page contentType="text/html; charset=UTF-8" import="rmt.admin.holiday.*" %><%@ include file="../common.jspf" %><%
	// Holidays by year; add (yyyymmdd), delete (checked ids); is a date (YYYY-MM-DD) a holiday or weekend.
	Box box = HttpUtility.getBox(request);
	HolidayManager mgr = new HolidayManager();
	String act = box.get("act");
	String msg = "";
	if( act.equals("insert") ) {
		HolidayRecord rc = new HolidayRecord();
		rc.setHoliday_date(box.get("holiday_date"));
		rc.setHoliday_name(box.get("holiday_name"));
		msg = "insert: " + mgr.insertHoliday(rc);
	} else if( act.equals("delete") && request.getParameterValues("holiday_id") != null ) {
		msg = "delete: " + mgr.deleteHoliday(request.getParameterValues("holiday_id"));
	}
	if( !box.get("o_date").equals("") ) {
		msg += " " + box.get("o_date") + " is a holiday: " + mgr.isHoliady(box.get("o_date"));
	}
	List list = mgr.getHolidayList(box.get("year"));
%>
<html><body>
<h2>Holidays</h2>
<p><%= h(msg) %></p>
<form method="get"><input name="year" value="<%= h(box.get("year")) %>" size="4"> year <input type="submit" value="List"></form>
<form method="post"><input type="hidden" name="act" value="delete">
<table border="1"><tr><th></th><th>id</th><th>date</th><th>name</th></tr>
<% for( int i = 0; i < list.size(); i++ ) { HolidayRecord rc = (HolidayRecord)list.get(i); %>
<tr><td><input type="checkbox" name="holiday_id" value="<%= h(rc.getHoliday_id()) %>"></td><td><%= h(rc.getHoliday_id()) %></td><td><%= h(rc.getHoliday_date()) %></td><td><%= h(rc.getHoliday_name()) %></td></tr>
<% } %>
</table><input type="submit" value="Delete checked"></form>
<h3>Add</h3>
<form method="post"><input type="hidden" name="act" value="insert">
date (yyyymmdd) <input name="holiday_date" size="8"> name <input name="holiday_name"> <input type="submit" value="Add"></form>
<h3>Is it a holiday?</h3>
<form method="get">date (YYYY-MM-DD) <input name="o_date" size="10"> <input type="submit" value="Check"></form>
</body></html>
