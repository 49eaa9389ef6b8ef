package com.melrorio.galvivan.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The older screens' shared background threads: one cached pool for loads, and the square API
 * whose publish runs a submit task on that pool.
 */
public class AppManager {

	private static final AppManager instance = new AppManager();

	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final SquareApi squareApi = new SquareApi();

	private AppManager() {
	}

	public static AppManager getInstance() {
		return instance;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public ExecutorService getThreadPool() {
		return executor;
	}

	public SquareApi getSquareApi() {
		return squareApi;
	}

	/**
	 * Publishing to the square: the callback sends the post and handles its result, off the
	 * main thread.
	 */
	public class SquareApi {

		public void publish(Runnable callback) {
			executor.execute(callback);
		}
	}
}
