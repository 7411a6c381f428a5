/*
 * Runs the feedback batch once against a GreenMail server and checks both mails by their order:
 * the closed-ticket cycle mail first, then the delay pass.
 */
package com.welsarel.bat.fb;

import static org.junit.Assert.assertEquals;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.welsarel.ecc.BatchEnv;

public class FeedBackTest {

	/** Cycle day 1: T005, closed yesterday; the delay pass: the open T004. Each to its requester. */
	@Test
	public void mailsTheRowsOfEachCycleAndTheDelayPass() throws Exception {
		GreenMail smtp = BatchEnv.smtp();
		try {
			FeedBack.main(new String[] { BatchEnv.conf() });
			MimeMessage[] m = smtp.getReceivedMessages();
			// Exactly two, so any extra row picked up by either pass fails the test.
			assertEquals(2, m.length);
			assertEquals("How was T005 Mail?", m[0].getSubject());
			assertEquals("be002@localhost", m[0].getAllRecipients()[0].toString());
			assertEquals("Dear Requester, please rate T005: http://localhost:8080/", GreenMailUtil.getBody(m[0]).trim());
			assertEquals("How was T004 Network?", m[1].getSubject());
		} finally {
			BatchEnv.stop(smtp);
		}
	}
}
