/*
 * Runs background work on a fixed pool of three threads; further tasks wait in the pool's queue.
 * An IdentityTask's id is held in sRunning from submission until the task ends.
 */
package com.velvono.common.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiTaskMng {
	private static final Set<String> sRunning = Collections.synchronizedSet(new HashSet<String>());
	private static final ExecutorService sPool = Executors.newFixedThreadPool(3);

	/** A task that is not started again while one with the same id is still running. */
	public static abstract class IdentityTask implements Runnable {
		final String mId;

		public IdentityTask(String id) {
			mId = id;
		}
	}

	public static void execute(final Runnable task) {
		final String id = task instanceof IdentityTask ? ((IdentityTask) task).mId : null;
		// A second task whose id is already held is dropped, not queued for later, so its work is
		// not done.
		if (id != null && !sRunning.add(id)) {
			return;
		}
		sPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					// The id is released in finally, so a task that throws does not block its id
					// forever.
					if (id != null) {
						sRunning.remove(id);
					}
				}
			}
		});
	}
}
