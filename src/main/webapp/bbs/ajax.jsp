<%@ page contentType="application/json; charset=UTF-8" import="com.welsarel.bbs.ajax.CommandAjax,org.lorberen.servlet.*" %><%
	// The AJAX commands; cmd=Code (parent_id, info_seq) or Content (info_seq,
	// bbs_seq) runs com.welsarel.bbs.ajax.<cmd>Ajax and answers its JSON.
	Box box = HttpUtility.getBox(request);
	CommandAjax command = (CommandAjax)Class.forName("com.welsarel.bbs.ajax." + box.get("cmd") + "Ajax").newInstance();
	out.print(command.execute(box));
%>
