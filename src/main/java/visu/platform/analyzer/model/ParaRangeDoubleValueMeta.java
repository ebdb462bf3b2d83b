/*
 * Range parameter metadata specialized to Double values.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

@SerializableClass
public class ParaRangeDoubleValueMeta extends  ParaRangeValueMeta<Double> {

}
