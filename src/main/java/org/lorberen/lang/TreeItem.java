package org.lorberen.lang;

/**
 * A node as TreeRoot hands it out.
 */
public interface TreeItem {

	String getID();

	String getName();

	/** 0 for the root, 1 for the nodes right under it, and so on. */
	int getDepth();

	TreeObject getObject();
}
