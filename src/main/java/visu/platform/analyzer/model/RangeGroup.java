/*
 * Settings for grouping a column's values into ranges: group names, range values, a data type, a
 * step and the RangeGroupItem conditions. Each list starts empty instead of null, and each setter
 * replaces a list by reference.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SerializableClass
public class RangeGroup implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<String> groupNames = new ArrayList<String>();
	private List<Object> groupRanges = new ArrayList<Object>();
	private DataTypeEnum dataTypeEnum;
	/**
	 * Typed as Object, so its type is not tied to dataTypeEnum.
	 */
	private Object step;
	
	public List<String> getGroupNames() {
		return groupNames;
	}
	public void setGroupNames(List<String> groupNames) {
		this.groupNames = groupNames;
	}
	public List<Object> getGroupRanges() {
		return groupRanges;
	}
	public void setGroupRanges(List<Object> groupRanges) {
		this.groupRanges = groupRanges;
	}
	public DataTypeEnum getDataTypeEnum() {
		return dataTypeEnum;
	}
	public void setDataTypeEnum(DataTypeEnum dataTypeEnum) {
		this.dataTypeEnum = dataTypeEnum;
	}
	public Object getStep() {
		return step;
	}
	public void setStep(Object step) {
		this.step = step;
	}
	
	/**
	 * One condition set per group; each item builds its own expression text.
	 */
	private List<RangeGroupItem> groupItems = new ArrayList<RangeGroupItem>();
	public List<RangeGroupItem> getGroupItems() {
		return groupItems;
	}
	public void setGroupItems(List<RangeGroupItem> groupItems) {
		this.groupItems = groupItems;
	}
	
}
