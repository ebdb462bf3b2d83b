/*
 * Empty serializable type for calculation rules, with no fields or behaviour of its own.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

/**
 * 计算规则
 * 
 * 
 *
 */
@SerializableClass
public class CalculatedRule implements Serializable {
	private static final long serialVersionUID = 1L;
}
