/* Stand-in for the framework's PageQuery: what ICRUDService is asked for, either as a RootCondition
 * or as its XML form. */
package com.techstar.framework.components.crud.bean;

import com.techstar.framework.components.crud.query.RootCondition;

public class PageQuery {

	private String conditionXml;

	private RootCondition conditions;

	public String getConditionXml() {
		return conditionXml;
	}

	public void setConditionXml(String conditionXml) {
		this.conditionXml = conditionXml;
	}

	public RootCondition getConditions() {
		return conditions;
	}

	public void setConditions(RootCondition conditions) {
		this.conditions = conditions;
	}
}
