<%@ page contentType="text/html; charset=UTF-8" import="rmt.common.code.*, rmt.common.dept.*, rmt.common.user.*, rmt.common.pfm.*" %><%@ include file="../common.jspf" %><%
	// The lookups behind the rmt pages: codes of a type (all, of one level, the plan tree),
	// one code, its labelled child, its children; departments and teams; team members and the RMT
	// role check; projects.
	Box box = HttpUtility.getBox(request);
	CodeManager cm = new CodeManager();
	String type = box.get("type").equals("") ? CodeManager.SERVICE_CATEGORY_CODE : box.get("type"), cod_id = box.get("cod_id");
	int level = UtilString.intdefault(box.get("level"), 1);
	List all = cm.getCodeList(type), byLevel = cm.getCodeListByCodLvl(type, level), tree = cm.getRspCodeList(type);
	DeptManager dm = new DeptManager();
	List depts = dm.getDeptList(box.get("dept_id")), teams = dm.getTeamListByDeptId(box.get("dept_id"));
	List users = new UserManager().getUserListByTeamId(box.get("team_id"));
	List pfms = new PfmManager().getPfmList(box.get("gubun"), box.get("used").equals("1"));
	List[] lists = {all, byLevel, tree};
	String[] titles = {"Codes of type " + type, "Codes of level " + level, "Plan code tree"};
%>
<html><body>
<h2>Lookups</h2>
<form method="get">code type <input name="type" value="<%= h(type) %>" size="4"> level <input name="level" value="<%= level %>" size="2"> code <input name="cod_id" value="<%= h(cod_id) %>" size="8">
dept id <input name="dept_id" value="<%= h(box.get("dept_id")) %>" size="6"> team id <input name="team_id" value="<%= h(box.get("team_id")) %>" size="6">
user id <input name="user_id" value="<%= h(box.get("user_id")) %>" size="8"> role <input name="role_id" value="<%= h(box.get("role_id")) %>" size="4">
project class <input name="gubun" value="<%= h(box.get("gubun")) %>" size="4"> in use only <input type="checkbox" name="used" value="1"<%= box.get("used").equals("1") ? " checked" : "" %>>
<input type="submit" value="Show"></form>
<% for( int n = 0; n < lists.length; n++ ) { %>
<h3><%= h(titles[n]) %></h3>
<table border="1"><tr><th>id</th><th>parent</th><th>value</th><th>name</th><th>level</th><th>label</th></tr>
<% for( int i = 0; i < lists[n].size(); i++ ) { CodeRecord c = (CodeRecord)lists[n].get(i); %>
<tr><td><%= h(c.getCod_id()) %></td><td><%= h(c.getCod_pid()) %></td><td><%= h(c.getCod_val()) %></td><td><%= h(c.getCod_name()) %></td><td><%= c.getCod_level() %></td><td><%= h(c.getCod_ref()) %></td></tr>
<% } %>
</table>
<% } %>
<% if( !cod_id.equals("") ) { CodeRecord info = cm.getcodInfo(cod_id), child = cm.getChildCodInfo(cod_id, type); List kids = cm.getPCodeList(cod_id); %>
<h3>Code <%= h(cod_id) %></h3>
<p>name <%= info == null ? "" : h(info.getCod_name()) %>, parent <%= info == null ? "" : h(info.getCod_pid()) %>, value <%= info == null ? "" : h(info.getCod_val()) %>;
labelled child: <%= child == null ? "none" : h(child.getCod_ref()) %>; has labelled children: <%= cm.hasChild(cod_id) %></p>
<table border="1"><tr><th>child</th><th>name</th><th>label</th></tr>
<% for( int i = 0; i < kids.size(); i++ ) { CodeRecord c = (CodeRecord)kids.get(i); %><tr><td><%= h(c.getCod_id()) %></td><td><%= h(c.getCod_name()) %></td><td><%= h(c.getCod_ref()) %></td></tr><% } %>
</table>
<% } %>
<h3>Departments</h3>
<table border="1"><tr><th>id</th><th>name</th></tr>
<% for( int i = 0; i < depts.size(); i++ ) { DeptRecord d = (DeptRecord)depts.get(i); %><tr><td><%= h(d.getDept_id()) %></td><td><%= h(d.getDept_name()) %></td></tr><% } %>
</table>
<h3>Teams</h3>
<table border="1"><tr><th>id</th><th>name</th></tr>
<% for( int i = 0; i < teams.size(); i++ ) { DeptRecord d = (DeptRecord)teams.get(i); %><tr><td><%= h(d.getTeam_id()) %></td><td><%= h(d.getTeam_name()) %></td></tr><% } %>
</table>
<h3>Members of team <%= h(box.get("team_id")) %></h3>
<table border="1"><tr><th>user</th><th>name</th></tr>
<% for( int i = 0; i < users.size(); i++ ) { UserRecord u = (UserRecord)users.get(i); %><tr><td><%= h(u.getUser_id()) %></td><td><%= h(u.getUser_name()) %></td></tr><% } %>
</table>
<% if( !box.get("user_id").equals("") && !box.get("role_id").equals("") ) { %>
<p><%= h(box.get("user_id")) %> has role <%= h(box.get("role_id")) %>: <%= new UserManager().isRMTRole(box.get("user_id"), box.get("role_id")) %></p>
<% } %>
<h3>Projects</h3>
<table border="1"><tr><th>id</th><th>title</th><th>class</th><th>department</th><th>owner</th><th>start</th><th>finish</th><th>man-months</th><th>size</th><th>status</th></tr>
<% for( int i = 0; i < pfms.size(); i++ ) { PfmRecord p = (PfmRecord)pfms.get(i); %>
<tr><td><%= h(p.getPfm_id()) %></td><td><%= h(p.getPfm_name()) %></td><td><%= h(p.getPfm_gubun()) %></td><td><%= h(p.getPfm_dept_name()) %></td><td><%= h(p.getPfm_user_name()) %></td>
<td><%= h(p.getPfm_s_date()) %></td><td><%= h(p.getPfm_e_date()) %></td><td><%= h(p.getPfm_mm()) %></td><td><%= h(p.getPfm_fp()) %></td><td><%= h(p.getPfm_stat_name()) %></td></tr>
<% } %>
</table>
</body></html>
