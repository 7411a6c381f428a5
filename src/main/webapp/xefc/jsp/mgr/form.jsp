<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.mgr.wof.FormMgr" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// A screen form (frm_id; s_frm_id copies another form's parts into it, a new key comes
	// from entity 022 behind the licence), its UI settings, groups (frg_id), sets (frs_id) and
	// fields (frf_id); cmd=delete removes what=Form/FormGroup/FormSet/FormField.Delete with id.
	Box box = HttpUtility.getBox(request);
	FormMgr home = (FormMgr)Beans.getInstance().getHome("mgr.form");
	String cmd = box.get("cmd"), result = null;
	String frm = box.get("frm_id");
	if( cmd.equals("form") ) {
		result = res(home.modifyForm(box));
		frm = box.get("frm_id");
	} else if( cmd.equals("ui") ) {
		box.put("fru_frm_id", frm);
		result = res(home.modifyUI(box));
	} else if( cmd.equals("group") ) {
		box.put("frg_frm_id", frm);
		result = res(home.modifyGroup(box));
	} else if( cmd.equals("set") ) {
		box.put("frs_frm_id", frm);
		result = res(home.modifySet(box));
	} else if( cmd.equals("field") ) {
		box.put("frf_frm_id", frm);
		result = res(home.modifyField(box));
	} else if( cmd.equals("delete") ) {
		result = res(home.delete(box.get("what"), frm, box.get("id")));
	}
	RecordSet f = frm.equals("") ? null : row(home.getForm(frm));
	String hid = "<input type='hidden' name='frm_id' value='" + h(frm) + "'>";
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Forms</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<%= table(rows(home.getFormAll()), "frm_id", "form.jsp?frm_id=", null) %>
<form method="post" action="form.jsp"><%= inputs(new String[] { "frm_id", "frm_name", "frm_label", "frm_descr", "frm_order", "frm_ent_id", "frm_tas_id", "frm_used", "frm_type", "frm_uri", "frm_uri_params", "frm_config", "frm_tag" }, f) %>
s_frm_id (copy from) <input name="s_frm_id"><br><button name="cmd" value="form">save form</button></form>
<% if( f != null ) { %>
<form method="post" action="form.jsp"><%= hid %><input type="hidden" name="what" value="Form.Delete"><button name="cmd" value="delete">delete form</button></form>
<h3>Entity fields</h3><%= table(rows(home.getEntityFields(f.get("frm_ent_id"), frm))) %>
<h3>UI</h3><%= table(rows(home.getFormUI(frm))) %>
<form method="post" action="form.jsp"><%= hid %><%= fields(new String[] { "fru_width", "fru_height", "fru_cols", "fru_cls", "fru_form_action", "fru_btn_submit", "fru_btn_delete", "fru_btn_close", "fru_config" }, box) %><button name="cmd" value="ui">save UI</button></form>
<h3>Groups</h3><%= table(rows(home.getFormGroups(frm))) %>
<form method="post" action="form.jsp"><%= hid %><%= fields(new String[] { "frg_id", "frg_label", "frg_x", "frg_y", "frg_cols", "frg_rows", "frg_idx", "frg_uitype" }, box) %><button name="cmd" value="group">save group</button></form>
<h3>Sets</h3><%= table(rows(home.getFormSets(frm))) %>
<form method="post" action="form.jsp"><%= hid %><%= fields(new String[] { "frs_id", "frs_frg_id", "frs_label", "frs_order", "frs_idx", "frs_field_cols" }, box) %><button name="cmd" value="set">save set</button></form>
<h3>Fields</h3><%= table(rows(home.getFormFields(frm))) %>
<form method="post" action="form.jsp"><%= hid %><%= fields(new String[] { "frf_id", "frf_frs_id", "frf_fld_id", "frf_label", "frf_x", "frf_y", "frf_idx", "frf_uiitem", "frf_require" }, box) %><button name="cmd" value="field">save field</button></form>
<form method="post" action="form.jsp"><%= hid %>what <select name="what"><option>FormGroup.Delete</option><option>FormSet.Delete</option><option>FormField.Delete</option></select>
id <input name="id"> <button name="cmd" value="delete">delete</button></form>
<% } %>
</body></html>
