<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.efc.*,com.welsarel.bean.CodeHome,java.util.List" %><%@ include file="fac.jspf" %><%!
	/** A drop-down of the codes: ids and names, indented by depth when given. */
	static String select(String name, String[][] arr) {
		StringBuffer b = new StringBuffer("<select name='" + name + "'><option value=''></option>");
		for( int i = 0; i < arr[0].length; i++ ) {
			int depth = arr.length > 3 && arr[3][i] != null && arr[3][i].matches("\\d+") ? Integer.parseInt(arr[3][i]) : 1;
			b.append("<option value='").append(h(arr[0][i])).append("'>");
			for( int j = 1; j < depth; j++ ) b.append("&nbsp;&nbsp;");
			b.append(h(arr[1][i])).append("</option>");
		}
		return b.append("</select>\n").toString();
	}
%><%
	// Code drop-downs of a code type from the engine's codes (Codes) and from CodeHome, and
	// the codes of the maintenance scopes of an organisation (Codes.getMtnCodesByOrgId).
	Box box = HttpUtility.getBox(request);
	String cty = v(box, "cty_id", "REQ_CAT"), org = v(box, "org_id", "ORG1");
	Codes codes = ICE.getInstance().codes();
	List mtn = codes.getMtnCodesByOrgId(cty, org);
	String[][] marr = new String[2][mtn.size()];
	for( int i = 0; i < mtn.size(); i++ ) {
		Code c = (Code)mtn.get(i);
		marr[0][i] = c.getId();
		marr[1][i] = c.getName();
	}
%>
<html><body>
<h2>Codes <%= h(cty) %></h2>
<form method="get"><%= in(box, "cty_id", cty) %><%= in(box, "org_id", org) %><input type="submit" value="Show"></form>
<p>Codes: <%= select("codes", codes.getCodeArray(cty)) %></p>
<p>CodeHome: <%= select("home", CodeHome.getInstance().getCodeArray(cty)) %></p>
<p>Scope of <%= h(org) %>: <%= select("mtn", marr) %></p>
</body></html>
