<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.efc.Holidays,com.welsarel.util.CalUtil,org.lorberen.rdb.DBSource,java.sql.Connection" %><%@ include file="fac.jspf" %><%
	// Free days (Holidays: weekends and ecf_holiday; CalUtil: weekends and the yearly
	// ecf_freeday), working days between two dates, the due time after n working days or hours
	// (working hours shour..ehour) and the working seconds between two times.
	Box box = HttpUtility.getBox(request);
	String dt = v(box, "dt", "20240506"), sdttm = v(box, "sdttm", "20240503170000"), edttm = v(box, "edttm", "20240507100000");
	int days = box.valid("days") ? box.getInt("days") : 1, hours = box.valid("hours") ? box.getInt("hours") : 2;
	int shour = box.valid("shour") ? box.getInt("shour") : 9, ehour = box.valid("ehour") ? box.getInt("ehour") : 18;
	Holidays hol = Holidays.getInstance();
	CalUtil cal = new CalUtil();
	Connection con = new DBSource().getConnection("egene");
	try {
		cal.initFreedays(con);
	} finally {
		con.close();
	}
%>
<html><body>
<h2>Calendar</h2>
<form method="get"><%= in(box, "dt", dt) %><%= in(box, "sdttm", sdttm) %><%= in(box, "edttm", edttm) %><br>
<%= in(box, "days", "1") %><%= in(box, "hours", "2") %><%= in(box, "shour", "9") %><%= in(box, "ehour", "18") %><input type="submit" value="Compute"></form>
<table border="1">
<tr><td>Holidays: <%= h(dt) %> holiday / free</td><td><%= hol.isHoliday(dt) %> / <%= hol.isFree(dt) %></td></tr>
<tr><td>Holidays: <%= h(sdttm) %> + <%= days %> working days</td><td><%= hol.addDay(sdttm, days, true).fm_dttm() %></td></tr>
<tr><td>Holidays: <%= h(sdttm) %> + <%= hours %> working hours</td><td><%= hol.addHour(sdttm, hours, shour, ehour, 1).fm_dttm() %></td></tr>
<tr><td>Holidays: working seconds <%= h(sdttm) %> .. <%= h(edttm) %></td><td><%= hol.getDuration(sdttm, edttm, shour, ehour) %></td></tr>
<tr><td>CalUtil: <%= h(dt) %> free</td><td><%= cal.isFree(dt) %></td></tr>
<tr><td>CalUtil: working days <%= h(sdttm.substring(0, 8)) %> .. <%= h(edttm.substring(0, 8)) %></td><td><%= cal.getWorkingDays(sdttm.substring(0, 8), edttm.substring(0, 8)) %></td></tr>
<tr><td>CalUtil: due after <%= days %> working days</td><td><%= cal.getWorkingDate(sdttm.substring(0, 8), days) %></td></tr>
<tr><td>CalUtil: due after <%= hours %> hours</td><td><%= cal.getWorkingHour(sdttm, hours) %></td></tr>
</table>
</body></html>
