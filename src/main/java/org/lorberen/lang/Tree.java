package org.lorberen.lang;

import java.util.ArrayList;

/**
 * A tree node holding a TreeObject, its parent and its children in the order they were added.
 */
public class Tree implements TreeItem {

	TreeObject object;
	Tree parent;
	ArrayList children = new ArrayList();

	public Tree(TreeObject object) {
		this.object = object;
	}

	public String getID() {
		return object.getID();
	}

	public String getName() {
		return object.getName();
	}

	public int getDepth() {
		return parent == null ? 0 : parent.getDepth() + 1;
	}

	public TreeObject getObject() {
		return object;
	}
}
