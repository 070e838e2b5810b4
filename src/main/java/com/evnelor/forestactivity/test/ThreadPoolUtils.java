/*
 * Runs submitted tasks on one shared pool of five fixed threads; further tasks queue until a
 * thread is free.
 */
package com.evnelor.forestactivity.test;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池：后台任务统一在此执行
 */
public class ThreadPoolUtils {
	private static final ExecutorService pool = Executors.newFixedThreadPool(5);

	public static void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
