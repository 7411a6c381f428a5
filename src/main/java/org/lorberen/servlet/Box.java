package org.lorberen.servlet;

import org.lorberen.lang.Data;

/**
 * The request parameters as Data. A clone keeps the runtime class.
 */
public class Box extends Data {

	protected String name;

	public Box() {
		this("box");
	}

	public Box(String name) {
		super();
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
