package visu.platform.scheduler;

import java.util.List;
import java.util.Map;

/** A job for ITaskManager: its timer task class runs under the task's id and group on a cron expression. */
public interface ITask {

	String getTaskId();

	String getTaskGroupName();

	String getCronExpression();

	/** The Quartz job class, an ITimerTask. */
	Class getTimerTask();

	/** Copied into the job's data map. */
	Map getTaskParameters();

	/**
	 * Listeners are told only after the task was scheduled successfully.
	 */
	List<TaskListener> getTaskListeners();
}
