/*
 * Describes a top/bottom ranking taken either from a field or from an expression. selectionEnum
 * picks which of the two nested settings is live, and getFormula and getTopBottomEnum read only
 * that one.
 */
package visu.platform.analyzer.page.meta.filter;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

@SerializableClass
public class TopBottom implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Decides which of byField and byFormula the getters consult; the one not selected is never
	 * read.
	 */
	private TopBottomSelectionEnum selectionEnum;
	/**
	 *按字段 
	 */
	private TopBottomByField byField;
	/**
	 *按表达式 
	 */
	private TopBottomByFormula byFormula;
	public TopBottomByField getByField() {
		return byField;
	}
	public void setByField(TopBottomByField byField) {
		this.byField = byField;
	}
	public TopBottomByFormula getByFormula() {
		return byFormula;
	}
	public void setByFormula(TopBottomByFormula byFormula) {
		this.byFormula = byFormula;
	}
	public TopBottomSelectionEnum getSelectionEnum() {
		return selectionEnum;
	}
	public void setSelectionEnum(TopBottomSelectionEnum selectionEnum) {
		this.selectionEnum = selectionEnum;
	}
	public String getFormula() {
		// None gives an empty formula; Field and Expression delegate to the matching settings
		// object, which must then be set.
		switch (this.selectionEnum) {
		case None:
			return "";
		case Field:
			return byField.getFormula();
		case Expression:
			return byFormula.getFormula();			
		default:
			return "";
		}
		
	}
	
	public TopBottomEnum getTopBottomEnum() {
		// None falls back to TOP, so a ranking with no source still reports a direction.
		switch (this.selectionEnum) {
		case None:
			return TopBottomEnum.TOP;
		case Field:
			return byField.getType();
		case Expression:
			return byFormula.getType();			
		default:
			return TopBottomEnum.TOP;
		}
	}

	
}
