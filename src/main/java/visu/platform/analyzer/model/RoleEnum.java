package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * Role of a logic column in the cube.
 */
@SerializableClass
public enum RoleEnum {
	/**
	 * Each logic column takes exactly one of these two roles.
	 */
	Dimension, Measure
}
