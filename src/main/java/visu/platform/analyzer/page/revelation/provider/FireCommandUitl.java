/*
 * Refreshes work cells for a page context, on the caller's thread for one cell or through a shared
 * pool for a list. Each refresh is a WorkCellRunnable built from the context's request id, the
 * cell and the context.
 */
package visu.platform.analyzer.page.revelation.provider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import visu.platform.analyzer.page.meta.VSWorkCell;
import visu.platform.analyzer.page.revelation.PageContext;
import visu.platform.analyzer.page.revelation.runnable.WorkCellRunnable;

public class FireCommandUitl {
	/**
	 * Shared by all callers: 5 core and up to 25 threads, idle extras retired after 60 s, up to
	 * 10000 queued tasks; once full, the oldest waiting task is silently dropped to admit the new
	 * one.
	 */
	public static ExecutorService executor = new ThreadPoolExecutor(5, // 核心线程数
			25, // 最大线程数
			60, // 闲置超时时间
			TimeUnit.SECONDS, // 超时单位
			new ArrayBlockingQueue<Runnable>(10000), // 线程池所使用的缓冲队列
			new ThreadFactory() {
				final ThreadGroup group = Thread.currentThread().getThreadGroup();
				final AtomicInteger threadNumber = new AtomicInteger(1);
				final String namePrefix = "visu-analyzer-page-thread";

				@Override
				public Thread newThread(Runnable r) {
					// Names threads with a running counter, e.g. visu-analyzer-page-thread1, then
					// thread2.
					Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
					if (t.isDaemon()) {
						t.setDaemon(false);// 保持非守护
					}
					if (t.getPriority() != Thread.NORM_PRIORITY) {
						t.setPriority(Thread.NORM_PRIORITY);
					}
					return t;
				}
			}, new ThreadPoolExecutor.DiscardOldestPolicy());

	/**
	 * fire change VSWorkCell
	 * 
	 * @param context
	 * @param cell
	 */
	public static void fireChangeWorkCell(final PageContext context, final VSWorkCell cell) {
		final WorkCellRunnable runable = new WorkCellRunnable(context.getReqId(), cell, context);
		// run, not submit: this overload blocks the caller until the cell finishes.
		runable.run();
	}

	/**
	 * fire change VSWorkCell
	 * 
	 * @param context
	 * @param cells
	 */
	public static void fireChangeWorkCell(final PageContext context, final List<VSWorkCell> cells) {
		// The set drops duplicate cells by equals/hashCode and loses the list's order.
		Set<VSWorkCell> workCells = new HashSet<VSWorkCell>(cells);
		for (final VSWorkCell cell : workCells) {
			WorkCellRunnable runable = new WorkCellRunnable(context.getReqId(), cell, context);
			executor.submit(runable);
			try {
				// A 20 ms pause per submission means ten cells keep the caller busy at least 200
				// ms; an interrupt is only printed and the loop continues.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * fire change parameter
	 * 
	 * @param context
	 * @param paramName
	 */
	public static void fireChangeParameter(final PageContext context, final String paramName) {
	}

}
