/*
 * One shared, eagerly built pool of three threads; while three tasks are running, further tasks
 * wait in the pool's queue until a thread frees.
 */
package com.braviria.dy.communication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The small pool that runs RestClient's tasks.
 */
public class ThreadPoolUtil {

	private static final ThreadPoolUtil mInstance = new ThreadPoolUtil();

	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	public static ThreadPoolUtil getInstance() {
		return mInstance;
	}

	public void excute(Runnable task) {
		pool.execute(task);
	}
}
