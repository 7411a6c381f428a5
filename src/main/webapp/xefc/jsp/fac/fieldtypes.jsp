<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.efc.*,com.welsarel.bean.FieldTypeHome" %><%@ include file="fac.jspf" %><%
	// The field types (entity 015, FieldTypeHome.getRows) and the input widgets of each
	// (getUIItems).
	FieldTypeHome home = new FieldTypeHome(ICE.getInstance().map().getEntity("015"));
	RowSet rows = home.getRows();
%>
<html><body>
<h2>Field types</h2>
<table border="1"><tr><th>id</th><th>name</th><th>type</th><th>default widget</th><th>widgets</th></tr>
<% for( int i = 0; i < rows.size(); i++ ) { Row row = rows.getRow(i); String[] items = home.getUIItems(row.get("fit_id")); %>
<tr><td><%= h(row.get("fit_id")) %></td><td><%= h(row.get("fit_name")) %></td><td><%= h(row.get("fit_type")) %></td><td><%= h(row.get("fit_def_uiitem")) %></td>
<td><select><% for( int j = 0; j < items.length; j++ ) { %><option><%= h(items[j]) %></option><% } %></select></td></tr>
<% } %>
</table>
</body></html>
