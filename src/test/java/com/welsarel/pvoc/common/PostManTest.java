package com.welsarel.pvoc.common;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.welsarel.efc.GlobalConfig;
import com.welsarel.survey.HomeTestEnv;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.lorberen.slim.config.TestEnv;

/**
 * A direct mail goes through the SMTP server of the "mail" setting to its recipient with a
 * copy to the fixed address.
 */
public class PostManTest {

	@Test
	public void sendsToTheRecipientWithTheFixedCopy() throws Exception {
		TestEnv.init();
		String saved = GlobalConfig.getInstance().value("mail");
		GreenMail mail = HomeTestEnv.mail();
		try {
			assertTrue(PostMan.sendMail("from@localhost", "to@localhost", "f", "t", "제목", "<p>본문</p>"));
			MimeMessage[] got = mail.getReceivedMessages();
			assertEquals(2, got.length);
			assertEquals("to@localhost", got[0].getRecipients(Message.RecipientType.TO)[0].toString());
			assertEquals("mail-cc@mailbox.example", got[0].getRecipients(Message.RecipientType.CC)[0].toString());
			assertEquals("제목", got[0].getSubject());
			// In test mode each test address gets the mail instead.
			String cfg = GlobalConfig.getInstance().value("mail");
			HomeTestEnv.config("mail", cfg.substring(0, cfg.length() - 1) + ",\"test_mode\":true,\"test_to\":\"a@localhost,b@localhost\"}");
			mail.purgeEmailFromAllMailboxes();
			assertTrue(PostMan.sendMail2("from@localhost", "to@localhost", "f", "t", "제목", "본문"));
			got = mail.getReceivedMessages();
			assertEquals("a@localhost b@localhost", got[0].getAllRecipients()[0] + " " + got[1].getAllRecipients()[0]);
		} finally {
			HomeTestEnv.config("mail", saved);
			mail.stop();
		}
	}
}
