/*
 * Stand-in for the framework's Task: runs onExecute then onFinish once, after a delay, on a small pool of threads.
 */
package org.jalrezo.core.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class Task {

	static Log log = LogFactory.getLog(Task.class);

	static ScheduledExecutorService pool = Executors.newScheduledThreadPool(4, r -> {
		Thread t = new Thread(r);
		t.setDaemon(true);
		return t;
	});

	public abstract String getName();

	public abstract void onExecute();

	public abstract void onFinish();

	public void schedule(long ms) {
		pool.schedule(() -> {
			try {
				onExecute();
			} catch (Throwable e) {
				log.error(getName(), e);
			}
			try {
				onFinish();
			} catch (Throwable e) {
				log.error(getName(), e);
			}
		}, ms, TimeUnit.MILLISECONDS);
	}
}
