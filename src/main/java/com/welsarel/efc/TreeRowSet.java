/*
 * A RowSet that also arranges the TreeRows added to it into a forest of top-level nodes. add first
 * places the row in the tree, then adds it to the flat set. A row goes under the first node whose
 * subtree holds a row with its pid, and otherwise becomes a new top-level node.
 */
package com.welsarel.efc;

import org.lorberen.lang.AList;

public class TreeRowSet extends RowSet {
	public AList children = new AList();

	public TreeRowSet() {
		super();
	}

	public TreeRowSet(int size) {
		super(size);
	}

	public boolean add(TreeRow o) {
		addChild(o);
		return super.add(o);
	}

	/**
	 * Parents must be added before their children, because a child added first stays top-level and
	 * is not moved when its parent arrives later.
	 */
	public void addChild(TreeRow aRow) {
		String pid = aRow.getPid();
		TreeRow _tnode, trRow;
		for(int i=0; i<children.size(); i++) {
			_tnode = (TreeRow)children.get(i);
			trRow = _tnode.getRow(pid);
			if(trRow != null) {
				trRow.addChild(aRow);
				return;
			}
		}
		children.add(aRow);
	}

	public AList getChildren() {
		return children;
	}

	public TreeRow getChild(String key) {
		TreeRow _tnode, trRow;
		for(int i=0; i<children.size(); i++) {
			_tnode = (TreeRow)children.get(i);
			if(_tnode == null) continue;
			trRow = _tnode.getRow(key);
			if(trRow != null) return trRow;
		}
		return null;
	}

	/**
	 * Clears the top-level list and ignores any error while doing so.
	 */
	protected void finalize() {
		try {
			super.finalize();

			try {
				children.clear();
			} catch(Exception _ex) {
			}
			children = null;
		} catch(Throwable _ex) {
		}
	}
}
