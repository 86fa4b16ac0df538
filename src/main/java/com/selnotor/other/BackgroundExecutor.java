/*
 * Runs each submitted task in submission order on a single shared background thread.
 */
package com.selnotor.other;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	
	public static void execute(Runnable runnable){
		executor.execute(runnable);
	}
}
