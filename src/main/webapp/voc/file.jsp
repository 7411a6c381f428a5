<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.pvoc.service.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// The attachments of post bbs_seq, or one attachment (file_seq).
	Box box = HttpUtility.getBox(request);
	FileService service = new FileService();
	RecordSet rs = box.valid("file_seq") ? service.getDetail(box) : service.getFileList(box);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Attachments</title></head><body>
<%= table(rs, "file_seq", "file.jsp?file_seq=", null) %>
</body></html>
