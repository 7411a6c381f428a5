<%@ page contentType="text/html; charset=UTF-8" import="com.welsarel.bbs.common.*,com.welsarel.bbs.model.*,com.welsarel.bbs.service.*,com.welsarel.efc.GlobalConfig,java.util.List" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%
	// A new post (act=1), a reply (act=4, threadid and depth below the parent's)
	// or an edit (bbs_seq), with attachments; the form is multipart, saved into the board's
	// folder within its size limit, refusing the blocked extensions. The second form is the
	// editor's one-file uploader (/bbs/upload).
	String infoSeq = request.getParameter("info_seq");
	BbsInfo info = BbsInfos.getInstance().getInfo(infoSeq);
	BbsService service = new BbsService();
	String result = null;
	if( info != null && "POST".equals(request.getMethod()) ) {
		Box box = HttpUtility.getMultipartBox(request, info.getFilePath(), info.getMaxFileSize(), GlobalConfig.getInstance().getFileExt());
		box.put("info_seq", infoSeq);
		box.put("ip", request.getRemoteAddr());
		if( box.valid("exception") ) {
			result = "refused: " + box.get("exception") + " " + box.get("extention.name");
		} else if( box.valid("bbs_seq") ) {
			result = "updated " + service.update(box);
		} else {
			result = "written " + service.insert(box) + ", post " + box.get("bbs_seq");
		}
	}
	Box box = HttpUtility.getBox(request);
	RecordSet post = null;
	String act = "1", threadid = "", depth = "0";
	if( box.valid("bbs_seq") ) {
		post = service.getDetail(box);
		post.next();
	} else if( box.valid("parent") ) {
		box.put("bbs_seq", box.get("parent"));
		RecordSet parent = service.getDetail(box);
		box.remove("bbs_seq");
		if( parent.next() ) {
			act = "4";
			threadid = String.valueOf(parent.getLong("threadid") - 1);
			depth = String.valueOf(parent.getInt("depth") + 1);
		}
	}
	List codes = BbsCodes.getInstance().getCodes(null, infoSeq);
	String code = post == null ? "" : post.get("code_id"), code2 = post == null ? "" : post.get("code_id2");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Write</title></head><body>
<% if( result != null ) { %><p><%= h(result) %></p><% } %>
<% if( info == null ) { %><p>no board <%= h(infoSeq) %></p><% } else { %>
<form method="post" enctype="multipart/form-data" action="write.jsp?info_seq=<%= u(infoSeq) %>">
<input type="hidden" name="act" value="<%= act %>">
<input type="hidden" name="threadid" value="<%= threadid %>">
<input type="hidden" name="depth" value="<%= depth %>">
<% if( post != null ) { %><input type="hidden" name="bbs_seq" value="<%= h(post.get("bbs_seq")) %>"><% } %>
<p>category <select name="code_id"><option value=""></option><% for( int i = 0; i < codes.size(); i++ ) { Code c = (Code)codes.get(i); %><option value="<%= h(c.getCode()) %>"<%= c.getCode().equals(code) ? " selected" : "" %>><%= h(c.getName()) %></option><% } %></select>
 category 2 <select name="code_id2"><option value=""></option><% for( int i = 0; i < codes.size(); i++ ) { Code c = (Code)codes.get(i); %><option value="<%= h(c.getCode()) %>"<%= c.getCode().equals(code2) ? " selected" : "" %>><%= h(c.getName()) %></option><% } %></select></p>
<p>writer <input name="writer" value="<%= post == null ? "" : h(post.get("writer")) %>"> user <input name="user_id" value="<%= post == null ? "" : h(post.get("create_user")) %>">
 maintenance team <input name="mtn_id" value="<%= post == null ? "" : h(post.get("mtn_id")) %>"> org <input name="org_id" value="<%= post == null ? "*" : h(post.get("org_id")) %>"></p>
<p>title <input name="title" size="60" value="<%= post == null ? "" : h(post.get("title")) %>"></p>
<p><textarea name="content" rows="10" cols="80"><%= post == null ? "" : h(post.get("content")) %></textarea></p>
<p>popup <input name="use_popup" value="<%= post == null ? "N" : h(post.get("use_popup")) %>" size="1"> from <input name="sdate" value="<%= post == null ? "" : h(post.get("sdate")) %>"> to <input name="edate" value="<%= post == null ? "" : h(post.get("edate")) %>"></p>
<p><input type="file" name="file1"> <input type="file" name="file2"> (up to <%= info.getMaxFileSize() %> MB)</p>
<p><input type="submit" value="save"></p>
</form>
<form method="post" enctype="multipart/form-data" action="upload?info_seq=<%= u(infoSeq) %>">
<p>uploader: <input type="file" name="Filedata"> <input type="submit" value="upload"></p>
</form>
<% } %>
<p><a href="list.jsp?info_seq=<%= u(infoSeq) %>">list</a></p>
</body></html>
