<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.bbs.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// A post, its view counted for a reader other than the writer (user_id), and its
	// attachments with their download links.
	Box box = HttpUtility.getBox(request);
	BbsService service = new BbsService();
	service.updateHitCount(box);
	RecordSet rs = service.getDetail(box);
	RecordSet files = new FileService().getFileList(box);
	String q = "info_seq=" + u(box.get("info_seq"));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Post</title></head><body>
<%= table(rs) %>
<h2>attachments</h2>
<ul>
<% while( files != null && files.next() ) { %>
<li><a href="download?<%= q %>&file_seq=<%= u(files.get("file_seq")) %>&bbs_id=<%= u(files.get("bbs_seq")) %>&emp_id=<%= u(box.get("user_id")) %>"><%= h(files.get("logical_name")) %></a> (<%= h(files.get("file_size")) %>, <%= h(files.get("download_cnt")) %>)</li>
<% } %>
</ul>
<p><a href="write.jsp?<%= q %>&parent=<%= u(box.get("bbs_seq")) %>">reply</a>
 <a href="write.jsp?<%= q %>&bbs_seq=<%= u(box.get("bbs_seq")) %>">edit</a>
 <a href="list.jsp?<%= q %>">list</a></p>
</body></html>
