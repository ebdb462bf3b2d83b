/*
 * Serializable bundle of default display and query settings for a logic column: date drill path,
 * aggregation, data type, number format and grand-total rule. The fields are public and also have
 * accessors, so they can be read and set either way.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

@SerializableClass
public class DefaultPropertiesConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	//日期向下钻取的路径
	public DrillPath dateDrillPath;
	
	//聚合方式
	public AggreationEnum aggreation;
	
	public DataTypeEnum dataTypeEnum;
	
	
	//数字格式化
	public NumberFormat numberFormat;
	

	//展示、查询总计规则
	public GrandEnum grantRule;

	public DrillPath getDateDrillPath() {
		return dateDrillPath;
	}

	public void setDateDrillPath(DrillPath dateDrillPath) {
		this.dateDrillPath = dateDrillPath;
	}

	public AggreationEnum getAggreation() {
		return aggreation;
	}

	public void setAggreation(AggreationEnum aggreation) {
		this.aggreation = aggreation;
	}


	public NumberFormat getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(NumberFormat numberFormat) {
		this.numberFormat = numberFormat;
	}

	public GrandEnum getGrantRule() {
		return grantRule;
	}

	public void setGrantRule(GrandEnum grantRule) {
		this.grantRule = grantRule;
	}

	public DataTypeEnum getDataTypeEnum() {
		return dataTypeEnum;
	}

	public void setDataTypeEnum(DataTypeEnum dataTypeEnum) {
		this.dataTypeEnum = dataTypeEnum;
	}
	
	
}
