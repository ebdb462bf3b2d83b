/*
 * Base class for columns that holds one converted flag. The flag starts false and is switched on
 * from outside through setConverted.
 */
package visu.platform.analyzer.page.meta;

/**
 * 列的公共基类，记录列是否被转换
 * 
 * 
 *
 */
public abstract class AbstractColumn implements Column {
	private static final long serialVersionUID = 1L;
	/**
	 * 是否是被转换为维度的列
	 */
	boolean isConverted = false;

	public boolean isConverted() {
		return isConverted;
	}

	public void setConverted(boolean isConverted) {
		this.isConverted = isConverted;
	}

}
