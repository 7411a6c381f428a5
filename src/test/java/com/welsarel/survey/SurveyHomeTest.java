package com.welsarel.survey;

import static org.junit.Assert.*;

import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.lang.Data;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.TrxResult;
import org.lorberen.slim.config.TestEnv;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.welsarel.efc.GlobalConfig;

/**
 * SURV1-SURV6 through QuestionHome and SurveyHome on the stand-in database (seed: employees sur01
 * and sur02 in department SUR01, sur03 in SUR02).
 */
public class SurveyHomeTest {

	@BeforeClass
	public static void env() throws Exception {
		TestEnv.init();
	}

	static RecordSet rs(String sql, String... vals) {
		return new DbMgr("egene").query(sql, vals).getRecordSet();
	}

	static void ok(TrxResult r) {
		assertNull(r.getException());
	}

	static Data data(Object... kv) {
		Data d = new Data();
		for( int i = 0; i < kv.length; i += 2 ) d.put((String)kv[i], kv[i + 1]);
		return d;
	}

	/** A question of type "O" with choices 1 and 3 filled keeps them numbered 1 and 2. */
	static String question(String type, String title) {
		QuestionHome h = new QuestionHome();
		Data d = data("com_pcd", "SUR01", "que_title", title, "que_type", type, "use_yn", "1",
				"qob_num", new String[] { "1", "2", "3" }, "qob_title1", "예", "qob_title3", "아니오");
		ok(h.insert(d));
		return d.get("que_no");
	}

	@Test
	public void questionBank() {
		QuestionHome h = new QuestionHome();
		String q = question("O", "만족하십니까");
		RecordSet obj = h.getDetailObj(data("que_no", q)).getRecordSet();
		assertEquals(2, obj.getRowCount());
		obj.next();
		obj.next();
		assertEquals("2", obj.get("qob_num"));
		assertEquals("아니오", obj.get("qob_title"));
		ok(h.update(data("que_no", q, "com_pcd", "SUR02", "que_title", "바뀐 질문", "que_type", "S")));
		assertEquals(0, h.getDetailObj(data("que_no", q)).getRecordSet().getRowCount());
		RecordSet d = h.getDetail(data("que_no", q)).getRecordSet();
		assertTrue(d.next());
		assertEquals("서비스", d.get("dae"));
		assertEquals(1, h.getList(data("que_title", "바뀐")).getRecordSet().getRowCount());
		ok(h.delete(data("que_no", q)));
		assertEquals(0, h.getDetail(data("que_no", q)).getRecordSet().getRowCount());
	}

	String survey(SurveyHome h, String... queNos) {
		String[] num = new String[queNos.length];
		for( int i = 0; i < num.length; i++ ) num[i] = String.valueOf(i + 1);
		Data d = data("title", "직원 설문", "contents", "내용", "sdate", "20240101", "edate", "20991231", "use_yn", "1",
				"que_no", queNos, "num", num);
		ok(h.insertSurvey(d));
		return d.get("sur_no");
	}

	/** Survey with its questions; recipients by department replace the list and count it. */
	@Test
	public void surveysAndRecipientsByDepartment() {
		SurveyHome h = new SurveyHome();
		String o = question("O", "선택"), s = question("S", "의견");
		String no = survey(h, o, s);
		assertEquals(2, h.getQuestionMappingList(data("sur_no", no)).getRecordSet().getRowCount());
		ok(h.updateSurvey(data("sur_no", no, "title", "바뀐 설문", "sdate", "20240101", "edate", "20991231", "use_yn", "1",
				"que_no", new String[] { s }, "num", new String[] { "1" })));
		RecordSet l = h.getSurveyList(data("title", "바뀐 설문")).getRecordSet();
		assertTrue(l.next());
		assertEquals("0", l.get("over_yn"));
		assertEquals(1, h.getSurveyQuestObjList1(data("sur_no", no)).getRecordSet().getRowCount());

		ok(h.insertSurveyUser(data("sur_no", no, "dept_codes", "SUR01")));
		ok(h.insertSurveyUser(data("sur_no", no, "dept_codes", "SUR02,SUR01")));
		RecordSet users = h.getSurveyUserList(data("sur_no", no)).getRecordSet();
		assertEquals(3, users.getRowCount());
		users.next();
		assertEquals("-", users.get("answer_yn"));
		RecordSet sv = h.getSurveyDetail(data("sur_no", no)).getRecordSet();
		sv.next();
		assertEquals("3", sv.get("send_cnt"));
		assertEquals("SUR02,SUR01", sv.get("dpt_cds"));

		// by hand: the unchecked ("0") and the address-less are left out; then delete the checked
		ok(h.insertUser(data("sur_no", no, "chk_ids", "sur01,0,sur03", "sur_emp_id", new String[] { "sur01", "sur02", "sur03" },
				"emp_email", new String[] { "a@localhost", "b@localhost", "" })));
		assertEquals(4, h.getSurveyUserListAll(data("sur_no", no)).getRecordSet().getRowCount());
		RecordSet one = rs("select sur_id from etb_sur_user where sur_no = ? and email = ?", no, "a@localhost");
		one.next();
		ok(h.deleteUser(data("chk_ids", "x", "sur_id", new String[] { one.get("sur_id") })));
		assertEquals(3, h.getSurveyUserListAll(data("sur_no", no)).getRecordSet().getRowCount());
		assertEquals(1, h.getDeptList(data("org_id", "SUR")).getRecordSet().getRowCount() - 1);

		ok(h.deleteSurvey(data("sur_no", no)));
		assertEquals(0, rs("select * from etb_sur_user where sur_no = ?", no).getRowCount());
		assertEquals(0, h.getSurveyDetail(data("sur_no", no)).getRecordSet().getRowCount());
	}

	/** The mail goes to each recipient with the link of the respondent page, and marks it sent. */
	@Test
	public void mailsTheLinkAndMarksItSent() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		mail.start();
		try {
			org.lorberen.rdb.TrxContext trx = new org.lorberen.rdb.TrxContext("egene");
			new org.lorberen.rdb.JPreparedStatement(trx.getConnection(), "update efc_config set cfg_value = '{\"smtp\":{\"server\":\"127.0.0.1\",\"port\":"
					+ mail.getSmtp().getPort() + "},\"from\":\"egene@localhost\"}' where cfg_id = 'mail'").executeUpdate();
			trx.close();
			GlobalConfig.getInstance().reset();

			SurveyHome h = new SurveyHome();
			String no = survey(h, question("S", "의견"));
			ok(h.insertSurveyUser(data("sur_no", no, "dept_codes", "SUR01")));
			assertEquals(2, h.sendMail(h.getSurveyUserListAll(data("sur_no", no)).getRecordSet(), no, "설문", "안녕\n하세요"));
			ok(h.updateSurveySend(data("sur_no", no)));

			MimeMessage[] got = mail.getReceivedMessages();
			assertEquals(2, got.length);
			String body = (String)got[0].getContent();
			assertTrue(body, body.contains("http://localhost:8080/xetb/jsp/survey/sur_form.jsp?sur_no=" + no + "&emp_id=sur0"));
			assertTrue(body.contains("안녕<br>하세요"));
			assertEquals(2, rs("select * from etb_sur_user where sur_no = ? and send_dt is not null", no).getRowCount());
			RecordSet sv = h.getSurveyDetail(data("sur_no", no)).getRecordSet();
			sv.next();
			assertEquals("1", sv.get("send_yn"));
		} finally {
			mail.stop();
		}
	}

	/** Answers are stored by type and counted per choice; a respondent sees the survey as answered. */
	@Test
	public void answersAndResultCounts() {
		SurveyHome h = new SurveyHome();
		String o = question("O", "선택"), s = question("S", "의견");
		String no = survey(h, o, s);
		ok(h.insertSurveyUser(data("sur_no", no, "dept_codes", "SUR01")));
		assertTrue(h.checkUser(data("sur_no", no, "emp_id", "sur01")));
		assertFalse(h.checkUser(data("sur_no", no, "emp_id", "sur03")));
		assertEquals(2, h.getSurvey(data("sur_no", no)).size());

		String[] ques = { o, s }, types = { "O", "S" };
		ok(h.insertSurveyAnswer(data("sur_no", no, "emp_id", "sur01", "que_no", ques, "que_type", types, "answer0", "2", "answer1", "좋아요")));
		ok(h.insertSurveyAnswer(data("sur_no", no, "emp_id", "sur02", "que_no", ques, "que_type", types, "answer0", "2", "answer1", "")));
		assertTrue(h.checkAnswer(data("sur_no", no, "user_id", "sur01")));
		assertFalse(h.checkAnswer(data("sur_no", no, "user_id", "sur03")));
		RecordSet sv = h.getSurveyDetail(data("sur_no", no)).getRecordSet();
		sv.next();
		assertEquals("2", sv.get("answer_cnt"));
		RecordSet mine = h.getSurveyReplyList(data("usr_id", "sur01")).getRecordSet();
		mine.find(no, "sur_no");
		assertEquals("1", mine.get("reply_yn"));

		List obj = h.getSurvey(data("sur_no", no, "que_type", "O"));
		assertEquals(1, obj.size());
		List subs = ((Question)obj.get(0)).getQuestions();
		assertEquals(2, subs.size());
		QuestionSub yes = (QuestionSub)subs.get(0), no2 = (QuestionSub)subs.get(1);
		assertEquals(0, yes.getAnswerCnt());
		assertEquals(2, no2.getAnswerCnt());
		assertEquals(2, no2.getTotalAnswerCnt());
		List sbj = h.getSurvey(data("sur_no", no, "que_type", "S"));
		assertEquals("좋아요", ((QuestionSub)((Question)sbj.get(0)).getQuestions().get(0)).getSbjContent());
		assertEquals(2, h.getSurveyResultTitle2(data("sur_no", no)).getRecordSet().getRowCount());
	}
}
