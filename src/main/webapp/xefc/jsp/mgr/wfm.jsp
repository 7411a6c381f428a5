<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.mgr.wfm.WfmMgr" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// Work-list maps (wfm_id) with their act-flows in order; act-flows (atf_id) of a workflow
	// (ent_id, wof_id) with their work items, activities and the tasks of an activity (act_id).
	// New keys come from entities 051/052 behind the licence.
	Box box = HttpUtility.getBox(request);
	WfmMgr home = (WfmMgr)Beans.getInstance().getHome("mgr.wfmap");
	String cmd = box.get("cmd"), result = null;
	if( cmd.equals("map") ) {
		result = res(home.modifyWfmap(box));
	} else if( cmd.equals("mapdel") ) {
		result = res(home.deleteWfmap(box));
	} else if( cmd.equals("mapatfs") ) {
		java.util.ArrayList l = new java.util.ArrayList(java.util.Arrays.asList(box.getArray("atf_id")));
		l.removeAll(java.util.Collections.singleton(""));
		String[] order = new String[l.size()];
		for( int i = 0; i < order.length; i++ ) order[i] = String.valueOf(i + 1);
		box.put("atf_id", (String[])l.toArray(new String[l.size()]));
		box.put("wma_order", order);
		result = res(home.modifyWfmAtfs(box));
	} else if( cmd.equals("atf") ) {
		box.put("atf_ent_id", box.get("ent_id"));
		box.put("atf_wof_id", box.get("wof_id"));
		result = res(home.modifyActFlow(box));
	} else if( cmd.equals("atfdel") ) {
		result = res(home.deleteActFlows(box));
	} else if( cmd.equals("acts") ) {
		result = res(home.modifyAtfActAll(box));
	} else if( cmd.equals("tasks") ) {
		result = res(home.modifyAtfTasks(box));
	}
	String wfm = box.get("wfm_id"), wof = box.get("wof_id"), atf = box.get("atf_id"), act = box.get("act_id");
	String base = "wfm.jsp?ent_id=" + u(box.get("ent_id")) + "&wof_id=" + u(wof);
	RecordSet m = wfm.equals("") ? null : row(home.getWfmaps(box));
	RecordSet f = atf.equals("") ? null : row(home.getActFlow(wof, atf));
	String hid = "<input type='hidden' name='ent_id' value='" + h(box.get("ent_id")) + "'><input type='hidden' name='wof_id' value='" + h(wof) + "'><input type='hidden' name='atf_id' value='" + h(atf) + "'>";
	RecordSet acts = f == null ? null : rows(home.getAtfActs(box));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Work-list maps</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<%= table(rows(home.getWfmaps(new Box())), "wfm_id", "wfm.jsp?wfm_id=", null) %>
<form method="post" action="wfm.jsp"><%= inputs(new String[] { "wfm_id", "wfm_name", "wfm_label", "wfm_order", "wfm_used", "wfm_cls", "wfm_width" }, m) %>
<button name="cmd" value="map">save map</button> <button name="cmd" value="mapdel">delete map</button></form>
<% if( m != null ) { %><h3>Act-flows of the map</h3><%= table(rows(home.getWfmapActFlows(wfm))) %>
<form method="post" action="wfm.jsp"><input type="hidden" name="wfm_id" value="<%= h(wfm) %>">atf_id (in order) <input name="atf_id"> <input name="atf_id"> <input name="atf_id">
<button name="cmd" value="mapatfs">set act-flows</button></form><% } %>
<h3>Act-flows</h3><form method="get" action="wfm.jsp"><%= fields(new String[] { "ent_id", "wof_id" }, box) %><input type="submit" value="show"></form>
<%= table(rows(home.getActFlows(box)), "atf_id", base + "&atf_id=", null) %>
<form method="post" action="wfm.jsp"><%= hid %><%= inputs(new String[] { "atf_id", "atf_name", "atf_label", "atf_order", "atf_emp_cd", "atf_item0", "atf_item1", "atf_item2", "atf_item3", "atf_item4", "atf_item3_filter", "atf_cls", "atf_sql_config" }, f) %>
<button name="cmd" value="atf">save act-flow</button> <button name="cmd" value="atfdel">delete act-flow</button></form>
<% if( f != null ) { int n = 0; %><h3>Activities</h3>
<form method="post" action="wfm.jsp"><%= hid %><table border="1"><tr><th>used</th><th>activity</th><th>ata_label</th><th>item0..4 auth</th><th>ata_width</th></tr>
<% while( acts != null && acts.next() ) { String i = String.valueOf(n++); %><tr><td><input type="checkbox" name="ata_used<%= i %>" value="1"<%= acts.get("ata_atf_id").equals("") ? "" : " checked" %>>
<input type="hidden" name="ata_act_id<%= i %>" value="<%= h(acts.get("act_id")) %>"></td><td><a href="<%= base %>&atf_id=<%= u(atf) %>&act_id=<%= u(acts.get("act_id")) %>"><%= h(acts.get("act_name")) %></a></td>
<td><input name="ata_label<%= i %>" value="<%= h(acts.get("ata_label")) %>"></td><td><% for( int k = 0; k < 5; k++ ) { %><input name="ata_item<%= k %>_auth<%= i %>" size="1" value="<%= h(acts.get("ata_item" + k + "_auth")) %>"><% } %></td>
<td><input name="ata_width<%= i %>" size="4" value="<%= h(acts.get("ata_width")) %>"></td></tr>
<% } %></table><input type="hidden" name="row_cnt" value="<%= n %>"><button name="cmd" value="acts">save activities</button></form>
<% if( !act.equals("") ) { RecordSet ts = rows(home.getActTasks(box)); %><h3>Tasks of <%= h(act) %></h3>
<form method="post" action="wfm.jsp"><%= hid %><input type="hidden" name="act_id" value="<%= h(act) %>">
<% while( ts != null && ts.next() ) { %><input type="checkbox" name="tas_id" value="<%= h(ts.get("tas_id")) %>"<%= ts.get("is_sel").equals("0") ? "" : " checked" %>> <%= h(ts.get("tas_name")) %><br><% } %>
<button name="cmd" value="tasks">save tasks</button></form><% } %>
<% } %>
</body></html>
