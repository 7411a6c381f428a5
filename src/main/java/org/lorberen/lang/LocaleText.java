package org.lorberen.lang;

/**
 * One UI text in Korean (text) and in en, jp and cn. A missing translation falls back to text.
 */
public class LocaleText {

	public String id;
	public String name;
	public String type;
	public String tag;
	public String text;
	public String text_en;
	public String text_jp;
	public String text_cn;

	public LocaleText() {
	}

	public String getText() {
		return text;
	}

	/**
	 * The text for a user charset: "en", "jp" or "cn"; anything else ("kr") gives text.
	 */
	public String getText(String charset) {
		String v = null;
		if( "en".equals(charset) ) {
			v = text_en;
		} else if( "jp".equals(charset) ) {
			v = text_jp;
		} else if( "cn".equals(charset) ) {
			v = text_cn;
		}
		if( v == null || v.length() == 0 ) {
			return text;
		}
		return v;
	}

	/**
	 * The tag has no translations, so every charset gets the same one.
	 */
	public String getTag(String charset) {
		return tag;
	}
}
