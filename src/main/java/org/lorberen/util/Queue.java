package org.lorberen.util;

import java.util.LinkedList;

/**
 * An unbounded first-in first-out queue shared between threads; pull() waits for an item.
 */
public class Queue {

	private LinkedList items = new LinkedList();

	public synchronized void put(Object o) {
		items.addLast(o);
		notify();
	}

	/**
	 * The oldest item, waiting until one is there. An interrupt while waiting gives null, with
	 * the thread's interrupt flag set again.
	 */
	public synchronized Object pull() {
		while( items.isEmpty() ) {
			try {
				wait();
			} catch( InterruptedException e ) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return items.removeFirst();
	}
}
