/*
 * States a task can report, from uninitialised to complete.
 */
package visu.platform.analyzer.model.task;

/**
 * 任务状态
 */
public enum TaskStatus {
	NOINIT, NOTSTART, RUNNING, COMPLETE
}
