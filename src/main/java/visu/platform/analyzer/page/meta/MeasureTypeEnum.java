/*
 * Kinds of measure expression; only Value gets a formatted member name in Measure.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 度量表达式类型
 * 
 * 
 *
 */
@SerializableClass
public enum MeasureTypeEnum {
	Value, Expression, Attribute, TotalColumn
}
