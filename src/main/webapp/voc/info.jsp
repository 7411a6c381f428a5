<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.pvoc.common.*,com.welsarel.pvoc.model.*,com.welsarel.pvoc.service.*,java.util.List" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// The survey boards (bbs_info through the pvoc copy of board admin): list, create,
	// detail and update (info_seq), disable, the board select box, the cached board and its
	// category codes (parent_id).
	Box box = HttpUtility.getBox(request);
	PvocInfoService service = new PvocInfoService();
	String cmd = box.get("cmd"), result = null;
	if( cmd.equals("insert") ) {
		result = "created " + service.insert(box);
	} else if( cmd.equals("update") ) {
		result = "updated " + service.update(box);
	} else if( cmd.equals("delete") ) {
		box.put("use_yn", "N");
		result = "disabled " + service.delete(box);
	}
	RecordSet rs = service.getList(box);
	RecordSet d = null;
	PvocInfo info = null;
	List codes = null;
	if( box.valid("info_seq") ) {
		d = service.getDetail(box);
		d.next();
		info = PvocInfos.getInstance().getInfo(box.get("info_seq"));
		codes = PvocCodes.getInstance().getCodes(null, box.valid("parent_id") ? box.get("parent_id") : null, box.get("info_seq"));
	}
	List boards = service.getPvocInfoList(box);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Survey boards</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<%= table(rs, "info_seq", "info.jsp?info_seq=", null) %>
<p>boards: <select><% for( int i = 0; i < boards.size(); i++ ) { Code c = (Code)boards.get(i); %><option value="<%= h(c.getCode()) %>"><%= h(c.getName()) %></option><% } %></select></p>
<% if( info != null ) { %><p>cached: <%= h(info.getPvocName()) %>, <%= info.getArticleCnt() %> a page</p><% } %>
<% if( codes != null ) { %><p>codes: <% for( int i = 0; i < codes.size(); i++ ) { Code c = (Code)codes.get(i); %><%= h(c.getCode()) %> <%= h(c.getName()) %>; <% } %></p><% } %>
<form method="post" action="info.jsp">
<%= inputs(new String[] { "bbs_name", "bbs_type", "article_cnt", "page_cnt", "use_file", "file_path", "max_file_size", "max_file_cnt", "use_top", "top_cnt", "use_yn" }, d) %>user <input name="user_id"><br>
<% if( d != null ) { %><input type="hidden" name="info_seq" value="<%= h(box.get("info_seq")) %>"><button name="cmd" value="update">update</button> <button name="cmd" value="delete">disable</button>
<% } else { %><button name="cmd" value="insert">create</button><% } %>
</form>
</body></html>
