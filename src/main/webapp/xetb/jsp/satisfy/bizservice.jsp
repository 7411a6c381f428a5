<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.satisfy.BizServiceHome,com.welsarel.efc.User" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// The template (and column code) of each service of the business service group
	// biz_groupcd; saving replaces the mapping of the listed services. The registrant is the
	// logged-in user, or emp_id.
	Box box = HttpUtility.getBox(request);
	BizServiceHome home = (BizServiceHome)Beans.getInstance().getHome("satisfy.bizservice");
	User user = (User)session.getAttribute("egene.user");
	if( user != null ) box.put("emp_id", user.emp_id);
	box.put("pagesize", "100");
	String result = null;
	if( box.get("cmd").equals("save") ) {
		result = res(home.insert(box));
	}
	String[][] groups = home.getBizServiceGroupList(box), templs = home.getTemplateList(box);
	RecordSet rs = rows(home.getList(box));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Service templates</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<form method="get" action="bizservice.jsp"><select name="biz_groupcd">
<% for( int i = 0; i < groups[0].length; i++ ) { %><option value="<%= h(groups[0][i]) %>"<%= groups[0][i].equals(box.get("biz_groupcd")) ? " selected" : "" %>><%= h(groups[1][i]) %></option><% } %>
</select> <input type="submit" value="show"></form>
<form method="post" action="bizservice.jsp"><input type="hidden" name="biz_groupcd" value="<%= h(box.get("biz_groupcd")) %>">
<table border="1"><tr><th>group</th><th>service</th><th>bss_col_cd</th><th>bss_tmpl_cd</th></tr>
<% while( rs != null && rs.next() ) { %><tr><td><%= h(rs.get("bsg_name")) %></td><td><%= h(rs.get("bsc_name")) %><input type="hidden" name="bss_svc_id" value="<%= h(rs.get("bsc_id")) %>"></td>
<td><input name="bss_col_cd" value="<%= h(rs.get("bss_col_cd")) %>"></td><td><select name="bss_tmpl_cd"><option value=""></option>
<% for( int i = 0; i < templs[0].length; i++ ) { %><option value="<%= h(templs[0][i]) %>"<%= templs[0][i].equals(rs.get("bss_tmpl_cd")) ? " selected" : "" %>><%= h(templs[1][i]) %></option><% } %></select></td></tr>
<% } %></table>
<% if( user == null ) { %>emp_id <input name="emp_id"><br><% } %>
<button name="cmd" value="save">save</button></form>
</body></html>
