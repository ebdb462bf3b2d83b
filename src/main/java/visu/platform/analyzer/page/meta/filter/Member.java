package visu.platform.analyzer.page.meta.filter;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

/**
 * A member chosen in a dimension filter, by its MDX formula.
 */
@SerializableClass
public class Member implements Serializable {

	private static final long serialVersionUID = 1L;

	private String formula;

	/**
	 * Leaves formula null until setFormula is called.
	 */
	public Member() {
	}

	public Member(String formula) {
		this.formula = formula;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}
}

