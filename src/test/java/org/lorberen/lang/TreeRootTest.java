/*
 * Checks that TreeRoot, fed nodes with an id and a parent id, hangs each under its parent and
 * reads them back depth-first with their depths. Nodes whose parent is empty or unknown go to the
 * top level.
 */
package org.lorberen.lang;

import static org.junit.Assert.*;

import org.junit.Test;

public class TreeRootTest {

	/**
	 * Builds a node with the given id and parent id and the name "n" + id.
	 */
	static Tree node(String id, String pid) {
		return new Tree(new TreeObject(id, pid, "n" + id, "", ""));
	}

	@Test
	public void flatNodesHangUnderTheirParents() {
		TreeObject r = new TreeObject();
		r.id = "R";
		TreeRoot root = new TreeRoot(r);
		root.add(node("1", "R"));
		// Empty parent id: placed at the top like "1".
		root.add(node("2", ""));
		root.add(node("11", "1"));
		root.add(node("111", "11"));
		root.add(node("21", "2"));
		// Unknown parent: placed at the top as well.
		root.add(node("9", "missing"));

		// size counts all six nodes, not only the top-level ones.
		assertEquals(6, root.size());
		String ids = "", depths = "";
		for( int i = 0; i < root.size(); i++ ) {
			ids += root.getChild(i).getID() + " ";
			depths += root.getChild(i).getDepth();
		}
		assertEquals("1 11 111 2 21 9 ", ids);
		// Depth-first order: 1 at depth 1, 11 at 2, 111 at 3, then 2, 21 and 9.
		assertEquals("123121", depths);
		assertEquals("R", root.getID());
	}
}
