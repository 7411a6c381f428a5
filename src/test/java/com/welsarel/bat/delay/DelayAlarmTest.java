/*
 * Runs the delay alarm batch against a GreenMail server that BatchEnv points the mail setting at,
 * then checks what arrived: one mail to the role holder on a working day, none when today is a
 * free day. Each test stops the server in finally, which also restores the old mail setting.
 */
package com.welsarel.bat.delay;

import static com.welsarel.ecc.BatchEnv.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.welsarel.ecc.BatchEnv;

public class DelayAlarmTest {

	/** The open ticket T004 goes to BE001, who holds the role on BSVC1 for BORG1 (org1 '*'). */
	@Test
	public void mailsOpenTicketsToRoleHolders() throws Exception {
		GreenMail smtp = BatchEnv.smtp();
		try {
			// on a working day (the run itself stops on weekends and free days)
			new DelayAlarm("DelayAlarm") {
				// Returning false lets the test pass on any calendar day, weekends and seeded free
				// days included.
				public boolean checkFreeday() { return false; }
			}.collect(BatchEnv.prop(), null);
			MimeMessage[] m = smtp.getReceivedMessages();
			assertEquals(1, m.length);
			assertEquals("be001@localhost", m[0].getAllRecipients()[0].toString());
			assertEquals("Delayed: T004 Network", m[0].getSubject());
			assertTrue(GreenMailUtil.getBody(m[0]).contains("BE001: T004 is delayed.<br>Network down"));
		} finally {
			BatchEnv.stop(smtp);
		}
	}

	@Test
	public void sendsNothingOnAFreeDay() throws Exception {
		String mmdd = new SimpleDateFormat("MMdd").format(new Date());
		GreenMail smtp = BatchEnv.smtp();
		// Free days are keyed by month and day only; the insert is skipped when today is already
		// listed, and added (0 or 1) decides below whether to remove the row again, so a seeded
		// day stays.
		int added = exec("insert into ecf_freeday (frd_dt, frd_name) select '" + mmdd + "', 'test' from dual"
				+ " where not exists (select 1 from ecf_freeday where frd_dt = '" + mmdd + "')");
		try {
			DelayAlarm.main(new String[] { BatchEnv.conf() });
			assertEquals(0, smtp.getReceivedMessages().length);
		} finally {
			if( added > 0 ) exec("delete from ecf_freeday where frd_dt = '" + mmdd + "'");
			BatchEnv.stop(smtp);
		}
	}
}
