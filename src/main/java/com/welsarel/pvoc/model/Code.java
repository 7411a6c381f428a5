package com.welsarel.pvoc.model;

/**
 * The pvoc copy of the board's select-box entry: a code and its name.
 */
public class Code extends com.welsarel.bbs.model.Code {

	private static final long serialVersionUID = 1L;

	public Code(String code, String name) {
		super(code, name);
	}
}
