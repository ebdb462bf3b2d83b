/*
 * Plain holder for the timing of a data source's repeated task: start and end time, number of
 * repeats and the gap between them; it stores the values and does no scheduling itself.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.Date;

/**
 * Simple timer of a data source: from startTime to endTime, repeatCount times every
 * repeatInterval milliseconds.
 */
@SerializableClass
public class SimpleScheduler implements Serializable {
	private static final long serialVersionUID = 1L;
	private Date startTime;
	private Date endTime;
	private int repeatCount;
	/**
	 * Gap between repeats in milliseconds; unset fields stay 0 or null.
	 */
	private long repeatInterval;

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public long getRepeatInterval() {
		return repeatInterval;
	}

	public void setRepeatInterval(long repeatInterval) {
		this.repeatInterval = repeatInterval;
	}
}
