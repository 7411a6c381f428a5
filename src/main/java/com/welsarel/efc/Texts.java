/*
 * Caches localized texts from the "EFC.Text.All" statement as LocaleText objects keyed by txt_id,
 * and also by that id with spaces removed. Lookups pick a language from the JVM default locale,
 * from the charset of the User stored in the session under "egene.user", or from an explicit
 * charset code. If the id is missing, they try the space-free id next and return the id itself
 * when neither is found. The IData variants fill variables into the text with Utils.transVars.
 * reset and reload clear and refill the shared instance under the class lock.
 */
package com.welsarel.efc;

import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpSession;

import org.lorberen.lang.IData;
import org.lorberen.lang.LocaleText;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.util.Utils;

public class Texts extends HashMap {
	private static Texts sets = new Texts();

	private Texts() {
		init();
	}

	public static Texts getInstance() {
		return sets;
	}

	public void init() {
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		// Statements come from ICE's Sqls, so that cache must already be loaded. On error the
		// failure is logged and the map is left unchanged.
		Result result = sqls.getResult("EFC.Text.All");
		if(result.isError) {
			Log.cfg.err(result.getException());
			return;
		}

		RecordSet rs = result.getRecordSet();

		while(rs.next()) {
			LocaleText o = new LocaleText();
			o.id = rs.get("txt_id");
			o.text = rs.get("txt_text");
			o.text_en = rs.get("txt_text_en");
			o.text_jp = rs.get("txt_text_jp");
			o.text_cn = rs.get("txt_text_cn");
			o.tag = rs.get("txt_tag");

			// A repeated txt_id replaces the earlier text under the exact id.
			put(o.id, o);

			// 공백을 제거한 id로도 등록 (이미 있으면 건너뜀)
			String s_id = o.id.replace(" ", "");
			Object s_o = get(s_id);
			if(s_o == null) put(s_id, o);
		}
	}

	public String getLocaleText(String id) {
		String lang = getLocaleLangCode();
		if(lang == null) return getText(id);

		return getText(id, lang);
	}

	public String getLocaleText(String id, IData data) {
		String lang = getLocaleLangCode();
		if(lang == null) return getText(id, data);

		return getText(id, lang, data);
	}

	public String getLocaleTag(String id) {
		String lang = getLocaleLangCode();
		if(lang == null) return getTag(id);

		return getTag(id, lang);
	}

	/**
	 * null means use the default text. For example, "ko" gives null, "zh" gives "cn", "ja" gives
	 * "jp", and any other language, such as "fr", gives "en".
	 */
	private String getLocaleLangCode() {
		Locale locale = Locale.getDefault();
		if(locale == null) return null;

		String lang = locale.getLanguage();

		if(lang.equals("ko")) return null;

		if(lang.equals("zh")) return "cn";
		if(lang.equals("ja")) return "jp";

		return "en";
	}

	public String getText(String id) {
		LocaleText o = (LocaleText)get(id);
		// An id of "Save File" that is not found retries as "SaveFile", which init also
		// registered.
		if(o == null) o = (LocaleText)get(id.replace(" ", ""));
		if(o == null) return id;

		return o.getText();
	}

	public String getText(String id, HttpSession session) {
		if(session == null) return getText(id);

		User user = (User)session.getAttribute("egene.user");
		if(user == null) return getText(id);

		return getText(id, user.charset);
	}

	public String getText(String id, HttpSession session, IData data) {
		if(session == null) return getText(id, data);

		User user = (User)session.getAttribute("egene.user");
		if(user == null) return getText(id, data);

		return getText(id, user.charset, data);
	}

	public String getText(String id, String cs) {
		LocaleText o = (LocaleText)get(id);
		if(o == null) o = (LocaleText)get(id.replace(" ", ""));
		if(o == null) return id;

		return o.getText(cs);
	}

	public String getText(String id, IData data) {
		String s = getText(id);
		// getText(id) already returns the id when nothing is found, so this guard only catches a
		// null text from an entry that exists.
		if(s == null) return id;

		return Utils.transVars(s, data);
	}

	public String getText(String id, String cs, IData data) {
		String s = getText(id, cs);
		if(s == null) return id;

		return Utils.transVars(s, data);
	}

	public String getTag(String id, HttpSession session) {
		if(session == null) return getTag(id);

		User user = (User)session.getAttribute("egene.user");
		if(user == null) return getTag(id);

		return getTag(id, user.charset);
	}

	public String getTag(String id, String cs) {
		LocaleText o = (LocaleText)get(id);
		if(o == null) o = (LocaleText)get(id.replace(" ", ""));
		if(o == null) return id;

		return o.getTag(cs);
	}

	public String getTag(String id) {
		LocaleText o = (LocaleText)get(id);
		if(o == null) o = (LocaleText)get(id.replace(" ", ""));
		if(o == null) return id;

		return o.tag;
	}

	public String getSuffix(HttpSession session) {
		if(session == null) return "";

		User user = (User)session.getAttribute("egene.user");
		if(user == null) return "";

		// A charset of "en" gives "_en", while "kr" gives no suffix.
		if(user.charset.equals("kr")) return "";

		return new StringBuilder("_").append(user.charset).toString();
	}

	public synchronized static void reset() {
		// Clearing first means that if init fails, lookups fall back to returning ids until the
		// next reload.
		sets.clear();
		sets.init();
	}

	public synchronized static void reload() {
		reset();
	}
}
