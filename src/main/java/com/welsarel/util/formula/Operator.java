/*
 * Character and string constants for the formula parser and comparisons.
 */
package com.welsarel.util.formula;

class Operator {
	
	public static final char BRACKET_B = '(';
	public static final char BRACKET_E = ')';
	
	public static final char EQUAL ='=';
	public static final char NOT ='!';
	public static final char LESS = '<';
	public static final char GREATER ='>';
	
	public static final String AND="&&";
	public static final String OR ="||";
	public static final String NOTS = "not";
	
	/**
	 * FStatement selects operators by index: 0 "==", 1 "!=", 2 "<", 3 ">", 4 ">=", 5 "<=".
	 */
	public static final String[] opers = {
		EQUAL+""+EQUAL,
		NOT+""+EQUAL,
		LESS+"",
		GREATER+"",
		GREATER+""+EQUAL,
		LESS+""+EQUAL,
		};	
	
}
