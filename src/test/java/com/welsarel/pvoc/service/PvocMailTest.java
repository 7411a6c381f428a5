/*
 * BeforeClass builds one fixture shared by every test: a group of voc01 and voc02, a category with
 * a sub-category, a scale of "good" (5) and "bad" (1), and a questionnaire of three questions.
 * Each test then makes its own mailing with mailing, sends it with send or mailGo, and answers it
 * with answer, so tests do not share mailings. Mail is caught by the GreenMail server from
 * HomeTestEnv.mail; stop puts the saved mail setting back and stops the server.
 */
package com.welsarel.pvoc.service;

import static com.welsarel.pvoc.service.PvocAdminTest.*;
import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.welsarel.bbs.common.BbsInfos;
import com.welsarel.bbs.service.BbsService;
import com.welsarel.efc.GlobalConfig;
import com.welsarel.survey.HomeTestEnv;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.lang.Data;
import org.lorberen.rdb.RecordSet;
import org.lorberen.slim.config.TestEnv;

/**
 * A questionnaire of three questions (one choice, several choices, free text of scale 61)
 * mailed to a group of two employees, answered and counted; mail goes to a local GreenMail server.
 */
public class PvocMailTest {

	static GreenMail mail;
	/**
	 * Keys filled in by survey and read by the helpers and tests.
	 */
	static String saved, group, code, scale, q1, q2, q3, opt1, opt2;
	static PvocMailService mails = new PvocMailService();

	@BeforeClass
	public static void survey() throws Exception {
		// env comes from PvocAdminTest through the static import and initialises the test
		// environment.
		env();
		saved = GlobalConfig.getInstance().value("mail");
		mail = HomeTestEnv.mail();

		new PvocService().insert(d("g_name", "mt-group"));
		group = id(new PvocService().getList(d("search_type", "g_name", "search_keyword", "mt-group")));
		// The selector starts with a comma, then comma-separated members of slash-separated parts;
		// the second part is the member id and the last the address the mail goes to.
		new PvocUserService().insert(d("id", group, "itemselector", ",R1/voc01/VOC/VOC01/voc01@localhost,R2/voc02/VOC/VOC01/voc02@localhost"));
		new PvocCateService().insert(d("c_name", "mt-cate"));
		String cate = id(new PvocCateService().getList(d("search_type", "c_name", "search_keyword", "mt-cate")));
		new PvocCateDeService().insert(d("pid", cate, "c_name", "mt-sub"));
		String sub = id(new PvocCateDeService().getList(d("pid", cate)));
		new PvocAnsService().insert(d("a_name", "mt-scale"));
		scale = id(new PvocAnsService().getList(d("search_type", "a_name", "search_keyword", "mt-scale")));
		new PvocAnsDeService().insert(d("pid", scale, "d_name", "good", "scale", "5"));
		new PvocAnsDeService().insert(d("pid", scale, "d_name", "bad", "scale", "1"));
		RecordSet opts = new PvocAnsDeService().getList(d("pid", scale));
		opt2 = id(opts);
		// The list gives the later insert first, so opt2 is "bad" and opt1 is "good", as the
		// "good" count of 2 for question "one" in the results test bears out.
		opt1 = id(opts);
		new PvocCodeService().insert(d("c_name", "mt-code", "cate_id", cate));
		code = id(new PvocCodeService().getList(d("search_type", "c_name", "search_keyword", "mt-code")));
		PvocCodeDeService q = new PvocCodeDeService();
		q.insert(d("pid", code, "cate_deid", sub, "c_name", "one", "ans_id", scale, "multi", "N"));
		q.insert(d("pid", code, "cate_deid", sub, "c_name", "several", "ans_id", scale, "multi", "Y"));
		q.insert(d("pid", code, "cate_deid", sub, "c_name", "주관식 free", "ans_id", "61", "multi", "N"));
		RecordSet qs = q.getList(d("pid", code));
		q3 = id(qs);
		q2 = id(qs);
		// Read the same way, q3 is the free-text question and q1 is "one".
		q1 = id(qs);
	}

	@AfterClass
	public static void stop() throws Exception {
		HomeTestEnv.config("mail", saved);
		mail.stop();
	}

	/** A new mailing of the questionnaire to the group; its id. */
	static String mailing(String title) throws Exception {
		mails.insert(d("email_nm", title, "title", title, "code_id", code, "group_id", group));
		// Each test passes its own title, so the search finds only the new mailing.
		return id(mails.getList(d("search_type", "email_nm", "search_keyword", title)));
	}

	static void send(String m) throws Exception {
		// An empty img_id sends the mail without a card image.
		mails.mailGo(d("pid", m, "group_id", group, "email_nm", "survey " + m, "img_id", ""));
	}

	static void answer(String m, String user) throws Exception {
		// key1 lists each question as "id,multi/" with its multi flag. Answers go under "ans" plus
		// the question id and the scale under "ans_id" plus the id; q3 gets free text with scale
		// 61.
		Data a = d("m_id", m, "user_id", user, "code_id", code, "key1", q1 + ",N/" + q2 + ",Y/" + q3 + ",N/",
				"ans" + q1, opt1, "ans_id" + q1, scale, "ans_id" + q2, scale, "ans" + q3, "kind words", "ans_id" + q3, "61");
		// Question two allows several choices, so both options are sent as an array.
		a.put("ans" + q2, new String[] { opt1, opt2 });
		new PvocQueService().insert(a);
	}

	@Test
	public void mailingsAreEditedClosedReopenedAndExported() throws Exception {
		String m = mailing("mt-edit");
		mails.update(d("id", m, "email_nm", "mt-edit", "title", "edited", "code_id", code, "group_id", group));
		RecordSet rs = mails.getDetail(d("id", m));
		assertTrue(rs.next());
		assertEquals("edited " + code + " " + group, rs.get("title") + " " + rs.get("code_id") + " " + rs.get("group_id"));
		mails.updateClose(d("pid", m));
		assertTrue(col(mails.getExcel2(new Data()), "id").contains(m));
		mails.updateCloseOpen(d("pid", m));
		// A closed mailing is listed by getExcel2; once reopened it is not.
		assertFalse(col(mails.getExcel2(new Data()), "id").contains(m));
		assertEquals("send", col(mails.getExcel(d("search_type", "email_nm", "search_keyword", "mt-edit")), "status"));
		assertEquals(1, mails.delete(ids(m)));
	}

	@Test
	public void eachMemberGetsALinkToTheSurveyPage() throws Exception {
		String m = mailing("mt-send");
		// The card-news image is a file of board 26, found under the web application's path of its address.
		File card = new File(BbsInfos.getInstance().getInfo("26").getFilePath(), "mt-card.png");
		card.getParentFile().mkdirs();
		Files.write(card.toPath(), new byte[] { 1 });
		Data post = HomeTestEnv.d("info_seq", "26", "act", "1", "title", "mt-card", "user_id", "vocadmin");
		// BbsService.insert takes attachments as a list of Data with name and dir; it writes the
		// new bbs_seq into post, which becomes img_id below.
		post.put("_files", new ArrayList(Arrays.asList(new Data[] { HomeTestEnv.d("name", card.getName(), "dir", card.getParent()) })));
		new BbsService().insert(post);
		mail.purgeEmailFromAllMailboxes();
		mails.mailGo(d("pid", m, "group_id", group, "email_nm", "survey " + m, "img_id", post.get("bbs_seq")));
		// Sending copies the card into data/pvoc/download under the web application; the delete
		// succeeds only if that copy was made, and it also clears it.
		assertTrue(new File(TestEnv.WEBAPP, "data/pvoc/download/" + card.getName()).delete());
		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(2, got.length);
		for( int i = 0; i < got.length; i++ ) {
			// The user id is the address's local part, voc01 or voc02, which the link must carry
			// with m_id.
			String to = got[i].getAllRecipients()[0].toString(), user = to.substring(0, to.indexOf('@'));
			assertTrue(got[i].getContent().toString().contains(GlobalConfig.getInstance().value("http") + "/voc/qList.jsp?m_id=" + m + "&user_id=" + user + "'"));
			assertTrue(got[i].getContent().toString().contains("<img src=" + GlobalConfig.getInstance().value("rd_server_http") + "/data/pvoc/download/mt-card.png>"));
		}
		// Each member's recipient row is marked "send".
		assertEquals("send send", col(new PvocMailDeService().getList(d("pid", m)), "status"));
	}

	@Test
	public void outsideRespondentsAndEmployeesWithoutMailAreMembers() throws Exception {
		new PvocOutService().insert(d("user_nm", "mt-out", "company", "ACME", "email", "out@localhost"));
		String out = id(new PvocOutService().getList(d("search_type", "user_nm", "search_keyword", "mt-out")));
		new PvocService().insert(d("g_name", "mt-outgroup"));
		String g = id(new PvocService().getList(d("search_type", "g_name", "search_keyword", "mt-outgroup")));
		PvocUserService s = new PvocUserService();
		s.insert(d("id", g, "itemselector", ",mt-out/" + out + "/out/out/out@localhost,VOC/vocadmin/VOC/VOC01/"));
		assertEquals("vocadmin " + out, col(s.getList2(d("id", g)), "gu_userid"));
		// Searching employees by name finds no emp_id for mt-out, as it is an outside respondent.
		assertEquals("", col(s.getList(d("id", g, "search_type", "emp_name", "search_keyword", "mt-out")), "emp_id"));
		mail.purgeEmailFromAllMailboxes();
		mails.mailGo(d("pid", mailing("mt-out"), "group_id", g, "email_nm", "out", "img_id", ""));
		assertEquals("out@localhost", mail.getReceivedMessages()[0].getAllRecipients()[0].toString());
	}

	@Test
	public void answersAreRecordedOnceWithFreeTextAsComments() throws Exception {
		String m = mailing("mt-answer");
		send(m);
		PvocQueService s = new PvocQueService();
		assertEquals(0, s.getCheckCount(d("m_id", m, "user_id", "voc01")));
		answer(m, "voc01");
		// One row per chosen option: one for q1, two for q2 and one for q3 give 4.
		assertEquals(4, s.getCheckCount(d("m_id", m, "user_id", "voc01")));
		RecordSet rs = new PvocResService().getExcel(d("pid", m));
		java.util.TreeSet got = new java.util.TreeSet();
		while( rs.next() ) {
			got.add(rs.get("id") + ":" + rs.get("ans_deid") + ":" + rs.get("comments"));
		}
		assertEquals(new java.util.TreeSet(java.util.Arrays.asList(q1 + ":" + opt1 + ":", q2 + ":" + opt1 + ":", q2 + ":" + opt2 + ":", q3 + ":181:kind words")), got);
		// The member who answered is marked "done".
		assertTrue(col(new PvocMailDeService().getList(d("pid", m)), "status").contains("done"));
	}

	@Test
	public void theSurveyPageListsTheQuestionsOfAnOpenMailing() throws Exception {
		String m = mailing("mt-page");
		send(m);
		// The page gives one row per option: two each for q1 and q2 from the two-option scale, and
		// one for the free-text q3, so 5 rows; a closed mailing lists none.
		assertEquals(q1 + " " + q1 + " " + q2 + " " + q2 + " " + q3, col(new PvocQueService().getList(d("m_id", m)), "que_id"));
		mails.updateClose(d("pid", m));
		assertEquals(0, new PvocQueService().getList(d("m_id", m)).getRowCount());
		mails.updateCloseOpen(d("pid", m));
		assertEquals(5, new PvocQueService().getList(d("m_id", m)).getRowCount());
	}

	@Test
	public void reminderGoesToThoseWhoHaveNotAnsweredThenAllClose() throws Exception {
		String m = mailing("mt-remind");
		send(m);
		answer(m, "voc01");
		mail.purgeEmailFromAllMailboxes();
		PvocMailDeService s = new PvocMailDeService();
		// The reminder goes only to members who have not answered, so only voc02 gets it.
		s.mailGo(d("pid", m, "email_nm", "reminder"));
		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(1, got.length);
		assertEquals("voc02@localhost", got[0].getAllRecipients()[0].toString());
		// update closes every recipient row of the mailing, here both.
		assertEquals(2, s.update(d("pid", m)));
		assertEquals("close close", col(s.getList(d("pid", m)), "status"));
	}

	@Test
	public void resultsCountAnswersAndSearchFindsThemByDate() throws Exception {
		String m = mailing("mt-result");
		send(m);
		answer(m, "voc01");
		answer(m, "voc02");
		RecordSet rs = new PvocResService().getList(d("id", m));
		rs.find("good", "ans_nm");
		assertEquals("one 2", rs.get("code_nm") + " " + rs.get("cnt"));
		assertEquals(4, rs.getRowCount());

		PvocSearchService s = new PvocSearchService();
		// 8 matches the two members' four answer rows each; an sdate far in the future finds none,
		// so sdate is a lower bound.
		assertEquals(8, s.getCount(d("sdate", "2000/01/01", "search_type", "title", "search_keyword", "mt-result")));
		assertEquals(0, s.getCount(d("sdate", "2999/01/01", "search_type", "title", "search_keyword", "mt-result")));
		String today = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date());
		Data day = d("sdate", today, "edate", today, "search_type", "title", "search_keyword", "mt-result");
		// Both bounds set to today still find today's rows, so edate includes its own day.
		assertEquals("8 8 8", s.getCount(day) + " " + s.getList(day).getRowCount() + " " + s.getExcel(day).getRowCount());
		// With no sdate given, only edate limits the search.
		assertEquals(8, s.getExcel(d("edate", "2999/12/31", "search_type", "title", "search_keyword", "mt-result")).getRowCount());
	}
}
