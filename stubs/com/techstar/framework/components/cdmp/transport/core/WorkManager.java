/* Stand-in for the framework's endpoint receive manager: runs an endpoint's works one after another,
 * in arrival order, on a daemon thread. */
package com.techstar.framework.components.cdmp.transport.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorkManager {

	private final ExecutorService executor;

	public WorkManager(String name) {
		executor = Executors.newSingleThreadExecutor(work -> {
			Thread thread = new Thread(work, name);
			thread.setDaemon(true);
			return thread;
		});
	}

	public void schedulerWork(IWork work) {
		executor.execute(work);
	}

	public void shutdown() {
		executor.shutdown();
	}
}
