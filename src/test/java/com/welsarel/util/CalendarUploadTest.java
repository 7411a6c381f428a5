/*
 * Checks calendar arithmetic in Holidays and CalUtil, then AttachUtil's handling of a multipart
 * upload that the test builds by hand. Holidays is a singleton read from ecf_holiday after the
 * licence is set. CalUtil reads ecf_freeday only inside initFreedays, so the extra 0815 row must
 * exist when that call runs, and it is deleted again in finally. The upload test stores one file
 * and has another refused by its extension.
 */
package com.welsarel.util;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.util.List;

import org.junit.Test;
import org.lorberen.lang.Data;
import org.lorberen.lang.Time;
import org.lorberen.rdb.DBSource;
import org.lorberen.servlet.Box;
import org.lorberen.slim.config.TestEnv;
import org.springframework.mock.web.MockHttpServletRequest;

import com.welsarel.efc.Holidays;

/**
 * Working days and due times (Holidays: weekends and ecf_holiday, 2024-05-06 a
 * Monday; CalUtil: weekends and ecf_freeday) and uploads by the limits of efc_config.
 */
public class CalendarUploadTest {

	@Test
	public void workingDaysDueTimesAndDurations() throws Exception {
		TestEnv.licensed();
		Holidays h = Holidays.getInstance();
		// 20240505 is a Sunday and 20240506 is a holiday, while Tuesday 20240507 is a working day.
		assertTrue(h.isFree("20240506") && h.isFree("20240505") && !h.isFree("20240507"));
		// Friday + 1 working day skips the weekend and the holiday; without the flag days are plain.
		assertEquals("20240507120000", h.addDay("20240503120000", 1, true).fm_dttm());
		// With the working flag false, one plain day lands on the Saturday.
		assertEquals("20240504120000", h.addDay("20240503120000", 1, false).fm_dttm());
		// Friday 17:00 + 2 working hours of 9-18: one on Friday, one on Tuesday.
		assertEquals("20240507100000", h.addHour("20240503170000", 2, 9, 18, 1).fm_dttm());
		// A 0 to 24 window makes every hour count, so 17:00 + 2 gives 19:00 on the same day.
		assertEquals("20240503190000", h.addHour("20240503170000", 2, 0, 24, 1).fm_dttm());
		// Minutes carry into the hour: 09:45 + 1.5 hours.
		assertEquals("20240507111500", h.addHour("20240507094500", 1.5, 9, 18, 1).fm_dttm());
		// Only 17:00 to 18:00 on Friday and 09:00 to 10:00 on Tuesday fall inside the 9 to 18
		// window, which gives 2 × 3600 = 7200 seconds.
		assertEquals(7200, h.getDuration("20240503170000", "20240507100000", 9, 18));
		// In a 9 to 10 window, the span from 07:00 to 10:00 counts only its last hour.
		assertEquals(3600, h.getDuration("20240507070000", "20240507100000", 9, 10));

		Connection c = new DBSource().getConnection("egene");
		CalUtil cal = new CalUtil();
		try {
			c.createStatement().executeUpdate("insert into ecf_freeday (frd_dt, frd_name) values ('0815', 'Liberation day')");
			// Free days are stored as MMdd, so the 0815 row marks 15 August in any year, as in
			// 20230815 below.
			cal.initFreedays(c);
		} finally {
			c.createStatement().executeUpdate("delete from ecf_freeday where frd_dt = '0815'");
			c.close();
		}
		assertTrue(cal.isFree("20230815") && cal.isFree("20230812") && !cal.isFree("20230814"));
		// both ends count: Fri 11, Mon 14, Wed 16 .. Fri 18
		assertEquals(5, cal.getWorkingDays("20230811", "20230818"));
		// the start day is day 0
		assertEquals("20230816235959", cal.getWorkingDate("20230814", 1));
		// Adding hours carries past midnight into the free 15th without skipping it.
		assertEquals("20230815010000", cal.getWorkingHour("20230814230000", 2));
	}

	/**
	 * Builds a single-part multipart body for field file1 with content "hello"; the CRLF line ends
	 * and the closing "--" boundary are what the multipart format needs.
	 */
	static MockHttpServletRequest upload(String name) throws Exception {
		String b = "Fb1";
		String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"" + name + "\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nhello\r\n--" + b + "--\r\n";
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/xefc/jsp/fac/upload.jsp");
		req.setContentType("multipart/form-data; boundary=" + b);
		req.setContent(body.getBytes("UTF-8"));
		return req;
	}

	@Test
	public void uploadsGoToDatedFoldersAndRefusedTypesStayOut() throws Exception {
		TestEnv.licensed();
		String dt = Time.cur_dt();
		// The second argument adds a "fac" folder, under which files go to year/yyyyMMdd folders,
		// as the path check on the next lines shows.
		Box box = AttachUtil.getBox(upload("memo.txt"), "fac");
		assertEquals("", box.get("exception"));
		Data f = (Data)((List)box.getObject("_files")).get(0);
		assertTrue(f.get("path"), f.get("path").replace('\\', '/').endsWith("/fac/" + dt.substring(0, 4) + "/" + dt));
		assertTrue(new File(f.get("path"), f.get("name")).isFile());
		// The uppercase ".JSP" is still refused, so the extension check ignores case.
		box = AttachUtil.getBox(upload("page.JSP"));
		assertEquals("invalidFileExtention", box.get("exception"));
		assertEquals(0, ((List)box.getObject("_files")).size());
		// 5 bytes shows as 1KB, 1536 shows as 1.5KB, and 3 × 512 × 1024 = 1572864 shows as 1.5MB.
		assertEquals("1KB", AttachUtil.getSizeString(5));
		assertEquals("1.5KB", AttachUtil.getSizeString(1536));
		assertEquals("1.5MB", AttachUtil.getSizeString(3 * 512 * 1024));
	}
}
