/*
 * A thread pool of fixed size whose run method is just execute under another name.
 */
package com.calvevo.etcast.util2;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed pool of worker threads. execute and run both queue the task and return at once.
 */
public final class ThreadPool extends ThreadPoolExecutor {

	public ThreadPool(int nThreads) {
		// Core and maximum size are equal, so the pool never grows. The unbounded queue holds
		// extra tasks until a worker is free instead of rejecting them.
		super(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>());
	}

	public void run(Runnable task) {
		execute(task);
	}
}
