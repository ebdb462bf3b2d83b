/*
 * Range parameter metadata specialized to Integer values.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

@SerializableClass
public class ParaRangeIntegerValueMeta extends  ParaRangeValueMeta<Integer>{
}
