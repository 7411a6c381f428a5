package org.lorberen.cron4j;

import java.util.ArrayList;

import it.sauronsoftware.cron4j.SchedulingPattern;

/**
 * Runs tasks on cron patterns ("min hour dom month dow"), through cron4j's scheduler. Adds
 * clear(), which takes every task off, and makes start() and stop() safe to repeat.
 */
public class Scheduler {

	final it.sauronsoftware.cron4j.Scheduler cron = new it.sauronsoftware.cron4j.Scheduler();

	/** Ids of the tasks scheduled since the last clear(). */
	private final ArrayList ids = new ArrayList();

	public Scheduler() {
		// Nothing stops the webapp's scheduler (SScheduler starts on class load), so its timer
		// thread must not keep the JVM alive.
		cron.setDaemon(true);
	}

	/**
	 * Schedules task on pattern and returns its id.
	 */
	public synchronized Object schedule(String pattern, Runnable task) throws InvalidPatternException {
		if( pattern == null || !SchedulingPattern.validate(pattern) ) {
			throw new InvalidPatternException("Invalid scheduling pattern: " + pattern);
		}
		String id = cron.schedule(pattern, task);
		ids.add(id);
		return id;
	}

	/**
	 * Takes every scheduled task off; tasks already running go on to their end. The scheduler
	 * stays started or stopped as it was.
	 */
	public synchronized void clear() {
		for( int i = 0; i < ids.size(); i++ ) {
			cron.deschedule((String)ids.get(i));
		}
		ids.clear();
	}

	/** Starts the scheduler; does nothing when it is running. */
	public synchronized void start() {
		if( !cron.isStarted() ) {
			cron.start();
		}
	}

	/** Stops the scheduler, waiting for running tasks; does nothing when it is not running. */
	public synchronized void stop() {
		if( cron.isStarted() ) {
			cron.stop();
		}
	}
}
