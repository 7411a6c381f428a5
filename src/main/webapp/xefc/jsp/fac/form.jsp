<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.efc.*,org.lorberen.lang.AList" %><%@ include file="fac.jspf" %><%
	// A screen form (UIForms.getUIForm -> UIForm2): its groups, sets, fields and buttons.
	Box box = HttpUtility.getBox(request);
	String id = v(box, "frm_id", "FAC.Dept");
	UIForm2 form = UIForms.getInstance().getUIForm(id);
%>
<html><body>
<h2>Form</h2>
<form method="get"><%= in(box, "frm_id", "FAC.Dept") %><input type="submit" value="Show"></form>
<p><%= h(form.identy()) %> label=<%= h(form.label) %> entity=<%= h(form.ent_id) %> task=<%= h(form.tas_id) %> type=<%= h(form.type) %>
<% if( form.ui != null ) { %> action=<%= h(form.ui.action) %> cols=<%= form.ui.cols %> file=<%= form.ui.existFile %> submit=<%= form.ui.btnSubmit %> close=<%= form.ui.btnClose %><% } %></p>
<ul>
<% for( int i = 0; form.groups != null && i < form.groups.size(); i++ ) { UIForm2.Group g = (UIForm2.Group)form.groups.get(i); %>
<li>group <%= h(g.id) %> <%= h(g.title) %> (<%= g.x %>,<%= g.y %>) <%= h(g.uiType) %><ul>
<% AList sets = g.getSets(); for( int j = 0; j < sets.size(); j++ ) { UIForm2.Set s = (UIForm2.Set)sets.get(j); %>
<li>set <%= h(s.id) %> <%= h(s.title) %> cols=<%= s.field_cols %><ul>
<% for( int k = 0; k < s.fields.size(); k++ ) { UIForm2.Field f = (UIForm2.Field)s.fields.get(k); %>
<li>field <%= h(f.id) %> <%= h(f.label) %> (<%= f.x %>,<%= f.y %>) <%= h(f.getUIItem()) %> <%= h(f.fld == null ? f.fld_id : f.fld.name) %><%= f.require ? " required" : "" %><%= f.readonly ? " readonly" : "" %></li>
<% } %></ul></li>
<% } %></ul></li>
<% } %>
</ul>
<p>buttons:</p>
<ul>
<% for( int i = 0; form.buttons != null && i < form.buttons.size(); i++ ) { UIForm2.Button b = (UIForm2.Button)form.buttons.get(i); %>
<li><%= h(b.id) %> <%= h(b.label) %> <%= h(b.type) %> next=<%= h(b.next_tas_id) %> config=<%= h(b.strConfig) %></li>
<% } %>
</ul>
</body></html>
