package org.lorberen.lang;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The root of a tree built from flat nodes. add places each node under the node already added
 * whose id is its parent id, or under the root when there is none (no parent id, the root's id,
 * or a parent not added yet), so parents must come first. When ids repeat, the node added last
 * takes that id. getChild walks the whole tree depth first, each parent before its children.
 */
public class TreeRoot extends Tree {

	/** id to node, for finding parents */
	private HashMap nodes = new HashMap();
	/** the nodes in walking order, rebuilt after an add */
	private ArrayList walk;

	public TreeRoot(TreeObject object) {
		super(object);
	}

	public void add(Tree item) {
		String pid = item.getObject().getParentID();
		Tree p = pid == null ? null : (Tree)nodes.get(pid);
		if( p == null ) {
			p = this;
		}
		item.parent = p;
		p.children.add(item);
		nodes.put(item.getID(), item);
		walk = null;
	}

	/**
	 * The number of nodes under the root, at any depth.
	 */
	public int size() {
		return walk().size();
	}

	/**
	 * The i-th node of the depth-first walk.
	 */
	public TreeItem getChild(int i) {
		return (TreeItem)walk().get(i);
	}

	private ArrayList walk() {
		if( walk == null ) {
			walk = new ArrayList();
			collect(this, walk);
		}
		return walk;
	}

	private static void collect(Tree t, ArrayList out) {
		for( int i = 0; i < t.children.size(); i++ ) {
			Tree c = (Tree)t.children.get(i);
			out.add(c);
			collect(c, out);
		}
	}
}
