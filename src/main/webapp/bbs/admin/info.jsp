<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.bbs.common.*,com.welsarel.bbs.model.*,com.welsarel.bbs.service.*,java.util.List" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// Boards: list (bbs_type, bbs_name), create, detail and update (info_seq), disable
	// (use_yn N), the board select box, and a reload of the board cache.
	Box box = HttpUtility.getBox(request);
	BbsInfoService service = new BbsInfoService();
	String cmd = box.get("cmd"), result = null;
	if( cmd.equals("insert") ) {
		result = "created " + service.insert(box);
	} else if( cmd.equals("update") ) {
		result = "updated " + service.update(box);
	} else if( cmd.equals("delete") ) {
		box.put("use_yn", "N");
		result = "disabled " + service.delete(box);
	} else if( cmd.equals("reload") ) {
		BbsInfos.getInstance().reload();
		result = "reloaded";
	}
	RecordSet rs = service.getList(cmd.equals("") ? box : new Box("filter"));
	RecordSet d = new RecordSet();
	if( box.valid("info_seq") ) {
		d = service.getDetail(box);
		d.next();
	}
	List boards = service.getBbsInfoList(box);
	String[] f = { "bbs_name", "bbs_type", "article_cnt", "page_cnt", "use_file", "file_path", "max_file_size", "max_file_cnt", "use_top", "top_cnt", "use_yn" };
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Boards</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<form method="get" action="info.jsp">type <input name="bbs_type" value="<%= h(box.get("bbs_type")) %>"> name <input name="bbs_name" value="<%= h(cmd.equals("") ? box.get("bbs_name") : "") %>"> <input type="submit" value="search"></form>
<%= table(rs, "info_seq", "info.jsp?info_seq=", null) %>
<p>boards: <select><% for( int i = 0; i < boards.size(); i++ ) { Code c = (Code)boards.get(i); %><option value="<%= h(c.getCode()) %>"><%= h(c.getName()) %></option><% } %></select></p>
<form method="post" action="info.jsp">
<% for( int i = 0; i < f.length; i++ ) { %><%= f[i] %> <input name="<%= f[i] %>" value="<%= h(d.get(f[i])) %>"><br>
<% } %>user <input name="user_id"><br>
<% if( box.valid("info_seq") ) { %><input type="hidden" name="info_seq" value="<%= h(box.get("info_seq")) %>">
<button name="cmd" value="update">update</button> <button name="cmd" value="delete">disable</button>
<% } else { %><button name="cmd" value="insert">create</button><% } %>
<button name="cmd" value="reload">reload cache</button>
</form>
<p><a href="info.jsp">new</a></p>
</body></html>
