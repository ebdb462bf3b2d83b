/*
 * Holds analyzer-wide switches and limits in static fields and exposes them as JMX attributes.
 * Because the getters and setters read and write the statics, a change made through JMX is visible
 * to all code that reads AnaylzerConfig.* directly. init overrides the external data source switch
 * from the configuration key taskCfg.ExternalDSTask.start.
 */
package visu.platform.analyzer.common.config;

import com.techstar.framework.core.event.BeanPostProcess;
import com.techstar.framework.core.support.ConfigurationHelper;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.stereotype.Component;

import visu.platform.analyzer.model.task.ExternalDSTask;

@Component("anaylzerConfig")
@ManagedResource(objectName = "config:name=anaylzerConfig", description = "系统配置信息")
@BeanPostProcess
public class AnaylzerConfig {

	/**
	 * 本地求值器(默认开启)
	 */
	public static boolean nativeEvaluator = true;
	/**
	 * groupingSet(默认开启)
	 */
	public static boolean groupingSet = true;
	/**
	 * 查询最大数量单元值
	 */
	public static int cellRequestLimit = 100000;
	/**
	 * 启用扩展数据源
	 */
	public static boolean startExternDsTask = true;
	
	/**
	 * Sql查询超时时间
	 */
	public static long SQL_QUERY_MAX_TIME_OUT = 60000;
	/**
	 * 启用Sql本地函数转换器
	 */
	public static boolean sqlTranslator = true;

	/**
	 * If getConfigInfo throws, the exception is swallowed and the default value true is kept.
	 */
	private void init() {
		//分析器扩展数据源任务
		String startStr;
		try {
			startStr = ConfigurationHelper.getConfigInfo("taskCfg.ExternalDSTask.start");
			// Boolean.valueOf gives true only for "true" in any letter case. Any other text, or
			// null, yields false.
			AnaylzerConfig.startExternDsTask = Boolean.valueOf(startStr).booleanValue();
		} catch (Exception e) {

		}
	}

	@ManagedAttribute(description = "是否启用本地求值器")
	public boolean isNativeEvaluator() {
		return nativeEvaluator;
	}

	/**
	 * Instance setters write the static field, so every reader of AnaylzerConfig.nativeEvaluator
	 * sees the new value at once.
	 */
	@ManagedAttribute(description = "是否启用本地求值器")
	public void setNativeEvaluator(boolean nativeEvaluator) {
		AnaylzerConfig.nativeEvaluator = nativeEvaluator;
	}

	@ManagedAttribute(description = "是否启用groupingSet")
	public boolean isGroupingSet() {
		return groupingSet;
	}

	@ManagedAttribute(description = "是否启用groupingSet")
	public void setGroupingSet(boolean groupingSet) {
		AnaylzerConfig.groupingSet = groupingSet;
	}

	@ManagedAttribute(description = "请求最大数量单元值")
	public int getCellRequestLimit() {
		return cellRequestLimit;
	}

	/**
	 * No range check is made, so any int, including zero or a negative value, is stored as given.
	 */
	@ManagedAttribute(description = "请求最大数量单元值")
	public void setCellRequestLimit(int cellRequestLimit) {
		AnaylzerConfig.cellRequestLimit = cellRequestLimit;
	}

	@ManagedAttribute(description = "启用扩展数据源任务")
	public boolean isStartExternDsTask() {
		return startExternDsTask;
	}

	/**
	 * Stores the flag first, then calls start on the shared ExternalDSTask instance, whatever
	 * value was passed in.
	 */
	@ManagedAttribute(description = "启用扩展数据源任务")
	public void setStartExternDsTask(boolean startExternDsTask) {
		AnaylzerConfig.startExternDsTask = startExternDsTask;
		ExternalDSTask instance = ExternalDSTask.getInstance();
		instance.start();
	}

	/**
	 * Unlike the other accessors, this getter is static, so callers can read the flag without a
	 * bean instance.
	 */
	@ManagedAttribute(description = "启用Sql本地函数转换器")
	public static boolean isSqlTranslator() {
		return sqlTranslator;
	}

	@ManagedAttribute(description = "启用Sql本地函数转换器")
	public void setSqlTranslator(boolean sqlTranslator) {
		AnaylzerConfig.sqlTranslator = sqlTranslator;
	}

	@ManagedOperation(description = "todo")
	public void config(String name, String value) {

	}
}
