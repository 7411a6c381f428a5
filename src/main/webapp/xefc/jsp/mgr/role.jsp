<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.mgr.role.RoleHome" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// Roles (role_id, role_name); the level-1 menus granted to role_id, and the menus under
	// menu_pid; saving a level replaces that level's grants with the checked menus.
	Box box = HttpUtility.getBox(request);
	RoleHome home = (RoleHome)Beans.getInstance().getHome("mgr.role");
	String cmd = box.get("cmd"), result = null;
	if( cmd.equals("menu") ) {
		result = res(home.insertMenu(box));
	} else if( cmd.equals("submenu") ) {
		result = res(home.insertSubMenu(box));
	}
	String role = box.get("role_id"), pid = box.get("menu_pid");
	String hid = "<input type='hidden' name='role_id' value='" + h(role) + "'><input type='hidden' name='menu_pid' value='" + h(pid) + "'>";
	Box all = new Box();
	all.put("pagesize", "100");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Role menus</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<%= table(rows(home.getRoleList(all)), "rol_id", "role.jsp?role_id=", null) %>
<% if( !role.equals("") ) { RecordSet m = rows(home.getMenuList(box)); %>
<h3>Menus of <%= h(role) %></h3><form method="post" action="role.jsp"><%= hid %>
<% while( m != null && m.next() ) { %><input type="checkbox" name="menu_id" value="<%= h(m.get("men_id")) %>"<%= m.get("is_use").equals("1") ? " checked" : "" %>>
<a href="role.jsp?role_id=<%= u(role) %>&menu_pid=<%= u(m.get("men_id")) %>"><%= h(m.get("men_name")) %></a><br><% } %>
<button name="cmd" value="menu">save menus</button></form>
<% } %>
<% if( !role.equals("") && !pid.equals("") ) { RecordSet s = rows(home.getSubMenuList(box)); %>
<h3>Menus under <%= h(pid) %></h3><form method="post" action="role.jsp"><%= hid %>
<% while( s != null && s.next() ) { %><input type="checkbox" name="menu_id" value="<%= h(s.get("men_id")) %>"<%= s.get("is_use").equals("1") ? " checked" : "" %>> <%= h(s.get("men_name")) %> (<%= h(s.get("lev")) %>)<br><% } %>
<button name="cmd" value="submenu">save sub-menus</button></form>
<% } %>
</body></html>
