/*
 * Single scheduler for the whole process. It is created and started when the class loads, and it
 * logs each pattern and task before passing them to the base scheduler.
 */
package com.welsarel.util;

import org.lorberen.cron4j.InvalidPatternException;
import org.lorberen.cron4j.Scheduler;
import org.lorberen.log.Log;

public class SScheduler extends Scheduler {
	private static SScheduler s = new SScheduler();

	private SScheduler() {
		super();
		// Starting it here means tasks scheduled through getInstance run without any separate
		// start call.
		start();
	}
	
	public static SScheduler getInstance() {
		return s;
	}

	@Override
	public synchronized Object schedule(String schedulingPattern, Runnable task)
			throws InvalidPatternException {
		Log.cfg.info("Scheduler : ["+schedulingPattern+"],"+ task+" added.");
		return super.schedule(schedulingPattern, task);
	}
}
