/*
 * Contract for a rule that is configured with an object and arguments, then renders a value as
 * text.
 */
package com.welsarel.util;

public interface IRule {
	public void setObject(Object obj);

	public void setArgs(String[] args);

	public String value(Object val);
}
