/*
 * Schedules tasks on a Quartz scheduler held in the one shared field. addTask and modifyTask both
 * go through schedule, which builds a job from the task's timer class and parameters and swaps it
 * in under the task's id and group. Only when that succeeds are the task's listeners told, with
 * taskAdded or taskChanged. Remove, pause and resume find the job by the same id and group and
 * only log failures, while listing a group throws IllegalStateException.
 */
package visu.platform.scheduler.service.impl;

import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.DisposableBean;

import visu.platform.scheduler.ITask;
import visu.platform.scheduler.ITaskManager;
import visu.platform.scheduler.TaskListener;

/**
 * Runs tasks on a Quartz scheduler of its own (in memory), created and started with the manager and
 * shut down with the Spring context. Each task is one job and one cron trigger, both named by the task
 * id and group.
 */
public class TaskManagerImpl implements ITaskManager, DisposableBean {

	private static final Logger logger = Logger.getLogger(TaskManagerImpl.class);

	protected Scheduler scheduler;

	public TaskManagerImpl() {
		Properties props = new Properties();
		props.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, getClass().getSimpleName());
		props.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		// Five worker threads let at most five jobs run at once. RAMJobStore keeps jobs only in
		// memory, so nothing scheduled outlives the process.
		props.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		props.setProperty("org.quartz.threadPool.threadCount", "5");
		props.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
		try {
			scheduler = new StdSchedulerFactory(props).getScheduler();
			scheduler.start();
		} catch (SchedulerException e) {
			// Failing to create or start the scheduler is rethrown unchecked, so no manager exists
			// without a running scheduler.
			throw new IllegalStateException("Cannot start the task scheduler", e);
		}
	}

	public void addTask(ITask task) {
		if (schedule(task, task.getCronExpression())) {
			notifyAddTaskListeners(task);
		}
	}

	public void removeTask(ITask task) {
		try {
			// Quartz's deleteJob also removes the job's triggers. A task that was never scheduled
			// is no error.
			scheduler.deleteJob(task.getTaskId(), task.getTaskGroupName());
		} catch (SchedulerException e) {
			logger.error("Cannot remove task " + task.getTaskId(), e);
		}
	}

	/** Puts the task on the new cron expression. */
	public void modifyTask(ITask task, String cronExpression) {
		if (schedule(task, cronExpression)) {
			notifyChangeTaskListeners(task);
		}
	}

	/** Holds the task's trigger until resumeTimeTask. */
	public void pauseTimeTask(ITask task) {
		try {
			scheduler.pauseJob(task.getTaskId(), task.getTaskGroupName());
		} catch (SchedulerException e) {
			logger.error("Cannot pause task " + task.getTaskId(), e);
		}
	}

	public void resumeTimeTask(ITask task) {
		try {
			scheduler.resumeJob(task.getTaskId(), task.getTaskGroupName());
		} catch (SchedulerException e) {
			logger.error("Cannot resume task " + task.getTaskId(), e);
		}
	}

	public List<String> getTaskIdsByTaskGroupName(String groupName) {
		try {
			// Arrays.asList gives a fixed-size view of the returned array, so callers cannot add
			// to or remove from it.
			return Arrays.asList(scheduler.getJobNames(groupName));
		} catch (SchedulerException e) {
			throw new IllegalStateException("Cannot list the tasks of group " + groupName, e);
		}
	}

	protected void notifyAddTaskListeners(ITask task) {
		// Listeners run in list order on the caller's thread. An exception from one skips the rest
		// and leaves the call, though the job is already scheduled.
		for (TaskListener listener : task.getTaskListeners()) {
			listener.taskAdded(task);
		}
	}

	protected void notifyChangeTaskListeners(ITask task) {
		for (TaskListener listener : task.getTaskListeners()) {
			listener.taskChanged(task);
		}
	}

	public void destroy() throws SchedulerException {
		scheduler.shutdown();
	}

	/** (Re)places the task's job with a cron trigger on the expression; false (logged) when it cannot. */
	private boolean schedule(ITask task, String cronExpression) {
		String id = task.getTaskId();
		String group = task.getTaskGroupName();
		JobDetail detail = new JobDetail(id, group, task.getTimerTask());
		// The parameters are copied into the job data map that each firing of the timer task sees.
		// A null map is skipped.
		if (task.getTaskParameters() != null) {
			detail.getJobDataMap().putAll(task.getTaskParameters());
		}
		try {
			// The trigger is built before anything is deleted. A bad expression therefore throws
			// ParseException while the old job and trigger stay in place.
			CronTrigger trigger = new CronTrigger(id, group, cronExpression);
			// Deleting first lets scheduleJob accept a job whose id and group are already taken.
			// If scheduleJob then fails, the old job is already gone and false is returned.
			scheduler.deleteJob(id, group);
			scheduler.scheduleJob(detail, trigger);
			return true;
		} catch (ParseException e) {
			logger.error("Bad cron expression for task " + id + ": " + cronExpression, e);
		} catch (SchedulerException e) {
			logger.error("Cannot schedule task " + id, e);
		}
		return false;
	}
}
