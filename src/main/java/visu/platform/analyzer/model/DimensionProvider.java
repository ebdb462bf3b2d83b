/*
 * Calculated-field provider that only carries four names for a dimension-table lookup: the
 * dimension table, the source column, the returned column and the mapping column. It implements
 * the empty ExpProvider marker so LogicColumn can hold it as its expProvider, and it has no
 * behaviour beyond its accessors.
 */
package visu.platform.analyzer.model;

import java.io.Serializable;

/**
 * 
 * 功能描述：</br>维表值计算字段
 *
 */
public class DimensionProvider implements ExpProvider, Serializable{

	/**
	 * 维表名称
	 */
	private String dimensionName;
	
	/**
	 * 来源列
	 */
	private String sourceAttribute;
	
	/**
	 * 返回列
	 */
	private String returnAttribute;
	
	/**
	 * mapping列
	 */
	private String providerAttribute;

	public String getDimensionName() {
		return dimensionName;
	}

	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}

	public String getSourceAttribute() {
		return sourceAttribute;
	}

	public void setSourceAttribute(String sourceAttribute) {
		this.sourceAttribute = sourceAttribute;
	}

	public String getReturnAttribute() {
		return returnAttribute;
	}

	public void setReturnAttribute(String returnAttribute) {
		this.returnAttribute = returnAttribute;
	}

	public String getProviderAttribute() {
		return providerAttribute;
	}

	public void setProviderAttribute(String providerAttribute) {
		this.providerAttribute = providerAttribute;
	}
	
	
}
