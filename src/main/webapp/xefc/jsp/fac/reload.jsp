<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.efc.*" %><%@ include file="fac.jspf" %><%
	// Reloads the engine's caches after admin edits: everything (ICE.reset), or one part.
	Box box = HttpUtility.getBox(request);
	String act = box.get("act");
	ICE ice = ICE.getInstance();
	if( act.equals("all") ) ice.reset();
	else if( act.equals("sqls") ) ice.resetSqls();
	else if( act.equals("dips") ) ice.resetDips();
	else if( act.equals("codes") ) ice.resetCodes();
	else if( act.equals("inds") ) ice.resetInds();
	else if( act.equals("lists") ) ice.resetLists();
	else if( act.equals("users") ) ice.resetUsers();
	else if( act.equals("forms") ) UIForms.getInstance().reset();
%>
<html><body>
<h2>Reload</h2>
<% if( !act.equals("") ) { %><p>reloaded: <%= h(act) %></p><% } %>
<form method="post"><% String[] acts = { "all", "sqls", "dips", "codes", "inds", "lists", "users", "forms" }; for( int i = 0; i < acts.length; i++ ) { %><button name="act" value="<%= acts[i] %>"><%= acts[i] %></button> <% } %></form>
</body></html>
