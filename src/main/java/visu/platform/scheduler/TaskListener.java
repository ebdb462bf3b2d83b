package visu.platform.scheduler;

/** Told by the task manager when its task is scheduled or rescheduled. */
public interface TaskListener {

	/**
	 * Called only when scheduling worked. A failed schedule notifies no one.
	 */
	void taskAdded(ITask task);

	void taskChanged(ITask task);
}
