/*
 * One comparison inside a range group: its operator symbol, its value, and the relation symbol
 * joining it to the previous comparison.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

@SerializableClass
public class RangeGroupItemMeta implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String symbole;
	private Object value;
	//and or 关系符号
	private String relationSymbole;
	public String getSymbole() {
		return symbole;
	}
	public void setSymbole(String symbole) {
		this.symbole = symbole;
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	/**
	 * RangeGroupItem.getExpress ignores this for the first comparison in a list.
	 */
	public String getRelationSymbole() {
		return relationSymbole;
	}
	public void setRelationSymbole(String relationSymbole) {
		this.relationSymbole = relationSymbole;
	}
	
}
