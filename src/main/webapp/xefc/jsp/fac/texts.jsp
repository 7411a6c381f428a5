<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.efc.*" %><%@ include file="fac.jspf" %><%
	// A label (Texts), help (Helps) and content with its title and message (Contents) in
	// the session user's language, or in the language cs (kr, en, jp, cn) when given.
	Box box = HttpUtility.getBox(request);
	String id = v(box, "id", "메모"), hid = v(box, "hlp_id", "FAC.Grid"), cid = v(box, "ctt_id", "Sample"), cs = box.get("cs");
	boolean bycs = !cs.equals("");
%>
<html><body>
<h2>Texts</h2>
<form method="get"><%= in(box, "id", id) %><%= in(box, "hlp_id", hid) %><%= in(box, "ctt_id", cid) %><%= in(box, "cs", "") %><input type="submit" value="Show"></form>
<table border="1">
<tr><td>text</td><td><%= h(bycs ? Texts.getInstance().getText(id, cs) : Texts.getInstance().getText(id, session)) %></td></tr>
<tr><td>help</td><td><%= h(bycs ? Helps.getInstance().getText(hid, cs) : Helps.getInstance().getText(hid, session)) %></td></tr>
<tr><td>content</td><td><%= h(bycs ? Contents.getInstance().getText(cid, cs) : Contents.getInstance().getText(cid, session)) %></td></tr>
<tr><td>title</td><td><%= h(bycs ? Contents.getInstance().getTitle(cid, cs) : Contents.getInstance().getTitle(cid, session)) %></td></tr>
<tr><td>message</td><td><%= h(bycs ? Contents.getInstance().getMessage(cid, cs) : Contents.getInstance().getMessage(cid, session)) %></td></tr>
</table>
</body></html>
