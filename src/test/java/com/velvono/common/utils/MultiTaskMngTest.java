package com.velvono.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class MultiTaskMngTest {
	@Test
	public void identityTaskSkippedWhileOneWithItsIdRunsThenRunsAgain() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		final CountDownLatch done = new CountDownLatch(2);
		final AtomicInteger runs = new AtomicInteger();
		class Task extends MultiTaskMng.IdentityTask {
			Task() {
				super("same");
			}

			@Override
			public void run() {
				runs.incrementAndGet();
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				done.countDown();
			}
		}
		MultiTaskMng.execute(new Task());
		MultiTaskMng.execute(new Task());
		Thread.sleep(300);
		release.countDown();
		Thread.sleep(300);
		MultiTaskMng.execute(new Task());
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(2, runs.get());
	}
}
