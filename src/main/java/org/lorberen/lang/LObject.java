package org.lorberen.lang;

import org.lorberen.rdb.RecordSet;

/**
 * Base of UI objects whose label is kept in several languages.
 */
public class LObject {

	protected LocaleText labels;

	public LObject() {
	}

	/**
	 * Loads the labels from the row's &lt;prefix&gt;_label columns: the plain one and its
	 * _en, _jp and _cn variants.
	 */
	public void initLabel(String prefix, RecordSet rs) {
		labels = new LocaleText();
		labels.id = rs.get(prefix + "_id");
		labels.text = rs.get(prefix + "_label");
		labels.text_en = rs.get(prefix + "_label_en");
		labels.text_jp = rs.get(prefix + "_label_jp");
		labels.text_cn = rs.get(prefix + "_label_cn");
	}
}
