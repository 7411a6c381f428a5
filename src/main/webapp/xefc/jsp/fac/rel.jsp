<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.efc.*,org.lorberen.rdb.TrxResult" %><%@ include file="fac.jspf" %><%
	// Changes on related records (UIRels.getUIRelation -> UIRel): apply runs the pre-SQL and
	// then the edited rows (<col>_i, key_i, i < cnt); update runs each row by its mode_i (link,
	// apply, unlink). The department's notes are listed by the list FAC.List.Note.
	Box box = HttpUtility.getBox(request);
	String id = v(box, "rlt_id", "FAC.DeptNote");
	String dpt = v(box, "dpt_id", "D0001");
	box.put("dpt_id", dpt);
	UIRel rel = UIRels.getInstance().getUIRelation(id);
	String act = box.get("act");
	String msg = "";
	if( act.equals("apply") ) {
		TrxResult pre = rel.doPre_sql(box, session);
		TrxResult tr = rel.doApply(box, session);
		msg = "pre_sql: " + pre.getCount() + " " + (pre.getException() == null ? "" : pre.getException()) + ", apply: " + tr.getCount() + " " + (tr.getException() == null ? "" : tr.getException());
	} else if( act.equals("update") ) {
		TrxResult tr = rel.doUpdate(box, session);
		msg = "update: " + tr.getCount() + " " + (tr.getException() == null ? "" : tr.getException());
	}
%>
<html><body>
<h2><%= h(rel.label) %></h2>
<p><%= h(msg) %></p>
<form method="get"><input type="hidden" name="rlt_id" value="<%= h(id) %>"><%= in(box, "dpt_id", dpt) %><input type="submit" value="Show"></form>
<%= table(ICE.getInstance().lists().getUIList("FAC.List.Note").getResult(box)) %>
<form method="post"><input type="hidden" name="rlt_id" value="<%= h(id) %>"><input type="hidden" name="dpt_id" value="<%= h(dpt) %>"><input type="hidden" name="cnt" value="3">
<table border="1"><tr><th>mode (update)</th><th>key</th><th>not_id</th><th>not_title</th></tr>
<% for( int i = 0; i < 3; i++ ) { %>
<tr><td><input type="hidden" name="seq" value="<%= i %>"><select name="mode_<%= i %>"><option></option><option>link</option><option>apply</option><option>unlink</option></select></td>
<td><input name="key_<%= i %>"></td><td><input name="not_id_<%= i %>"></td><td><input name="not_title_<%= i %>"></td></tr>
<% } %>
</table>
<button name="act" value="apply">Apply</button> <button name="act" value="update">Update</button></form>
</body></html>
