package sdk.contentdirect.common.threading;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolScheduler {

	public final static int TIMEOUT = 30;

	private static int processorCount = Runtime.getRuntime()
			.availableProcessors();
	private ThreadPoolExecutor executor; 
	private static ThreadPoolScheduler instance= null;

	public static synchronized ThreadPoolScheduler getInstance() {

		if (instance == null) {
			instance = new ThreadPoolScheduler();
		}
		return instance;
	}

	private ThreadPoolScheduler() {
		// Fixed pool of one thread per core. On 4 cores, 4 tasks run and any further tasks wait
		// in the queue for a free thread.
		executor = new ThreadPoolExecutor(processorCount, processorCount,
				TIMEOUT, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
