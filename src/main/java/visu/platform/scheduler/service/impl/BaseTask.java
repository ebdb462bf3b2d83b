package visu.platform.scheduler.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quartz.Scheduler;

import visu.platform.scheduler.ITask;
import visu.platform.scheduler.ITimerTask;
import visu.platform.scheduler.TaskListener;

/**
 * Base of tasks: an id and a cron expression. Subclasses name the timer task and, unless Quartz's default
 * group fits, the group.
 */
public abstract class BaseTask implements ITask {

	protected String taskId;

	protected String cronExpression;

	/**
	 * Listeners belong to the task, not the manager. The manager reads them on each add or change.
	 */
	private final List<TaskListener> taskListeners = new ArrayList<TaskListener>();

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public String getTaskGroupName() {
		return Scheduler.DEFAULT_GROUP;
	}

	/** The name of the task's ITimerTask.TaskType: SIMPLE for the comma-separated timer form, else CRON. */
	public String getTaskType() {
		// A null expression reads CRON.
		return (cronExpression != null && cronExpression.contains(",") ? ITimerTask.TaskType.SIMPLE
				: ITimerTask.TaskType.CRON).name();
	}

	public abstract Class getTimerTask();

	public Map getTaskParameters() {
		// A fresh map on each call, so nothing put into one job's data map reaches another.
		return new HashMap();
	}

	public List<TaskListener> getTaskListeners() {
		return taskListeners;
	}
}
