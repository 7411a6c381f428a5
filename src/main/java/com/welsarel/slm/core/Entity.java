/*
 * Base entity with six common fields, an attribute map and one static field-name array shared by
 * all subclasses.
 */
package com.welsarel.slm.core;

import java.util.HashMap;

public class Entity {
	static String[] baseFields = { "id", "name", "label", "descr", "order", "used" };
	
	public String id, name, label, descr;
	public int order; 
	public boolean used;
	
	HashMap atr = new HashMap();
	
	static String[] fields;
}
