package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * Parameter domain given as a range of values of type T.
 */
@SerializableClass
public class ParaRangeValueMeta<T> implements ParaValueMeta {
	private static final long serialVersionUID = 1L;
	/**
	 * Lower and upper bound of the domain, both of type T.
	 */
	T min;
	T max;
}
