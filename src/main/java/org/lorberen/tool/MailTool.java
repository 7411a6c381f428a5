package org.lorberen.tool;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.lorberen.log.Log;

/**
 * Sends HTML mail (UTF-8) through one SMTP server, with or without a login, plain or over SSL.
 */
public class MailTool {

	static final String CHARSET = "UTF-8";

	String host;
	int port;
	String user;
	String passwd;
	boolean ssl = false;
	boolean debug = false;

	public MailTool(String host, int port) {
		this(host, port, null, null);
	}

	public MailTool(String host, int port, String user, String passwd) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.passwd = passwd;
	}

	/** Connects with SMTP over SSL (smtps) instead of plain SMTP. */
	public void setSSL(boolean ssl) {
		this.ssl = ssl;
	}

	/** Prints the SMTP dialogue to stdout. */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Sends to one address (or a comma-separated list). attach holds paths of files to attach,
	 * or is null. False when the mail could not be sent; the cause is logged.
	 */
	public boolean send(String from, String to, String subject, String content, String[] attach) {
		try {
			return deliver(from, InternetAddress.parse(to), null, null, subject, content, attach);
		} catch( Exception e ) {
			Log.act.err("MailTool [" + host + ":" + port + "] to " + to + " failed.", e);
			return false;
		}
	}

	/**
	 * Sends to the to, cc and bcc addresses (cc, bcc and attach may be null). False when the mail
	 * could not be sent; the cause is logged.
	 */
	public boolean send(String from, String[] to, String[] cc, String[] bcc, String subject,
			String content, String[] attach) {
		try {
			return deliver(from, addresses(to), addresses(cc), addresses(bcc), subject, content, attach);
		} catch( Exception e ) {
			Log.act.err("MailTool [" + host + ":" + port + "] failed.", e);
			return false;
		}
	}

	boolean deliver(String from, InternetAddress[] to, InternetAddress[] cc, InternetAddress[] bcc,
			String subject, String content, String[] attach) throws Exception {
		String protocol = ssl ? "smtps" : "smtp";
		boolean auth = user != null && user.length() > 0;
		Properties props = new Properties();
		props.put("mail." + protocol + ".host", host);
		props.put("mail." + protocol + ".port", String.valueOf(port));
		props.put("mail." + protocol + ".auth", String.valueOf(auth));
		Session session = Session.getInstance(props);
		session.setDebug(debug);

		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(from));
		msg.setRecipients(Message.RecipientType.TO, to);
		msg.setRecipients(Message.RecipientType.CC, cc);
		msg.setRecipients(Message.RecipientType.BCC, bcc);
		msg.setSubject(subject, CHARSET);
		msg.setSentDate(new Date());
		String type = "text/html; charset=" + CHARSET;
		if( attach == null || attach.length == 0 ) {
			msg.setContent(content, type);
		} else {
			MimeMultipart mp = new MimeMultipart();
			MimeBodyPart body = new MimeBodyPart();
			body.setContent(content, type);
			mp.addBodyPart(body);
			for( int i = 0; i < attach.length; i++ ) {
				MimeBodyPart part = new MimeBodyPart();
				File f = new File(attach[i]);
				part.attachFile(f);
				part.setFileName(MimeUtility.encodeText(f.getName(), CHARSET, "B"));
				mp.addBodyPart(part);
			}
			msg.setContent(mp);
		}
		msg.saveChanges();

		Transport t = session.getTransport(protocol);
		try {
			t.connect(host, port, auth ? user : null, auth ? passwd : null);
			t.sendMessage(msg, msg.getAllRecipients());
		} finally {
			t.close();
		}
		return true;
	}

	static InternetAddress[] addresses(String[] list) throws Exception {
		if( list == null ) {
			return null;
		}
		InternetAddress[] a = new InternetAddress[list.length];
		for( int i = 0; i < list.length; i++ ) {
			a[i] = new InternetAddress(list[i].trim());
		}
		return a;
	}
}
