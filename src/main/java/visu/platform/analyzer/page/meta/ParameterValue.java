/*
 * Holds the current value of one screen parameter with its name and declared data type. There are
 * no setters, so all three are fixed once the constructor runs.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

import visu.platform.analyzer.model.DataTypeEnum;

/**
 * The current value of one screen parameter.
 */
@SerializableClass
public class ParameterValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private Object value;

	private DataTypeEnum type;

	/**
	 * Stores the value as given; its Java type is not checked against the declared type.
	 */
	public ParameterValue(String name, Object value, DataTypeEnum type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public DataTypeEnum getType() {
		return type;
	}
}

