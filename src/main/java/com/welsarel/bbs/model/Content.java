/*
 * Wraps a single text value, the content string, in a BaseObject bean.
 */
package com.welsarel.bbs.model;

public class Content extends BaseObject{

	private static final long serialVersionUID = -9094248191166110362L;
	
	private String Content;

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}
}
