<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.efc.*,com.welsarel.slm.calc.*,org.lorberen.lang.*" %><%@ include file="fac.jspf" %><%
	// A domain's indicator map (DomainMaps.getMaps) or a contract's service catalogue
	// (Catalogs.getContract), as nested lists.
	Box box = HttpUtility.getBox(request);
	TreeRoot root = (TreeRoot)(box.valid("ctr_id") ? new Catalogs().getContract(box.get("ctr_id")) : new DomainMaps().getMaps(v(box, "dom_id", "FDOM1")));
	StringBuffer b = new StringBuffer();
	int depth = 0;
	for( int i = 0; i < root.size(); i++ ) {
		TreeItem it = root.getChild(i);
		for( ; depth < it.getDepth(); depth++ ) b.append("<ul>\n");
		for( ; depth > it.getDepth(); depth-- ) b.append("</ul>\n");
		TreeObject o = it.getObject();
		b.append("<li>").append(h(it.getID())).append(" ").append(h(it.getName())).append(" ").append(h(o.get("type")));
		if( !o.get("point").equals("") ) b.append(" point=").append(h(o.get("point")));
		b.append("</li>\n");
	}
	for( ; depth > 0; depth-- ) b.append("</ul>\n");
%>
<html><body>
<h2><%= h(root.getID()) %> <%= h(root.getName()) %></h2>
<form method="get"><%= in(box, "dom_id", "FDOM1") %><input type="submit" value="Domain map"></form>
<form method="get"><%= in(box, "ctr_id", "BCTR1") %><input type="submit" value="Contract catalogue"></form>
<%= b %>
</body></html>
