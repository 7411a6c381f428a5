package com.welsarel.pvoc.common;

import com.welsarel.efc.GlobalConfig;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Sends one HTML mail through the SMTP server of the "mail" setting (efc_config, smtp.server and
 * smtp.port; port 0 or none is 25). As PostMan.sendMail2, it logs in only when the setting names
 * a user, here with SMTPAuthenticator's account.
 */
public class MailSenderTest {

	public void sendEmail(String from, String to, String cc, String subject, String html) throws MessagingException {
		JSONObject smtp = ((JSONObject)JSONValue.parse(GlobalConfig.getInstance().value("mail"))).getObject("smtp");
		int port = smtp.getInt("port");

		Properties props = new Properties();
		props.put("mail.smtp.host", smtp.getString("server"));
		props.put("mail.smtp.port", String.valueOf(port == 0 ? 25 : port));
		props.put("mail.smtp.auth", String.valueOf(smtp.getString("user").length() > 0));
		Session session = Session.getInstance(props, new SMTPAuthenticator());

		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(from));
		msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		if( cc != null && cc.length() > 0 ) {
			msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
		}
		msg.setSubject(subject, "UTF-8");
		msg.setContent(html, "text/html; charset=UTF-8");
		Transport.send(msg);
	}
}
