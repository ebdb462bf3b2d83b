package visu.platform.analyzer.engineer.function.util.sort;

import visu.platform.analyzer.engineer.base.Calc;

/**
 * 
 * SORT
 * 排序用参数
 */
public class SortKeySpec {
	
////////////////////////////////////////////////////////////////////////////////////////
////////  Propertites
////////////////////////////////////////////////////////////////////////////////////////
	private final Flag direction;
	/**
	 * Expression evaluated for each item to sort by. None of the fields is checked for null.
	 */
	private final Calc key;
	private final Calc assignCalc;

	
////////////////////////////////////////////////////////////////////////////////////////
////////  Constractors
////////////////////////////////////////////////////////////////////////////////////////
	/** 
	 * <pre>
	 * Description	(计算方向，计算键)
	 * @param key
	 * @param dir
	 * </pre>
	 */
	public SortKeySpec(Calc key, Flag dir) {
		this.key = key;
		this.direction = dir;
		// This form has no alias, so getAssignCalc returns null and callers must allow for that.
		this.assignCalc = null;
	}
	
	/**
	 * <pre>
	 * Description	(计算方向，计算键，别名)
	 * @param key
	 * @param dir
	 * @param assign
	 * </pre>
	 */
	public SortKeySpec(Calc key, Flag dir, Calc assign) {
		// Same as the two-argument form but also keeps an alias calc, which may itself be null.
		this.key = key;
		this.direction = dir;
		this.assignCalc = assign;
	}
	
////////////////////////////////////////////////////////////////////////////////////////
////////  Getters and Setters
////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Getter
	 * @return the key
	 */
	public Calc getKey() {
		return key;
	}

	/**
	 * Getter
	 * @return the direction
	 */
	public Flag getDirection() {
		return direction;
	}
	
	/**
	 * Getter
	 * @return the assignCalc
	 */
	public Calc getAssignCalc() {
		return assignCalc;
	}
}
