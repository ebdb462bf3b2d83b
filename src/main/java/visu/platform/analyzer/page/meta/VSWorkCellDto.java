/*
 * Carries a work cell's caption and id together with its screen's id and name and one data source
 * id, as a serializable value object with plain getters and setters; nothing here computes or
 * validates values.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

@SerializableClass
public class VSWorkCellDto implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String caption;
	
	private String cellID;
	
	private String screenId;
	
	private String screenName;
	
	/**
	 * Holds one data source id, with no list of other sources like the one the full work cell
	 * keeps.
	 */
	private String dataSourceId;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCellID() {
		return cellID;
	}

	public void setCellID(String cellID) {
		this.cellID = cellID;
	}

	public String getScreenId() {
		return screenId;
	}

	public void setScreenId(String screenId) {
		this.screenId = screenId;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getDataSourceId() {
		return dataSourceId;
	}

	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}
	
	
}
