/*
 * Schedules data-source refresh tasks in the inherited Quartz scheduler and reports whether each
 * one is running. A TimingTask goes to the parent's cron scheduling unless its expression contains
 * a comma or it is flagged as a simple timer; then a SimpleTrigger built by the task is used
 * instead. Tasks that are not automatic are ignored, and other ITask types are passed straight to
 * the parent. Status checks look first at an in-memory map of manually started ids, then at
 * Quartz's currently executing jobs, matched through the "dataSourceId" job-data entry.
 */
package visu.platform.analyzer.model.task;

import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mx4j.timer.TimeTask;

import org.apache.commons.collections.MapUtils;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.springframework.stereotype.Component;

import visu.platform.scheduler.ITask;
import visu.platform.scheduler.service.impl.TaskManagerImpl;

@Component("dataSourceTaskManager")
public class DataSourceTaskManager extends TaskManagerImpl {
	
	/**
	 * Ids of manually started runs, each mapped to RUNNING until remvoeManualStatus drops it;
	 * getTaskStatus checks these before Quartz, and as a ConcurrentHashMap it rejects null ids.
	 */
	private Map<String, TaskStatus> manualStatusMap = new ConcurrentHashMap<String, TaskStatus>();
	
	@Override
	public void addTask(ITask task) {
		if (task instanceof TimingTask) {
			TimingTask timingTask = (TimingTask) task;
			// Nothing is scheduled and no listener is notified for a task that is not automatic.
			if (!timingTask.isAutomatic()) {
				return;
			}
			// A comma or the simple-timer flag marks the "start,end,count,interval" form parsed by
			// getSimpleTriger; anything else is treated as a cron expression.
			if (!timingTask.getCronExpression().contains(",") && !timingTask.isSimplyTimer()) {
				super.addTask(task);
			} else {
				// 构建调度器
				JobDetail detail = new JobDetail(task.getTaskId(),
						task.getTaskGroupName(), task.getTimerTask());
				// For a TimingTask this copies the dataSourceId entry that TimingTimerTask and
				// getTaskStatus read back from the job data.
				if (MapUtils.isNotEmpty(task.getTaskParameters())) {
					Iterator iter = task.getTaskParameters().entrySet()
							.iterator();
					while (iter.hasNext()) {
						Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) iter
								.next();
						detail.getJobDataMap().put(entry.getKey(),
								entry.getValue());
					}
				}
				Trigger trigger = timingTask.getSimpleTriger(timingTask.getTaskId(),
						task.getTaskGroupName());
				try {
					scheduler.scheduleJob(detail, trigger);
					// Listeners are notified only when scheduleJob succeeded.
					notifyAddTaskListeners(task);
				} catch (SchedulerException e) {
					// A scheduling failure is only printed, so the caller gets no exception and
					// listeners are not told.
					e.printStackTrace();
				}
			}
		} else {
			super.addTask(task);
		}
	}

	@Override
	public void removeTask(ITask task) {
		super.removeTask(task);
	}

	@Override
	public void modifyTask(ITask task, String newCronExpression) {
		// The check is against TimingTask, matching the cast on the next line.
		if (task instanceof TimingTask) {
			TimingTask timingTask = (TimingTask) task;
			if (!timingTask.isAutomatic()) {
				return;
			}
			Trigger trigger = null;
			try {
				// A failed lookup is printed and then handled as if no trigger existed.
				trigger = scheduler.getTrigger(task.getTaskId(), task
						.getTaskGroupName());
			} catch (SchedulerException e) {
				e.printStackTrace();
			}
			if (trigger == null) {
				// With no existing trigger the task is scheduled fresh by addTask, which does not
				// receive newCronExpression.
				addTask(task);
			} else {
				try {
					// The old trigger and job are removed first, because Quartz refuses to store a
					// job whose name and group already exist.
					scheduler.pauseTrigger(task.getTaskId(), task
							.getTaskGroupName());
					scheduler.unscheduleJob(task.getTaskId(), task
							.getTaskGroupName());
					scheduler.deleteJob(task.getTaskId(), task
							.getTaskGroupName());

					JobDetail detail = new JobDetail(task.getTaskId(), task
							.getTaskGroupName(), task.getTimerTask());
					if (MapUtils.isNotEmpty(task.getTaskParameters())) {
						Iterator iter = task.getTaskParameters().entrySet()
								.iterator();
						while (iter.hasNext()) {
							Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) iter
									.next();
							detail.getJobDataMap().put(entry.getKey(),
									entry.getValue());
						}
					}
					Trigger newTrigger;
					// The branch is chosen from the task's stored expression; newCronExpression is
					// used only on the cron path.
					if (!timingTask.getCronExpression().contains(",") && !timingTask.isSimplyTimer()) {
						newTrigger = new CronTrigger(task.getTaskId(), task
								.getTaskGroupName(), newCronExpression);
					} else {
						// 构建调度器
						newTrigger = timingTask.getSimpleTriger(timingTask.getTaskId(),
								task.getTaskGroupName());
					}
					scheduler.scheduleJob(detail, newTrigger);
				} catch (SchedulerException e) {
					// Unlike addTask, failures here are rethrown with their cause; the
					// ParseException comes from building the CronTrigger from newCronExpression.
					throw new RuntimeException("修改任务调度出现异常！", e);
				}catch (ParseException e) {
	                throw new RuntimeException("修改任务调度出现异常！", e);
	            }
				// Reached only after rescheduling succeeds, because both catch blocks throw.
				notifyChangeTaskListeners(task);
			}
		} else {
			super.modifyTask(task, newCronExpression);
		}
	}
	
	/**
	 * Returns a manual RUNNING entry first, then RUNNING if a running Quartz job carries this
	 * task's id, otherwise NOTSTART.
	 */
	public TaskStatus getTaskStatus(ITask task) {
		
		//查询是否在手动操作的队列中 
		TaskStatus manualStatus = getManualStatus(task.getTaskId());
		if(manualStatus != null) {
			return manualStatus;
		}
		
		try {
			List<JobExecutionContext> contexts = scheduler.getCurrentlyExecutingJobs();
			
			for(JobExecutionContext context:contexts) {
				String taskId = (String)context.getJobDetail().getJobDataMap().get("dataSourceId");
				if(taskId.equals(task.getTaskId()))
					return TaskStatus.RUNNING;
			}
			
		} catch (SchedulerException e) {
			// The SchedulerException is not attached as the cause.
			throw new RuntimeException("获取任务状态出现异常！");
		}
		
		return TaskStatus.NOTSTART;
	}
	
	public TaskStatus getManualStatus(String id) {
		return manualStatusMap.get(id);
	}
	
	public void addManualStatus(String id) {
		manualStatusMap.put(id, TaskStatus.RUNNING);
	}
	
	/**
	 * Removing an id that is not present does nothing.
	 */
	public void remvoeManualStatus(String id) {
		manualStatusMap.remove(id);
	}
}
