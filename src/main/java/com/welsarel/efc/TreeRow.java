/*
 * A Row that links into a tree through a parent reference, a parent id string and an ordered child
 * list keyed by each child's key. addChild sets the link in both directions, getRow searches the
 * subtree by id, and fullname and getLevel walk up the parent chain recursively.
 */
package com.welsarel.efc;

import org.lorberen.lang.AList;

public class TreeRow extends Row {
	public AList children	= new AList();
	public TreeRow parent;
	public String pid;

	public TreeRow() {
		super();
	}

	public TreeRow(String id, Entity entity) {
		super(id, entity);
	}

	public void setPid(String s) {
		pid = s;
	}

	public void addChild(TreeRow aTreeRow) {
		// 본인을 child로 넣을 수 없음 (꼬임)
		if(aTreeRow == this) return;

		children.add(aTreeRow.key, aTreeRow);
		aTreeRow.setParent(this);
	}

	public boolean isLeaf() {
		if(children.size() == 0) return true;

		return false;
	}

	public Row getParent() {
		return parent;
	}

	public void setParent(TreeRow aTreeRow) {
		parent = aTreeRow;
	}

	public TreeRow getRow(String key) {
		// Checks this row and then each child's subtree in order, and returns the first match.
		if(key.equals(getID())) return this;

		TreeRow child, tr;
		for(int i=0; i<children.size(); i++) {
			child = (TreeRow)children.get(i);
			tr = child.getRow(key);
			if(tr != null) return tr;
		}

		return null;
	}

	public String fullname() {
		return fullname("/");
	}

	public String fullname(String sep) {
		if(parent == null) return getName();
		
		// A root "A" with child "B" gives "A/B" with the default separator.
		return parent.fullname(sep) + sep + getName();
	}

	public int getLevel() {
		if(parent == null) return 1;
		
		// A root is level 1, so a grandchild is level 3.
		return parent.getLevel() + 1;
	}

	public AList getChildren() {
		return children;
	}
}
