package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

/**
 * Pairs a master column name with the slave column it joins to.
 */
@SerializableClass
public class LogicColumnRelation implements Serializable{

	private String masterColumn;
	private String slaverColumn;

	/**
	 * @return the masterColumn
	 */
	public String getMasterColumn() {
		return masterColumn;
	}

	/**
	 * @param masterColumn the masterColumn to set
	 */
	public void setMasterColumn(String masterColumn) {
		this.masterColumn = masterColumn;
	}

	/**
	 * @return the slaverColumn
	 */
	public String getSlaverColumn() {
		return slaverColumn;
	}

	/**
	 * @param slaverColumn the slaverColumn to set
	 */
	public void setSlaverColumn(String slaverColumn) {
		this.slaverColumn = slaverColumn;
	}
	
}
