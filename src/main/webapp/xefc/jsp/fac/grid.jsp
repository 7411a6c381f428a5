<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.efc.*,org.lorberen.rdb.TrxResult" %><%@ include file="fac.jspf" %><%
	// An editable grid (UIGrids.getGrid -> UIGrid): rows by the grid's conditions; save one
	// row (key "add" inserts), save all rows (key/i, <field>/i, chg_cnt; key "add.i" inserts) or
	// delete the rows key/i.
	Box box = HttpUtility.getBox(request);
	String id = v(box, "grd_id", "FAC.Note");
	UIGrid grid = UIGrids.getInstance().getGrid(id);
	String act = box.get("act");
	TrxResult tr = null;
	if( act.equals("save") ) {
		tr = grid.save(box);
	} else if( act.equals("saveAll") ) {
		tr = grid.saveAll(box);
	} else if( act.equals("delete") ) {
		tr = grid.delete(box);
	}
	Result r = grid.getResult(box);
	RecordSet rs = r.isError ? null : r.getRecordSet();
	int n = rs == null ? 0 : rs.getRowCount();
%>
<html><body>
<h2><%= h(grid.label) %></h2>
<% if( tr != null ) { %><p><%= h(act) %>: count=<%= tr.getCount() %> <%= tr.getException() == null ? "" : h(tr.getException()) %></p><% } %>
<form method="get"><input type="hidden" name="grd_id" value="<%= h(id) %>"><%= in(box, "dpt_id", "") %><input type="submit" value="Show"></form>
<%= table(r) %>
<form method="post"><input type="hidden" name="grd_id" value="<%= h(id) %>"><input type="hidden" name="act" value="saveAll">
<input type="hidden" name="dpt_id" value="<%= h(box.get("dpt_id")) %>"><input type="hidden" name="chg_cnt" value="<%= n + 1 %>">
<table border="1"><tr><th>key</th><% for( int j = 0; j < grid.fields.size(); j++ ) { %><th><%= h(grid.fields.getField(j).alias) %></th><% } %></tr>
<% for( int i = 0; i <= n; i++ ) { if( rs != null ) rs.next(); String key = i < n ? rs.get(grid.fields.key) : "add." + i; %>
<tr><td><input name="key/<%= i %>" value="<%= h(key) %>" readonly></td>
<% for( int j = 0; j < grid.fields.size(); j++ ) { String f = grid.fields.getField(j).id; %><td><input name="<%= f %>/<%= i %>" value="<%= h(i < n ? rs.get(f) : "") %>"></td><% } %></tr>
<% } %>
</table><input type="submit" value="Save all"></form>
<form method="post"><input type="hidden" name="grd_id" value="<%= h(id) %>"><input type="hidden" name="act" value="save"><input type="hidden" name="dpt_id" value="<%= h(box.get("dpt_id")) %>">
key <input name="key" value="add"> <% for( int j = 0; j < grid.fields.size(); j++ ) { %><%= in(box, grid.fields.getField(j).id, "") %><% } %><input type="submit" value="Save"></form>
<form method="post"><input type="hidden" name="grd_id" value="<%= h(id) %>"><input type="hidden" name="act" value="delete"><input type="hidden" name="dpt_id" value="<%= h(box.get("dpt_id")) %>">
<input type="hidden" name="chg_cnt" value="1">key <input name="key/0"> <input type="submit" value="Delete"></form>
</body></html>
