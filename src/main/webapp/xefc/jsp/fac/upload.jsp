<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.util.AttachUtil,java.util.List,org.lorberen.lang.Data" %><%@ include file="fac.jspf" %><%
	// An upload into the dated attachment folder (AttachUtil.getBox: file.path/yyyy/yyyymmdd
	// under dname when given, file.maxsize MB, file.ext.disable refused).
	Box box = null;
	if( request.getMethod().equals("POST") ) {
		box = request.getParameter("dname") != null && !request.getParameter("dname").equals("") ? AttachUtil.getBox(request, request.getParameter("dname")) : AttachUtil.getBox(request);
	}
%>
<html><body>
<h2>Upload</h2>
<form method="post" enctype="multipart/form-data"><input type="file" name="file1"> title <input name="title"> <input type="submit" value="Upload"></form>
<% if( box != null ) { List files = (List)box.getObject("_files"); %>
<p>title=<%= h(box.get("title")) %> exception=<%= h(box.get("exception")) %> <%= h(box.get("extention.name")) %></p>
<table border="1"><tr><th>field</th><th>org_name</th><th>name</th><th>size</th><th>path</th></tr>
<% for( int i = 0; files != null && i < files.size(); i++ ) { Data f = (Data)files.get(i); %>
<tr><td><%= h(f.get("field")) %></td><td><%= h(f.get("org_name")) %></td><td><%= h(f.get("name")) %></td><td><%= h(AttachUtil.getSizeString(Long.parseLong(f.get("size")))) %></td><td><%= h(f.get("path")) %></td></tr>
<% } %></table>
<% } %>
</body></html>
