/*
 * Contract for a variable that takes string arguments, then yields a string value.
 */
package com.welsarel.util;

public interface IVar {
	public void setArgs(String[] args);

	public String value();
}
