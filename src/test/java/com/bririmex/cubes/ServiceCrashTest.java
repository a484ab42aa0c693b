/*
 * Checks that an exception thrown on the game's GL thread is logged as a bug report and then
 * handed to the handler that was the default before launch. The queue-filling handler is installed
 * before each test and the original default is restored afterwards, so the crash has a previous
 * handler to reach.
 */
package com.bririmex.cubes;

import static org.junit.Assert.*;

import com.bririmex.engine.GameHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServiceCrashTest {
	final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
	final LinkedBlockingQueue<Throwable> previous = new LinkedBlockingQueue<Throwable>();

	@Before
	public void installPrevious() {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				previous.add(e);
			}
		});
	}

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(original);
	}

	@Test
	public void crashOnTheGameThreadIsReportedThenThePreviousHandlerRuns() throws Exception {
		GameHost host = GameHost.launch(App.class);
		final RuntimeException crash = new RuntimeException("crash in a frame");
		host.core.m_view.queueEvent(new Runnable() {
			public void run() {
				throw crash;
			}
		});
		// Waits up to 30 seconds because the exception arrives from the GL thread.
		assertSame(crash, previous.poll(30, TimeUnit.SECONDS));
		// The report send fails here and is logged under AS Bug, and the stack trace is logged
		// under ERROR STACK.
		assertEquals("error while sending report ", ShadowLog.getLogsForTag("AS Bug").get(0).msg);
		assertTrue(ShadowLog.getLogsForTag("ERROR STACK").get(0).msg.contains("crash in a frame"));
	}
}
