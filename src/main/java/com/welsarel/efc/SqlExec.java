/*
 * Resolves no statements: its get returns null for every id.
 */
package com.welsarel.efc;

public class SqlExec extends SqlImpl {
	protected Sql get(String id) {
		return null;
	}
}
