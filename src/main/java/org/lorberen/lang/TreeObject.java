package org.lorberen.lang;

import java.util.HashMap;

/**
 * The content of one tree node: id, parent id, names, order and a map of extra attributes.
 * TreeRoot.add places a node under the node whose id is its parent id.
 */
public class TreeObject {

	public String id;
	public String name;
	public String label;
	public String descr;
	private String pid;
	private int order;
	private boolean used = true;
	private HashMap attrs = new HashMap();

	public TreeObject() {
	}

	public TreeObject(String id, String pid, String name, String label, String descr) {
		this.id = id;
		this.pid = pid;
		this.name = name;
		this.label = label;
		this.descr = descr;
	}

	public TreeObject(String id, String pid, String name, String label, String descr, int order) {
		this(id, pid, name, label, descr);
		this.order = order;
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getParentID() {
		return pid;
	}

	public void setParentID(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public void set(String key, String value) {
		attrs.put(key, value);
	}

	public void put(String key, Object value) {
		attrs.put(key, value);
	}

	/**
	 * The attribute as text; "" when absent.
	 */
	public String get(String key) {
		Object v = attrs.get(key);
		return v == null ? "" : v.toString();
	}
}
