/*
 * Drives the satisfaction Homes fetched by name through home: question bank, templates mapped to
 * services, surveys, targets drawn from seeded service requests, mailing and answers. The helpers
 * build Data, call insert, and read back the key the insert wrote into that same Data, so later
 * steps can refer to it. Targets come from a period and a comma-separated service list, and each
 * insertSatisfyUser replaces the survey's earlier targets.
 */
package com.welsarel.satisfy;

import static com.welsarel.survey.HomeTestEnv.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.lang.Data;
import org.lorberen.rdb.RecordSet;
import org.lorberen.slim.config.TestEnv;

import com.icegreen.greenmail.util.GreenMail;
import com.welsarel.survey.Question;
import com.welsarel.survey.QuestionSub;

/**
 * The satisfaction pages through the satisfy Homes. Seed service requests: sur01 asked for service S1 on
 * 2024-01-10 and 01-20, sur02 for S2 on 01-15, sur03 for S1 in March.
 */
public class SatisfyHomeTest {

	@BeforeClass
	public static void env() throws Exception {
		TestEnv.init();
	}

	/**
	 * Only titles 1 and 3 are given, leaving option 2 blank.
	 */
	static String question(String type) {
		Data q = d("com_pcd", "SUR01", "que_title", "만족도", "que_type", type, "use_yn", "1", "qob_title1", "만족", "qob_title3", "불만");
		ok(((SatQuestionHome)home("satisfy.question")).insert(q));
		return q.get("que_no");
	}

	/** A template of the questions, mapped to services S1 and S2. */
	static String template(String... ques) {
		Data t = d("templ_name", "기본", "que_no", ques);
		ok(((TemplateHome)home("satisfy.template")).insert(t));
		// The arrays are read by index, so service S1 and service S2 each get column C and this
		// template.
		String[] tt = { t.get("templ_no"), t.get("templ_no") };
		ok(((BizServiceHome)home("satisfy.bizservice")).insert(d("bss_svc_id", new String[] { "S1", "S2" }, "bss_col_cd", new String[] { "C", "C" }, "bss_tmpl_cd", tt)));
		return tt[0];
	}

	static String satisfy(SatisfyHome h, String templ) {
		Data s = d("title", "만족도 조사", "templ", templ, "sdate", "20240101", "edate", "20991231");
		ok(h.insertSatisfy(s));
		return s.get("sur_no");
	}

	/**
	 * Dates are yyyyMMdd; svcs is a comma-separated list of service ids.
	 */
	static Data period(String no, String to, String svcs) {
		return d("sur_no", no, "ser_sdate", "20240101", "ser_edate", to, "srm_svc_ids", svcs);
	}

	@Test
	public void questionBank() {
		SatQuestionHome h = (SatQuestionHome)home("satisfy.question");
		String q = question("O");
		RecordSet obj = h.getDetailObj(d("que_no", q)).getRecordSet();
		obj.find("2", "qob_num");
		// The blank title 2 is skipped and options are numbered in order, so the title given as 3
		// becomes option 2.
		assertEquals("불만", obj.get("qob_title"));
		ok(h.update(d("que_no", q, "com_pcd", "SUR01", "que_title", "바뀐", "que_type", "O", "qob_title2", "보통")));
		// The update sent only qob_title2 and leaves one option, so an update replaces the
		// options.
		assertEquals(1, h.getDetailObj(d("que_no", q)).getRecordSet().getRowCount());
		assertEquals("바뀐", first(h.getDetail(d("que_no", q)).getRecordSet()).get("que_title"));
		ok(h.delete(d("que_no", q)));
		assertEquals(0, h.getDetail(d("que_no", q)).getRecordSet().getRowCount());
	}

	@Test
	public void templatesAndServices() {
		TemplateHome th = (TemplateHome)home("satisfy.template");
		String q1 = question("O"), q2 = question("S");
		String t = template(q1);
		ok(th.update(d("templ_no", t, "templ_name", "바뀐 템플릿")));
		// The template's question mapping is replaced: q2 is selected and q1 no longer is.
		ok(th.updateTemplQuestion(d("templ_no", t, "que_no", q2)));
		RecordSet m = th.getQuestionMappingList(d("templ_no", t)).getRecordSet();
		m.find(q2, "que_no");
		assertEquals("1", m.get("is_sel"));
		m.find(q1, "que_no");
		assertEquals("0", m.get("is_sel"));
		RecordSet svc = ((BizServiceHome)home("satisfy.bizservice")).getList(d("biz_groupcd", "G1")).getRecordSet();
		svc.find("S2", "bsc_id");
		assertEquals(t, svc.get("bss_tmpl_cd"));
		assertEquals(t, first(((SatisfyHome)home("satisfy")).getTemplateNo(d("svc_id", "S1")).getRecordSet()).get("bss_tmpl_cd"));
		RecordSet tree = ((SatisfyHome)home("satisfy")).getSatisfyServiceList(null).getRecordSet();
		tree.find("S1", "bsg_id");
		assertEquals("3", tree.get("lev"));
		ok(th.delete(d("templ_no", t)));
		assertEquals(0, th.getDetail(d("templ_no", t)).getRecordSet().getRowCount());
	}

	/** Targets: one per requester of the chosen services in the period, with the latest request. */
	@Test
	public void surveysAndTargetsByServiceRequest() {
		SatisfyHome h = (SatisfyHome)home("satisfy");
		String no = satisfy(h, "T");
		ok(h.updateSatisfy(d("sur_no", no, "title", "바뀐 조사", "sdate", "20240101", "edate", "20991231")));
		assertEquals(1, h.getSatisfyList(d("title", "바뀐 조사")).getRecordSet().getRowCount());

		ok(h.insertSatisfyUser(period(no, "20240131", "S1")));
		RecordSet u = h.getSatisfyUserListAll(d("sur_no", no)).getRecordSet();
		assertEquals(1, u.getRowCount());
		// sur01 asked for S1 twice in January, yet yields one target with the latest request.
		assertEquals("SRM00003", first(u).get("srm_id"));
		ok(h.insertSatisfyUser(period(no, "20241231", "S1,S2")));
		// Three rows, not four, as the second insert replaced the first one's target.
		assertEquals(3, h.getSatisfyUserList(d("sur_no", no)).getRecordSet().getRowCount());
		RecordSet s = first(h.getSatisfyDetail(d("sur_no", no)).getRecordSet());
		assertEquals("3", s.get("send_cnt"));
		assertEquals("S1,S2", s.get("svc_ids"));
		Data org = period(no, "20241231", "S1");
		org.put("org_cds", new String[] { "VOID" });
		ok(h.insertSatisfyUser(org));
		// The organisation filter VOID matches nobody, and the insert still clears the earlier
		// targets.
		assertEquals(0, h.getSatisfyUserListAll(d("sur_no", no)).getRecordSet().getRowCount());

		ok(h.insertSatisfyUser(period(no, "20240131", "S1")));
		String id = first(h.getSatisfyUserListAll(d("sur_no", no)).getRecordSet()).get("sur_id");
		ok(h.deleteUser(d("chk_ids", "x", "sur_id", id)));
		assertEquals(0, h.getSatisfyUserListAll(d("sur_no", no)).getRecordSet().getRowCount());
		ok(h.deleteSatisfy(d("sur_no", no)));
		assertEquals(0, h.getSatisfyDetail(d("sur_no", no)).getRecordSet().getRowCount());
	}

	@Test
	public void mailsTheLinkAndMarksItSent() throws Exception {
		GreenMail mail = mail();
		try {
			SatisfyHome h = (SatisfyHome)home("satisfy");
			String no = satisfy(h, "T");
			ok(h.insertSatisfyUser(period(no, "20240131", "S1,S2")));
			// sendMail returns the number of mails sent, one for each January target, sur01 and
			// sur02.
			assertEquals(2, h.sendMail(h.getSatisfyUserListAll(d("sur_no", no)).getRecordSet(), no, "만족도", "부탁"));
			ok(h.updateSatisfySend(d("sur_no", no)));
			assertEquals(2, mail.getReceivedMessages().length);
			String body = (String)mail.getReceivedMessages()[0].getContent();
			assertTrue(body, body.matches("(?s).*http://localhost:8080/xetb/jsp/satisfy/sat_form.jsp\\?sur_no=" + no
					+ "&emp_id=sur0[12]&svc_id=S[12]&srm_id=SRM0000[23]&sur_id=\\d+.*"));
			// updateSatisfySend is what marks the survey as sent.
			assertEquals("1", first(h.getSatisfyDetail(d("sur_no", no)).getRecordSet()).get("send_yn"));
			assertEquals("미응답", first(h.getSatisfyUserList(d("sur_no", no)).getRecordSet()).get("answer_yn"));
		} finally {
			mail.stop();
		}
	}

	/** Answers are kept per template, service and request, and counted per choice. */
	@Test
	public void answersAndResultCounts() {
		SatisfyHome h = (SatisfyHome)home("satisfy");
		String o = question("O"), s = question("S");
		String t = template(o, s);
		String no = satisfy(h, t);
		ok(h.insertSatisfyUser(period(no, "20240131", "S1,S2")));
		assertTrue(h.checkUser(d("sur_no", no, "emp_id", "sur01")));
		// sur03 asked only in March, outside the January period, so it is not a target.
		assertFalse(h.checkUser(d("sur_no", no, "emp_id", "sur03")));
		// Without sur_no, both questions of the template are returned.
		assertEquals(2, h.getSatisfy(d("templ_no", t)).size());
		RecordSet u = h.getSatisfyUserListAll(d("sur_no", no)).getRecordSet();
		while( u.next() ) {
			// answer0 and answer1 belong to que_no[0] and que_no[1]: option 1 for the O question
			// and text for the S question.
			ok(h.insertSatisfyAnswer(d("sur_no", no, "sur_id", u.get("sur_id"), "emp_id", u.get("emp_id"), "svc_id", u.get("svc_id"),
					"srm_id", u.get("srm_id"), "templ_no", t, "que_no", new String[] { o, s }, "que_type", new String[] { "O", "S" },
					"answer0", "1", "answer1", "빨라요")));
			assertTrue(h.checkAnswer(d("sur_id", u.get("sur_id"), "user_id", u.get("emp_id"))));
		}
		assertEquals("2", first(h.getSatisfyDetail(d("sur_no", no)).getRecordSet()).get("answer_cnt"));
		RecordSet mine = h.getSatisfyReplyList(d("usr_id", "sur02")).getRecordSet();
		mine.find(no, "sur_no");
		assertEquals("1", mine.get("reply_yn"));

		List subs = ((Question)h.getSatisfy(d("templ_no", t, "sur_no", no, "que_type", "O")).get(0)).getQuestions();
		// Both targets chose option 1, so option 2 has no answers while each option shows the
		// total of 2.
		assertEquals(2, ((QuestionSub)subs.get(0)).getAnswerCnt());
		assertEquals(0, ((QuestionSub)subs.get(1)).getAnswerCnt());
		assertEquals(2, ((QuestionSub)subs.get(1)).getTotalAnswerCnt());
		assertEquals(2, ((Question)h.getSatisfy(d("templ_no", t, "sur_no", no, "que_type", "S")).get(0)).getQuestions().size());
		// an unanswered question is still listed
		assertEquals(1, h.getSatisfy(d("templ_no", t, "sur_no", "other", "que_type", "S")).size());
	}
}
