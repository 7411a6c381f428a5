<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.mgr.ent.EntMgr" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// Entities (filters ent_type, ent_id), an entity (ent_id) with its sequence, its tables
	// (made and dropped from the stored DDL MGR.ENT.Entity.CreateTable/DeleteTable.*) and its
	// fields; a field added to a table (tab_id) is added to it as a column.
	Box box = HttpUtility.getBox(request);
	EntMgr home = (EntMgr)Beans.getInstance().getHome("mgr.entity");
	String cmd = box.get("cmd"), result = null;
	if( cmd.equals("entity") ) {
		result = res(home.modifyEntity(box));
	} else if( cmd.equals("sequence") ) {
		result = res(home.modifySequence(box));
	} else if( cmd.equals("table") ) {
		result = res(home.createTable(box));
	} else if( cmd.equals("tablemod") ) {
		result = res(home.modifyTable(box));
	} else if( cmd.equals("tabledel") ) {
		result = res(home.deleteTable(box));
	} else if( cmd.equals("field") ) {
		result = res(home.addField(box));
	} else if( cmd.equals("label") ) {
		result = res(home.modifyFieldLabel(box));
	} else if( cmd.equals("used") ) {
		result = res(home.modifyFieldUsed(box));
	}
	String ent = box.get("ent_id"), tab = box.get("tab_id");
	RecordSet d = ent.equals("") ? null : row(home.getEntities(box));
	String[] ecols = { "ent_id", "ent_name", "ent_label", "ent_type", "ent_prefix", "ent_pkg", "ent_tab_master", "ent_order", "ent_used", "ent_cached" };
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Entities</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<%= table(rows(home.getEntities(new Box())), "ent_id", "ent.jsp?ent_id=", null) %>
<form method="post" action="ent.jsp"><%= inputs(ecols, d) %><button name="cmd" value="entity">save entity</button></form>
<% if( d != null ) { String e = u(ent); %>
<h3>References</h3><%= table(rows(home.getEntityRefer(ent))) %><%= table(rows(home.getEntityReferBy(ent))) %>
<form method="post" action="ent.jsp"><input type="hidden" name="ent_id" value="<%= h(ent) %>"><input type="hidden" name="ent_prefix" value="<%= h(d.get("ent_prefix")) %>">
<%= fields(new String[] { "seq_prefix", "seq_no", "seq_length" }, box) %><button name="cmd" value="sequence">save sequence</button></form>
<h3>Tables</h3><%= table(rows(home.getTables(box)), "tab_id", "ent.jsp?ent_id=" + e + "&tab_id=", null) %>
<form method="post" action="ent.jsp"><input type="hidden" name="ent_id" value="<%= h(ent) %>"><input type="hidden" name="tab_ent_id" value="<%= h(ent) %>">
<input type="hidden" name="ent_type" value="<%= h(d.get("ent_type")) %>"><input type="hidden" name="ent_prefix" value="<%= h(d.get("ent_prefix")) %>">
<%= fields(new String[] { "tab_id", "tab_name", "tab_prefix", "tab_type", "tab_cached", "tab_tdsize", "tab_idxsize" }, box) %>(tab_type 1 master, 2 custom, 3 file, 4 history, 5 extend, 6 workflow, 7 detail)
<button name="cmd" value="table">create table</button> <button name="cmd" value="tablemod">relabel</button> <button name="cmd" value="tabledel">drop table</button></form>
<% } %>
<% if( d != null && !tab.equals("") ) { %>
<% Box fb = new Box(); fb.put("ent_id", ent); %><h3>Fields of <%= h(ent) %></h3><%= table(rows(home.getFields(fb)), "fld_id", null, null) %>
<form method="post" action="ent.jsp"><input type="hidden" name="ent_id" value="<%= h(ent) %>"><input type="hidden" name="tab_id" value="<%= h(tab) %>">
<input type="hidden" name="fld_tab_id_new" value="<%= h(tab) %>"><input type="hidden" name="fld_ent_id_new" value="<%= h(ent) %>"><input type="hidden" name="fld_used_new" value="1">
fld_name_new <input name="fld_name_new"> fld_label_new <input name="fld_label_new"> fld_typ_id_new <select name="fld_typ_id_new"><%= options(rows(home.getFieldTypes()), "fit_id", "fit_name", "") %></select>
fld_maxlength_new <input name="fld_maxlength_new" size="5"> fld_order_new <input name="fld_order_new" size="3"> <button name="cmd" value="field">add field</button></form>
<form method="post" action="ent.jsp"><input type="hidden" name="ent_id" value="<%= h(ent) %>"><input type="hidden" name="tab_id" value="<%= h(tab) %>">
fld_id <input name="fld_id"> fld_name <input name="fld_name"> fld_label <input name="fld_label"> fld_used <input name="fld_used" size="2">
<button name="cmd" value="label">relabel field</button> <button name="cmd" value="used">set used</button></form>
<% } %>
</body></html>
