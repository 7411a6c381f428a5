package org.lorberen.util;

/**
 * A generator of record keys (Entity.Sequence, Entity.DocSequence).
 */
public interface IKeys {

	/** A new key. */
	String getKey();

	/** A new key in hex form. */
	String getHexKey();
}
