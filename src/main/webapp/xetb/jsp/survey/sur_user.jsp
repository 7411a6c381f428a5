<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.survey.SurveyHome" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// Recipients of survey sur_no: every employee with a mail address in the checked
	// departments (replaces the list), or employees by hand; the checked recipients deleted.
	Box box = HttpUtility.getBox(request);
	SurveyHome home = (SurveyHome)Beans.getInstance().getHome("survey");
	String cmd = box.get("cmd"), result = null;
	if( cmd.equals("dept") ) {
		box.put("dept_codes", join(box.getArray("dept")));
		result = res(home.insertSurveyUser(box));
	} else if( cmd.equals("user") ) {
		String[] ids = box.getArray("sur_emp_id");
		StringBuffer chk = new StringBuffer();
		for( int i = 0; i < ids.length; i++ ) chk.append(i == 0 ? "" : ",").append(ids[i].trim().equals("") ? "0" : "1");
		box.put("chk_ids", chk.toString());
		result = res(home.insertUser(box));
	} else if( cmd.equals("delete") ) {
		box.put("chk_ids", checked(box.getArray("sur_id").length));
		result = res(home.deleteUser(box));
	}
	String no = box.get("sur_no");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Survey recipients</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<p><a href="survey.jsp?sur_no=<%= u(no) %>">survey</a></p>
<form method="get" action="sur_user.jsp"><input type="hidden" name="sur_no" value="<%= h(no) %>">org_id <input name="org_id" value="<%= h(box.get("org_id")) %>">
emp_name <input name="emp_name" value="<%= h(box.get("emp_name")) %>"> answer_yn <input name="answer_yn" value="<%= h(box.get("answer_yn")) %>"> <input type="submit" value="search"></form>
<form method="post" action="sur_user.jsp"><input type="hidden" name="sur_no" value="<%= h(no) %>">
<%= table(rows(home.getDeptList(box)), "dpt_id", null, "dept") %>
<button name="cmd" value="dept">select the departments' employees</button></form>
<form method="post" action="sur_user.jsp"><input type="hidden" name="sur_no" value="<%= h(no) %>">
<%= table(rows(home.getSurveyUserList(box)), "sur_id", null, "sur_id") %>
<button name="cmd" value="delete">delete checked</button></form>
<form method="post" action="sur_user.jsp"><input type="hidden" name="sur_no" value="<%= h(no) %>">
<% for( int i = 0; i < 3; i++ ) { %>sur_emp_id <input name="sur_emp_id"> emp_email <input name="emp_email"><br>
<% } %><button name="cmd" value="user">add</button></form>
</body></html>
