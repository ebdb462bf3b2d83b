/*
 * A serializable named group of a custom dimension holding the group values in list order.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named group of a custom dimension and the dimensions it holds.
 */
@SerializableClass
public class CustomDemensionGroup implements Serializable {
	private static final long serialVersionUID = 1L;
	private String groupName;
	/**
	 * Starts empty so getValues can be added to directly; setValues stores the given list itself,
	 * so a null argument makes getValues return null.
	 */
	private List<CustomDemensionGroupValue> values = new ArrayList<CustomDemensionGroupValue>();

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<CustomDemensionGroupValue> getValues() {
		return values;
	}

	public void setValues(List<CustomDemensionGroupValue> values) {
		this.values = values;
	}
}
