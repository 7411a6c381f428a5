<%@ page contentType="text/html; charset=UTF-8" import="org.json.simple.JSONObject,org.json.simple.JSONValue,org.lorberen.tool.MailTool,org.lorberen.util.StringUtil,com.welsarel.efc.*,com.welsarel.wfm.*" %><%@ include file="/WEB-INF/jspf/rs.jspf" %><%@ include file="/WEB-INF/jspf/trx.jspf" %><%
	// The mail action of a control (ewf_control.ctl_act_mailsend), called by the engine after
	// a save with var/ctl_id and var/key. The control's settings name the stored SQL of the
	// recipients (sql_to, bound to the key, column email) and of the record (sql_content, bound to
	// the key; its columns fill #{column}) and the ecr_content row of the mail (title_id for the
	// title, content_id for the text). Mail goes through the SMTP server of the setting "mail".
	Box box = HttpUtility.getBox(request);
	Control ctl = Wfms.getInstance().getControl(box.get("var/ctl_id"));
	Control.MailSend ms = ctl == null ? null : ctl.actMs;
	String key = box.get("var/key");
	int sent = 0;
	if( ms != null ) {
		Sqls sqls = ICE.getInstance().sqls();
		Contents ctts = Contents.getInstance();
		String title = ctts.getTitle(ms.title_id), content = ctts.getContent(ms.content_id);
		RecordSet rec = StringUtil.valid(ms.sql_content) ? row(sqls.getResult(ms.sql_content, key)) : null;
		String[] cols = rec == null ? new String[0] : rec.getColumnNames();
		for( int i = 0; i < cols.length; i++ ) {
			String c = "#{" + cols[i].toLowerCase() + "}";
			title = StringUtil.replace(title, c, rec.get(cols[i]));
			content = StringUtil.replace(content, c, rec.get(cols[i]));
		}
		JSONObject m = (JSONObject)JSONValue.parse(GlobalConfig.getInstance().value("mail"));
		JSONObject smtp = m.getObject("smtp");
		int port = smtp.getInt("port") == 0 ? 25 : smtp.getInt("port");
		MailTool tool = smtp.getString("user").equals("") ? new MailTool(smtp.getString("server"), port)
			: new MailTool(smtp.getString("server"), port, smtp.getString("user"), smtp.getString("passwd"));
		tool.setSSL(smtp.getBoolean("ssl"));
		RecordSet to = rows(sqls.getResult(ms.sql_to, key));
		while( to != null && to.next() ) {
			if( to.valid("email") && tool.send(m.getString("from"), to.get("email"), title, content, null) ) sent++;
		}
	}
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Mail</title></head><body>
<p><%= ms == null ? "no mail action for control " + h(box.get("var/ctl_id")) : "mailed " + sent %></p>
</body></html>
