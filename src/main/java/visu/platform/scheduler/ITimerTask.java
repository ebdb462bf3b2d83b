package visu.platform.scheduler;

import org.quartz.Job;

/** The body of a task, run by Quartz on each firing. */
public interface ITimerTask extends Job {

	TaskType getTaskType();

	/** How a task is triggered: by a cron expression or by a simple start/end/repeat timer. */
	enum TaskType {
		/**
		 * BaseTask.getTaskType gives SIMPLE when the expression holds a comma.
		 */
		CRON, SIMPLE
	}
}
