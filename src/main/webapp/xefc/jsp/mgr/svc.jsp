<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.mgr.svc.SvcHome" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// Settings of a business service (group bsc_bsg_id, service bsc_id): e-HR links, task
	// e-HR states, roles by organisation and request templates; a row is added, the checked rows
	// deleted (each add first deletes the rows it names by id).
	Box box = HttpUtility.getBox(request);
	SvcHome home = (SvcHome)Beans.getInstance().getHome("mgr.service");
	String cmd = box.get("cmd"), result = null;
	String[] what = { "Ehr:bse", "TaskEhr:bst", "Role:bsr", "Config:bcc" };
	for( int i = 0; i < what.length; i++ ) {
		String[] p = what[i].split(":");
		if( cmd.equals("delete" + p[0]) ) {
			String key = p[1].equals("bcc") ? "bcc_svc_id" : p[1] + "_id";
			box.put("chk_ids", checked(box.getArray(key).length));
			result = res(p[0].equals("Ehr") ? home.deleteEhrService(box) : p[0].equals("TaskEhr") ? home.deleteTaskEhrService(box)
				: p[0].equals("Role") ? home.deleteRole(box) : home.deleteConfig(box));
		} else if( cmd.equals("insert" + p[0]) ) {
			box.put("chk_ids", "1");
			box.put("used", "1");
			box.put(p[1] + "_svc_id", new String[] { box.get("bsc_id") });
			result = res(p[0].equals("Ehr") ? home.insertEhr(box) : p[0].equals("TaskEhr") ? home.insertTaskEhr(box)
				: p[0].equals("Role") ? home.insertRole(box) : home.insertConfig(box));
		}
	}
	String[][] g1 = home.getSvcGroupFirstLevelList(box), svcs = home.getServiceList(box), orgs = home.getOrgList(box);
	String hid = "<input type='hidden' name='bsc_bsg_id' value='" + h(box.get("bsc_bsg_id")) + "'><input type='hidden' name='bsc_id' value='" + h(box.get("bsc_id")) + "'>";
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Business services</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<p>groups: <% for( int i = 0; i < g1[0].length; i++ ) { %><a href="svc.jsp?bsg_pid=<%= u(g1[0][i]) %>"><%= h(g1[1][i]) %></a> <% } %></p>
<% if( box.valid("bsg_pid") ) { %><%= table(rows(home.getSvcGroupSecondLevelList(box)), "bsg_id", "svc.jsp?bsc_bsg_id=", null) %><% } %>
<p>services: <% for( int i = 0; i < svcs[0].length; i++ ) { %><a href="svc.jsp?bsc_bsg_id=<%= u(box.get("bsc_bsg_id")) %>&bsc_id=<%= u(svcs[0][i]) %>"><%= h(svcs[1][i]) %></a> <% } %></p>
<% if( box.valid("bsc_id") ) { %>
<h3>e-HR</h3><form method="post" action="svc.jsp"><%= hid %><%= table(rows(home.getEhrList(box)), "bse_id", null, "bse_id") %><button name="cmd" value="deleteEhr">delete checked</button></form>
<form method="post" action="svc.jsp"><%= hid %><input type="hidden" name="bse_id" value=""><%= fields(new String[] { "bse_ehr_req_name", "bse_target", "bse_ehr_req_oid", "bse_ehr_mng_oid" }, new Box()) %><button name="cmd" value="insertEhr">add</button></form>
<h3>Task e-HR</h3><form method="post" action="svc.jsp"><%= hid %><%= table(rows(home.getTaskEhrList(box)), "bst_id", null, "bst_id") %><button name="cmd" value="deleteTaskEhr">delete checked</button></form>
<form method="post" action="svc.jsp"><%= hid %><input type="hidden" name="bst_id" value=""><%= fields(new String[] { "bst_ehr_sta", "bst_tas_id", "bst_clo_cd", "bst_sta_cd" }, new Box()) %><button name="cmd" value="insertTaskEhr">add</button></form>
<h3>Roles</h3><form method="post" action="svc.jsp"><%= hid %><%= table(rows(home.getRoleList(box)), "bsr_id", null, "bsr_id") %><button name="cmd" value="deleteRole">delete checked</button></form>
<form method="post" action="svc.jsp"><%= hid %><input type="hidden" name="bsr_id" value="">bsr_org_id <select name="bsr_org_id"><% for( int i = 0; i < orgs[0].length; i++ ) { %><option value="<%= h(orgs[0][i]) %>"><%= h(orgs[1][i]) %></option><% } %></select>
<%= fields(new String[] { "bsr_org1_id", "bsr_emp_id", "bsr_type_cd" }, new Box()) %><button name="cmd" value="insertRole">add</button></form>
<h3>Request templates</h3><form method="post" action="svc.jsp"><%= hid %><%= table(rows(home.getConfigList(box)), "bcc_svc_id", null, "bcc_svc_id") %><button name="cmd" value="deleteConfig">delete checked</button></form>
<form method="post" action="svc.jsp"><%= hid %><%= fields(new String[] { "bcc_id", "req_title", "req_content" }, new Box()) %><button name="cmd" value="insertConfig">add</button></form>
<h3>Employees</h3><form method="get" action="svc.jsp"><%= hid %><%= fields(new String[] { "emp_name" }, box) %><input type="submit" value="search"></form>
<% if( box.valid("emp_name") ) { %><%= table(rows(home.getEmpList(box))) %><% } %>
<% } %>
</body></html>
