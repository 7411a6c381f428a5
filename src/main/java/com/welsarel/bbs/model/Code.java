package com.welsarel.bbs.model;

import java.io.Serializable;

/**
 * One entry of a select box: a category code and its name, or a board's info_seq and name.
 * CodeAjax gives a list of them as JSON, so the properties are the keys: {"code":…,"name":…}.
 */
public class Code implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;

	public Code(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
