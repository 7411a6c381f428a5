package com.welsarel.pvoc.common;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.welsarel.efc.GlobalConfig;
import com.welsarel.pvoc.service.PvocMailTest;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.lorberen.slim.config.TestEnv;

/**
 * PVOC17: a direct mail goes through the SMTP server of the "mail" setting to its recipient with a
 * copy to the fixed address.
 */
public class PostManTest {

	@Test
	public void sendsToTheRecipientWithTheFixedCopy() throws Exception {
		TestEnv.init();
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		mail.start();
		String saved = GlobalConfig.getInstance().value("mail");
		try {
			PvocMailTest.setMail("{\"smtp\":{\"server\":\"127.0.0.1\",\"port\":" + mail.getSmtp().getPort() + "}}");
			assertTrue(PostMan.sendMail("from@localhost", "to@localhost", "f", "t", "제목", "<p>본문</p>"));
			MimeMessage[] got = mail.getReceivedMessages();
			assertEquals(2, got.length);
			assertEquals("to@localhost", got[0].getRecipients(Message.RecipientType.TO)[0].toString());
			assertEquals("mail-cc@mailbox.example", got[0].getRecipients(Message.RecipientType.CC)[0].toString());
			assertEquals("제목", got[0].getSubject());
		} finally {
			PvocMailTest.setMail(saved);
			mail.stop();
		}
	}
}
