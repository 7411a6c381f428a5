/*
 * Drives QuestionHome and SurveyHome, looked up by name through home(), against seeded employees
 * and departments. Each test creates its own questions and surveys with question() and survey(),
 * which read the generated que_no or sur_no back from the same Data given to insert. The tests
 * then update, list, mail, answer or delete them, and ok() asserts that no transaction returned an
 * exception. The mail test starts a local SMTP server and stops it in finally.
 */
package com.welsarel.survey;

import static com.welsarel.survey.HomeTestEnv.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.lang.Data;
import org.lorberen.rdb.RecordSet;
import org.lorberen.slim.config.TestEnv;

import com.icegreen.greenmail.util.GreenMail;

/**
 * The survey pages through QuestionHome and SurveyHome (seed: employees sur01 and sur02 in department
 * SUR01, sur03 in SUR02).
 */
public class SurveyHomeTest {

	@BeforeClass
	public static void env() throws Exception {
		// Loads the test environment once; no licence is switched on for these pages.
		TestEnv.init();
	}

	/** Of choices 1 and 3 filled, an objective question keeps two, numbered 1 and 2. */
	static String question(String type) {
		Data q = d("com_pcd", "SUR01", "que_title", "질문", "que_type", type, "use_yn", "1",
				"qob_num", new String[] { "1", "2", "3" }, "qob_title1", "예", "qob_title3", "아니오");
		ok(((QuestionHome)home("survey.question")).insert(q));
		// The insert puts the generated number into q, so it is read back from there.
		return q.get("que_no");
	}

	static String survey(SurveyHome h, String... ques) {
		// The "num" positions 1 and 2 are passed together with the question numbers; the end date
		// far in the future keeps the survey open.
		Data s = d("title", "직원 설문", "sdate", "20240101", "edate", "20991231", "que_no", ques, "num", new String[] { "1", "2" });
		ok(h.insertSurvey(s));
		return s.get("sur_no");
	}

	@Test
	public void questionBank() {
		QuestionHome h = (QuestionHome)home("survey.question");
		String q = question("O");
		RecordSet obj = h.getDetailObj(d("que_no", q)).getRecordSet();
		// find moves the cursor to choice number 2, which holds the title given for slot 3,
		// because slot 2 was left blank.
		obj.find("2", "qob_num");
		assertEquals("아니오", obj.get("qob_title"));
		ok(h.update(d("que_no", q, "com_pcd", "SUR02", "que_title", "바뀐 질문", "que_type", "S")));
		// Changing the type to "S" leaves the question with no choice rows.
		assertEquals(0, h.getDetailObj(d("que_no", q)).getRecordSet().getRowCount());
		assertEquals("서비스", first(h.getList(d("que_title", "바뀐")).getRecordSet()).get("dae"));
		ok(h.delete(d("que_no", q)));
		assertEquals(0, h.getDetail(d("que_no", q)).getRecordSet().getRowCount());
	}

	/** Recipients by department replace the list and are counted; by hand only the checked with a mail. */
	@Test
	public void surveysAndRecipientsByDepartment() {
		SurveyHome h = (SurveyHome)home("survey");
		String o = question("O"), s = question("S");
		String no = survey(h, o, s);
		// Updating with a single que_no and position "1" replaces the mapping, so one question is
		// left.
		ok(h.updateSurvey(d("sur_no", no, "title", "바뀐 설문", "sdate", "20240101", "edate", "20991231", "que_no", s, "num", "1")));
		assertEquals(1, h.getQuestionMappingList(d("sur_no", no)).getRecordSet().getRowCount());
		// over_yn is "0" because the end date of 20991231 has not passed.
		assertEquals("0", first(h.getSurveyList(d("title", "바뀐 설문")).getRecordSet()).get("over_yn"));

		ok(h.insertSurveyUser(d("sur_no", no, "dept_codes", "SUR01")));
		ok(h.insertSurveyUser(d("sur_no", no, "dept_codes", "SUR02,SUR01")));
		// SUR01 holds sur01 and sur02 and SUR02 holds sur03, so the second call leaves 3
		// recipients rather than 2 + 3 = 5.
		assertEquals(3, h.getSurveyUserList(d("sur_no", no)).getRecordSet().getRowCount());
		RecordSet sv = first(h.getSurveyDetail(d("sur_no", no)).getRecordSet());
		assertEquals("3", sv.get("send_cnt"));
		assertEquals("SUR02,SUR01", sv.get("dpt_cds"));

		// Of the checked ids, sur01 has a mail address and sur03 has none, and "0" matches no
		// employee, so only one row is added: 3 + 1 = 4.
		ok(h.insertUser(d("sur_no", no, "chk_ids", "sur01,0,sur03", "sur_emp_id", new String[] { "sur01", "sur02", "sur03" },
				"emp_email", new String[] { "a@localhost", "b@localhost", "" })));
		assertEquals(4, h.getSurveyUserListAll(d("sur_no", no)).getRecordSet().getRowCount());
		String id = first(query("select sur_id from etb_sur_user where email = 'a@localhost'")).get("sur_id");
		// The row is removed by its sur_id, which brings the list back from 4 to 3.
		ok(h.deleteUser(d("chk_ids", "x", "sur_id", id)));
		assertEquals(3, h.getSurveyUserListAll(d("sur_no", no)).getRecordSet().getRowCount());

		ok(h.deleteSurvey(d("sur_no", no)));
		// Deleting the survey also removes its recipient rows.
		assertEquals(0, query("select * from etb_sur_user where sur_no = ?", no).getRowCount());
		assertEquals(0, h.getSurveyDetail(d("sur_no", no)).getRecordSet().getRowCount());
	}

	@Test
	public void mailsTheLinkAndMarksItSent() throws Exception {
		// mail() starts the server on a free port and writes that port into the "mail" setting.
		GreenMail mail = mail();
		try {
			SurveyHome h = (SurveyHome)home("survey");
			String no = survey(h, question("S"));
			// an unanswered question is still listed
			assertEquals(1, h.getSurvey(d("sur_no", no, "que_type", "S")).size());
			ok(h.insertSurveyUser(d("sur_no", no, "dept_codes", "SUR01")));
			// The return value counts the two SUR01 recipients who were mailed.
			assertEquals(2, h.sendMail(h.getSurveyUserListAll(d("sur_no", no)).getRecordSet(), no, "설문", "안녕\n하세요"));
			ok(h.updateSurveySend(d("sur_no", no)));
			assertEquals(2, mail.getReceivedMessages().length);
			String body = (String)mail.getReceivedMessages()[0].getContent();
			// The link is built from the configured http base; only the "sur0" prefix of emp_id is
			// checked, because either recipient's message may arrive first.
			assertTrue(body, body.contains("http://localhost:8080/xetb/jsp/survey/sur_form.jsp?sur_no=" + no + "&emp_id=sur0"));
			// The newline in the message text comes out as <br> in the body.
			assertTrue(body.contains("안녕<br>하세요"));
			assertEquals(2, query("select * from etb_sur_user where sur_no = ? and send_dt is not null", no).getRowCount());
			assertEquals("1", first(h.getSurveyDetail(d("sur_no", no)).getRecordSet()).get("send_yn"));
		} finally {
			// Stops the server even when an assertion fails, so the port is freed.
			mail.stop();
		}
	}

	/** Answers are stored by type and counted per choice; the respondent then counts as answered. */
	@Test
	public void answersAndResultCounts() {
		SurveyHome h = (SurveyHome)home("survey");
		String o = question("O"), s = question("S");
		String no = survey(h, o, s);
		ok(h.insertSurveyUser(d("sur_no", no, "dept_codes", "SUR01")));
		assertTrue(h.checkUser(d("sur_no", no, "emp_id", "sur01")));
		// sur03 belongs to SUR02, which was never added as a recipient department.
		assertFalse(h.checkUser(d("sur_no", no, "emp_id", "sur03")));
		assertEquals(2, h.getSurvey(d("sur_no", no)).size());
		String[] ques = { o, s }, types = { "O", "S" };
		// answer0 and answer1 pair with the question numbers by position: choice 2 for the
		// objective question, free text for the subjective one.
		ok(h.insertSurveyAnswer(d("sur_no", no, "emp_id", "sur01", "que_no", ques, "que_type", types, "answer0", "2", "answer1", "좋아요")));
		ok(h.insertSurveyAnswer(d("sur_no", no, "emp_id", "sur02", "que_no", ques, "que_type", types, "answer0", "2", "answer1", "")));
		assertTrue(h.checkAnswer(d("sur_no", no, "user_id", "sur01")));
		assertFalse(h.checkAnswer(d("sur_no", no, "user_id", "sur03")));
		assertEquals("2", first(h.getSurveyDetail(d("sur_no", no)).getRecordSet()).get("answer_cnt"));
		RecordSet mine = h.getSurveyReplyList(d("usr_id", "sur01")).getRecordSet();
		mine.find(no, "sur_no");
		assertEquals("1", mine.get("reply_yn"));

		List subs = ((Question)h.getSurvey(d("sur_no", no, "que_type", "O")).get(0)).getQuestions();
		assertEquals(0, ((QuestionSub)subs.get(0)).getAnswerCnt());
		// Both respondents picked choice 2, so it counts 2 and choice 1 counts 0.
		assertEquals(2, ((QuestionSub)subs.get(1)).getAnswerCnt());
		assertEquals(2, ((QuestionSub)subs.get(1)).getTotalAnswerCnt());
		List sbj = ((Question)h.getSurvey(d("sur_no", no, "que_type", "S")).get(0)).getQuestions();
		assertEquals("좋아요", ((QuestionSub)sbj.get(0)).getSbjContent());
		assertEquals(2, h.getSurveyResultTitle2(d("sur_no", no)).getRecordSet().getRowCount());
	}
}
