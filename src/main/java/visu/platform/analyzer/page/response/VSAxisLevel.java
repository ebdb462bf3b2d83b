/*
 * Serializable holder for one axis level: a formula id, an integer position and a measure flag,
 * set only through setters that apply no checks.
 */
package visu.platform.analyzer.page.response;

import java.io.Serializable;

/**
 * 轴的层次
 *
 */
public class VSAxisLevel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String formulaId;
	private int position;
	private boolean isMeasure;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getFormulaId() {
		return formulaId;
	}

	public void setFormulaId(String formulaId) {
		this.formulaId = formulaId;
	}

	public boolean isMeasure() {
		return isMeasure;
	}

	public void setMeasure(boolean isMeasure) {
		this.isMeasure = isMeasure;
	}
}
