/*
 * Checks that Scheduler's start and stop can be repeated, that clear removes every scheduled task
 * while leaving the cron running, and that an out-of-range pattern throws.
 */
package org.lorberen.cron4j;

import static org.junit.Assert.*;

import org.junit.Test;

public class SchedulerTest {

	@Test
	public void clearDeschedulesAllAndStartStopRepeat() {
		Scheduler s = new Scheduler();
		Runnable task = () -> { };
		s.start();
		// A second start is expected to be harmless.
		s.start();
		assertTrue(s.cron.isStarted());
		// schedule returns the task's id, which cron.getTask looks up.
		String a = (String)s.schedule("0 3 * * *", task);
		String b = (String)s.schedule("*/5 * * * *", task);
		assertNotNull(s.cron.getTask(a));
		s.clear();
		assertNull(s.cron.getTask(a));
		assertNull(s.cron.getTask(b));
		assertTrue(s.cron.isStarted());
		s.stop();
		s.stop();
		assertFalse(s.cron.isStarted());
	}

	@Test(expected = InvalidPatternException.class)
	public void invalidPatternThrows() {
		// Minute 61 is outside 0-59.
		new Scheduler().schedule("61 * * * *", () -> { });
	}
}
