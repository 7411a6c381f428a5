package com.welsarel.satisfy;

import static org.junit.Assert.*;

import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lorberen.lang.Data;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.TrxContext;
import org.lorberen.rdb.TrxResult;
import org.lorberen.slim.config.TestEnv;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.welsarel.efc.GlobalConfig;
import com.welsarel.survey.Question;
import com.welsarel.survey.QuestionSub;

/**
 * SAT1-SAT8 through the satisfy Homes on the stand-in database. Seed service requests: sur01 asked
 * for service S1 on 2024-01-10 and 01-20, sur02 for S2 on 01-15, sur03 for S1 in March.
 */
public class SatisfyHomeTest {

	@BeforeClass
	public static void env() throws Exception {
		TestEnv.init();
	}

	static void ok(TrxResult r) {
		assertNull(r.getException());
	}

	static Data data(Object... kv) {
		Data d = new Data();
		for( int i = 0; i < kv.length; i += 2 ) d.put((String)kv[i], kv[i + 1]);
		return d;
	}

	static RecordSet first(RecordSet rs) {
		assertTrue(rs.next());
		return rs;
	}

	static String question(String type) {
		Data d = data("com_pcd", "SUR01", "que_title", "만족도", "que_type", type, "use_yn", "1", "qob_title1", "만족", "qob_title3", "불만");
		ok(new SatQuestionHome().insert(d));
		return d.get("que_no");
	}

	/** A template of a choice and a free-text question, mapped to services S1 and S2. */
	static String template(String... ques) {
		Data d = data("templ_name", "기본", "que_no", ques);
		ok(new TemplateHome().insert(d));
		String t = d.get("templ_no");
		ok(new BizServiceHome().insert(data("emp_id", "sur03", "bss_svc_id", new String[] { "S1", "S2" },
				"bss_col_cd", new String[] { "C", "C" }, "bss_tmpl_cd", new String[] { t, t })));
		return t;
	}

	static String satisfy(SatisfyHome h, String templ) {
		Data d = data("title", "만족도 조사", "templ", templ, "sdate", "20240101", "edate", "20991231", "use_yn", "1");
		ok(h.insertSatisfy(d));
		return d.get("sur_no");
	}

	@Test
	public void questionBank() {
		SatQuestionHome h = new SatQuestionHome();
		String q = question("O");
		RecordSet obj = h.getDetailObj(data("que_no", q)).getRecordSet();
		assertEquals(2, obj.getRowCount());
		obj.next();
		obj.next();
		assertEquals("2", obj.get("qob_num"));
		ok(h.update(data("que_no", q, "com_pcd", "SUR01", "que_title", "바뀐", "que_type", "O", "qob_title2", "보통")));
		assertEquals(1, h.getDetailObj(data("que_no", q)).getRecordSet().getRowCount());
		assertEquals("바뀐", first(h.getDetail(data("que_no", q)).getRecordSet()).get("que_title"));
		assertTrue(h.getList(data("que_title", "바뀐")).getRecordSet().getRowCount() > 0);
		ok(h.delete(data("que_no", q)));
		assertEquals(0, h.getDetail(data("que_no", q)).getRecordSet().getRowCount());
	}

	@Test
	public void templatesAndServices() {
		TemplateHome th = new TemplateHome();
		String q1 = question("O"), q2 = question("S");
		String t = template(q1);
		assertEquals("기본", first(th.getDetail(data("templ_no", t)).getRecordSet()).get("templ_name"));
		ok(th.update(data("templ_no", t, "templ_name", "바뀐 템플릿")));
		ok(th.updateTemplQuestion(data("templ_no", t, "que_no", new String[] { q2 })));
		RecordSet m = th.getQuestionMappingList(data("templ_no", t)).getRecordSet();
		m.find(q2, "que_no");
		assertEquals("1", m.get("is_sel"));
		m.find(q1, "que_no");
		assertEquals("0", m.get("is_sel"));

		RecordSet svc = new BizServiceHome().getList(data("biz_groupcd", "G1")).getRecordSet();
		svc.find("S2", "bsc_id");
		assertEquals(t, svc.get("bss_tmpl_cd"));
		assertEquals("G1", new BizServiceHome().getBizServiceGroupList(null)[0][0]);
		assertEquals(t, first(new SatisfyHome().getTemplateNo(data("svc_id", "S1")).getRecordSet()).get("bss_tmpl_cd"));
		RecordSet tree = new SatisfyHome().getSatisfyServiceList(null).getRecordSet();
		tree.find("S1", "bsg_id");
		assertEquals("3", tree.get("lev"));
		ok(th.delete(data("templ_no", t)));
		assertEquals(0, th.getDetail(data("templ_no", t)).getRecordSet().getRowCount());
	}

	/** Targets: one row per requester of the chosen services in the period, with their latest request. */
	@Test
	public void surveysAndTargetsByServiceRequest() {
		SatisfyHome h = new SatisfyHome();
		String no = satisfy(h, "T");
		ok(h.updateSatisfy(data("sur_no", no, "title", "바뀐 조사", "sdate", "20240101", "edate", "20991231", "use_yn", "1")));
		assertEquals(1, h.getSatisfyList(data("title", "바뀐 조사")).getRecordSet().getRowCount());

		Data sel = data("sur_no", no, "ser_sdate", "20240101", "ser_edate", "20240131", "srm_svc_ids", "S1");
		ok(h.insertSatisfyUser(sel));
		RecordSet u = h.getSatisfyUserListAll(data("sur_no", no)).getRecordSet();
		assertEquals(1, u.getRowCount());
		u.next();
		assertEquals("sur01", u.get("emp_id"));
		assertEquals("SRM00003", u.get("srm_id"));
		ok(h.insertSatisfyUser(data("sur_no", no, "ser_sdate", "20240101", "ser_edate", "20241231", "srm_svc_ids", "S1,S2")));
		assertEquals(3, h.getSatisfyUserList(data("sur_no", no)).getRecordSet().getRowCount());
		RecordSet d = first(h.getSatisfyDetail(data("sur_no", no)).getRecordSet());
		assertEquals("3", d.get("send_cnt"));
		assertEquals("S1,S2", d.get("svc_ids"));
		assertEquals("20241231", d.get("ser_edate"));
		ok(h.insertSatisfyUser(data("sur_no", no, "ser_sdate", "20240101", "ser_edate", "20241231", "srm_svc_ids", "S1",
				"org_cds", new String[] { "VOID" })));
		assertEquals(0, h.getSatisfyUserListAll(data("sur_no", no)).getRecordSet().getRowCount());

		ok(h.insertSatisfyUser(sel));
		u = first(h.getSatisfyUserListAll(data("sur_no", no)).getRecordSet());
		ok(h.deleteUser(data("chk_ids", "x", "sur_id", new String[] { u.get("sur_id") })));
		assertEquals(0, h.getSatisfyUserListAll(data("sur_no", no)).getRecordSet().getRowCount());
		ok(h.deleteSatisfy(data("sur_no", no)));
		assertEquals(0, h.getSatisfyDetail(data("sur_no", no)).getRecordSet().getRowCount());
	}

	@Test
	public void mailsTheLinkAndMarksItSent() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		mail.start();
		try {
			TrxContext trx = new TrxContext("egene");
			new JPreparedStatement(trx.getConnection(), "update efc_config set cfg_value = '{\"smtp\":{\"server\":\"127.0.0.1\",\"port\":"
					+ mail.getSmtp().getPort() + "},\"from\":\"egene@localhost\"}' where cfg_id = 'mail'").executeUpdate();
			trx.close();
			GlobalConfig.getInstance().reset();

			SatisfyHome h = new SatisfyHome();
			String no = satisfy(h, "T");
			ok(h.insertSatisfyUser(data("sur_no", no, "ser_sdate", "20240101", "ser_edate", "20240131", "srm_svc_ids", "S1,S2")));
			assertEquals(2, h.sendMail(h.getSatisfyUserListAll(data("sur_no", no)).getRecordSet(), no, "만족도", "부탁"));
			ok(h.updateSatisfySend(data("sur_no", no)));

			MimeMessage[] got = mail.getReceivedMessages();
			assertEquals(2, got.length);
			String body = (String)got[0].getContent();
			assertTrue(body, body.contains("http://localhost:8080/xetb/jsp/satisfy/sat_form.jsp?sur_no=" + no + "&emp_id=sur0"));
			assertTrue(body, body.matches("(?s).*&svc_id=S[12]&srm_id=SRM0000[23]&sur_id=\\d+.*"));
			assertEquals("1", first(h.getSatisfyDetail(data("sur_no", no)).getRecordSet()).get("send_yn"));
			assertEquals("미응답", first(h.getSatisfyUserList(data("sur_no", no)).getRecordSet()).get("answer_yn"));
		} finally {
			mail.stop();
		}
	}

	/** The respondent's answers are kept per template, service and request, and counted per choice. */
	@Test
	public void answersAndResultCounts() {
		SatisfyHome h = new SatisfyHome();
		String o = question("O"), s = question("S");
		String t = template(o, s);
		String no = satisfy(h, t);
		ok(h.insertSatisfyUser(data("sur_no", no, "ser_sdate", "20240101", "ser_edate", "20240131", "srm_svc_ids", "S1,S2")));
		RecordSet u = h.getSatisfyUserListAll(data("sur_no", no)).getRecordSet();
		assertTrue(h.checkUser(data("sur_no", no, "emp_id", "sur01")));
		assertFalse(h.checkUser(data("sur_no", no, "emp_id", "sur03")));
		assertEquals(2, h.getSatisfy(data("templ_no", t)).size());
		while( u.next() ) {
			Data a = data("sur_no", no, "sur_id", u.get("sur_id"), "emp_id", u.get("emp_id"), "svc_id", u.get("svc_id"), "srm_id", u.get("srm_id"),
					"templ_no", t, "que_no", new String[] { o, s }, "que_type", new String[] { "O", "S" }, "answer0", "1", "answer1", "빨라요");
			ok(h.insertSatisfyAnswer(a));
			assertTrue(h.checkAnswer(data("sur_id", u.get("sur_id"), "user_id", u.get("emp_id"))));
		}
		assertEquals("2", first(h.getSatisfyDetail(data("sur_no", no)).getRecordSet()).get("answer_cnt"));
		RecordSet mine = h.getSatisfyReplyList(data("usr_id", "sur02")).getRecordSet();
		mine.find(no, "sur_no");
		assertEquals("1", mine.get("reply_yn"));

		List obj = h.getSatisfy(data("templ_no", t, "sur_no", no, "que_type", "O"));
		List subs = ((Question)obj.get(0)).getQuestions();
		assertEquals(2, ((QuestionSub)subs.get(0)).getAnswerCnt());
		assertEquals(0, ((QuestionSub)subs.get(1)).getAnswerCnt());
		assertEquals(2, ((QuestionSub)subs.get(1)).getTotalAnswerCnt());
		List sbj = h.getSatisfy(data("templ_no", t, "sur_no", no, "que_type", "S"));
		assertEquals(2, ((Question)sbj.get(0)).getQuestions().size());
		assertEquals(0, h.getSatisfy(data("templ_no", t, "sur_no", "other", "que_type", "S")).size());
	}
}
