/*
 * Holds one data source's scheduled refresh, keyed by the data-source id, in group "dataSource",
 * with TimingTimerTask as the job class. The automatic flag, simple-timer flag and expression are
 * copied from DataSchedulerConfig at construction. The manager uses isAutomatic to decide whether
 * to schedule at all, and isSimplyTimer or a comma in the expression to choose getSimpleTriger
 * over a cron trigger. getTaskParameters supplies the dataSourceId job entry read by the job and
 * by the status lookup.
 */
package visu.platform.analyzer.model.task;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quartz.SimpleTrigger;

import visu.platform.analyzer.model.DataSchedulerConfig;
import visu.platform.analyzer.model.SimpleScheduler;
import visu.platform.scheduler.TaskListener;
import visu.platform.scheduler.service.impl.BaseTask;
import visu.platform.support.DateConvertUtils;

public class TimingTask extends BaseTask {

	private boolean automatic;
	private boolean isSimplyTimer;
	private SimpleScheduler simpleScheduler;

	public TimingTask(String dataSourceId,
			DataSchedulerConfig dataSchedulerConfig) {
		this.taskId = dataSourceId;
		this.automatic = dataSchedulerConfig.isAutomatic();
		this.isSimplyTimer = dataSchedulerConfig.isSimplyTimer();
		// This one field holds either a cron expression or the comma-separated simple-timer form.
		this.cronExpression = dataSchedulerConfig.getFrequenceExpression();
		this.simpleScheduler = dataSchedulerConfig.getSimpleScheduler();
	}

	@Override
	public void setTaskId(String taskId) {
		super.setTaskId(taskId);
	}

	@Override
	public String getTaskId() {
		return super.getTaskId();
	}

	@Override
	public void setCronExpression(String cronExpression) {
		super.setCronExpression(cronExpression);
	}

	@Override
	public String getCronExpression() {
		return super.getCronExpression();
	}

	@Override
	public String getTaskGroupName() {
		return "dataSource";
	}

	@Override
	public String getTaskType() {
		return super.getTaskType();
	}

	@Override
	public Class getTimerTask() {
		return TimingTimerTask.class;
	}

	@Override
	public Map getTaskParameters() {
		// A fresh map is built on each call, so changes made by a caller are not kept.
		Map map = new HashMap();
		map.put("dataSourceId", taskId);
		return map;
	}

	public String getSchedulerNameOfTask() {
		return "dataSource";
	}

	@Override
	public List<TaskListener> getTaskListeners() {
		return super.getTaskListeners();
	}

	public boolean isAutomatic() {
		return automatic;
	}

	public boolean isSimplyTimer() {
		return isSimplyTimer;
	}

	public SimpleScheduler getSimpleScheduler() {
		return simpleScheduler;
	}

	/**
	 * 功能把字符串转为SimpleTrigger定义的时间表达式
	 */
	public SimpleTrigger getSimpleTriger(String name, String group) {
        SimpleTrigger simpleTrigger = new SimpleTrigger(name,group);  
        // Defaults: start now, no end, a single firing with no repeats and no interval.
        Date startTime  = new Date();  
        Date endTime  = null;  
        int repeatCount = 0;
        long repeatInterval  = 0;
        
        String simpleTimerExp = this.cronExpression;
        // Forms: "start[,end[,count[,interval]]]", where start is a date or "0+M", M minutes from
        // now.
        String[] args = simpleTimerExp.split(",");
        // 第一种只有开始时间 0+60,100
        if(args[0].split("\\+").length>1){
        	// For "0+90" the start is 90*60*1000 = 5,400,000 ms from now; the cast applies before
        	// multiplying, so "0+1.5" gives 60,000 ms.
        	double delayMinutes = Double.parseDouble(args[0].split("\\+")[1]);
        	 startTime  = new Date(System.currentTimeMillis() + (long)delayMinutes*60*1000);  
        }else{
        	// Without a "+", the first field is read as an absolute date.
        	startTime  = DateConvertUtils.string2Date(args[0],false);  
        }
        // 第二种有开始时间和结束时间，但只执行一次
        if(args.length == 2){ 
        	// The start, a date or a "+" delay, was read above for every form.
        	endTime  = DateConvertUtils.string2Date(args[1],false); 
        }
        // 第三种有开始时间、结束时间，重复次数
        if(args.length == 3){ 
        	endTime  = DateConvertUtils.string2Date(args[1],false); 
        	// The Quartz repeat count excludes the first firing, so 3 allows up to four firings,
        	// cut short by the end time.
        	repeatCount = Integer.valueOf(args[2]);
        }
        // 第四种有开始时间、结束时间，重复次数，间隔时间
        if(args.length == 4){  
        	endTime  = DateConvertUtils.string2Date(args[1],false); 
        	repeatCount = Integer.valueOf(args[2]);
        	// Interval is in milliseconds, so a fourth field of 600000 repeats every ten minutes;
        	// five or more fields match no branch, leaving only the start.
        	repeatInterval  = Long.valueOf(args[3]);
        }
        
        simpleTrigger.setStartTime(startTime); 
        // Stays null in the one-field form, meaning no end time.
        simpleTrigger.setEndTime(endTime);
        simpleTrigger.setRepeatCount(repeatCount);//设置重复执行次数
        simpleTrigger.setRepeatInterval(repeatInterval);
        return simpleTrigger;
    }
}
