package org.lorberen.thread;

import java.util.LinkedList;

/**
 * A pool of WorkerThreads made by a ThreadCreator. getWorker hands out an idle worker (making a new
 * one while fewer than maxThreads exist) or null; a worker comes back through returnWorker.
 */
public class ThreadPool {

	public interface ThreadCreator {
		WorkerThread getWorkerThread();
	}

	protected Object mutex;
	protected int maxThreads;
	protected int minThreads;
	protected ThreadCreator creator;
	protected LinkedList idle = new LinkedList();
	protected int count = 0;

	public ThreadPool(Object mutex, int maxThreads, int minThreads, ThreadCreator creator) throws Exception {
		this.mutex = mutex;
		this.maxThreads = maxThreads;
		this.minThreads = minThreads;
		this.creator = creator;
		synchronized( mutex ) {
			for( int i = 0; i < minThreads; i++ ) {
				idle.add(newWorker());
			}
		}
	}

	protected WorkerThread newWorker() {
		WorkerThread w = creator.getWorkerThread();
		w.setPool(this);
		w.setDaemon(true);
		w.start();
		count++;
		return w;
	}

	public WorkerThread getWorker() {
		synchronized( mutex ) {
			if( idle.isEmpty() && count < maxThreads ) {
				idle.add(newWorker());
			}
			if( idle.isEmpty() ) {
				return null;
			}
			return (WorkerThread)idle.removeFirst();
		}
	}

	public void returnWorker(WorkerThread w) {
		synchronized( mutex ) {
			idle.add(w);
		}
	}

	public void setMaxThreads(int maxThreads) {
		this.maxThreads = maxThreads;
	}

	public void setMinThreads(int minThreads) {
		this.minThreads = minThreads;
	}

	public String toString() {
		return "ThreadPool[workers=" + count + ", idle=" + idle.size() + ", max=" + maxThreads + "]";
	}
}
