/*
 * Starts a GreenMail SMTP server on loopback before each test and stops it after. MailTool is
 * pointed at that server, and what arrives is read back from the server.
 */
package org.lorberen.tool;

import static org.junit.Assert.*;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Sends through a local GreenMail SMTP server.
 */
public class MailToolTest {

	GreenMail mail;

	@Before
	public void startServer() {
		// Port 0 with dynamicPort lets the server pick a free port, which port() reads after
		// start.
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		mail.start();
	}

	@After
	public void stopServer() {
		mail.stop();
	}

	int port() {
		return mail.getSmtp().getPort();
	}

	@Test
	public void sendsHtmlUtf8ToAllRecipients() throws Exception {
		MailTool t = new MailTool("127.0.0.1", port());
		assertTrue(t.send("from@test.example", "to@test.example", "제목", "<b>본문</b>", null));
		assertTrue(t.send("from@test.example", new String[] { "a@test.example", "b@test.example" },
				new String[] { "c@test.example" }, null, "S2", "<p>x</p>", null));

		MimeMessage[] got = mail.getReceivedMessages();
		// Four messages arrive: one from the first send, then one copy for each of the three To
		// and Cc addresses of the second.
		assertEquals(4, got.length);
		assertEquals("제목", got[0].getSubject());
		assertTrue(got[0].getContentType().startsWith("text/html"));
		assertTrue(got[0].getContentType().toUpperCase().contains("UTF-8"));
		assertEquals("<b>본문</b>", got[0].getContent());
		// got[1] is a copy of the second send, whose Cc header holds one address.
		assertEquals(1, got[1].getRecipients(Message.RecipientType.CC).length);
	}

	@Test
	public void loginAndFailureGiveTrueAndFalse() {
		mail.setUser("u@test.example", "u", "pw");
		// With a user registered, MailTool logs in with u and pw, and send returns true.
		assertTrue(new MailTool("127.0.0.1", port(), "u", "pw").send("u@test.example", "to@test.example", "s", "c", null));
		// No server listens on port 1, so send reports the failure as false instead of throwing.
		assertFalse(new MailTool("127.0.0.1", 1).send("u@test.example", "to@test.example", "s", "c", null));
	}
}
