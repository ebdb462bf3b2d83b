package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 
 * 功能描述：</br>逻辑列类型
 *
 */
@SerializableClass
public enum LogicColumnType {
	/**
	 * Stored by constant name, so renaming a constant changes serialised values.
	 */
	ordianl, //table的普通字段
	dimension,//已定义的维度字段
	phycialExp,//物理表达式
	calculated,//业务计算
	aggreation;//混合计算类型
}
