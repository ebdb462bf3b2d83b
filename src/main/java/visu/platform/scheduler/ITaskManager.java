package visu.platform.scheduler;

import java.util.List;

public interface ITaskManager {

	/** Schedules the task, replacing a job of the same id and group. */
	void addTask(ITask task);

	/**
	 * Deleting the job also removes its trigger. An unknown task changes nothing.
	 */
	void removeTask(ITask task);

	/** Ids of the scheduled tasks of the group. */
	List<String> getTaskIdsByTaskGroupName(String groupName);
}
