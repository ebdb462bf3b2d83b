/*
 * Describes one member on a result axis. It gives unique names for the member, its level and its
 * dimension, a caption that can be changed, and measure, calculated and percent flags. It also
 * gives the parent member and ancestor members at given levels.
 */
package visu.platform.analyzer.page.response.base;

import java.io.Serializable;
import java.util.List;

public interface IMember extends Serializable {

	public String getLevelUniqueName();

	public String getDimensionUniqueName();

	public IMember getParentMember();

	public String getUniqueName();

	public String getName();

	public boolean isMeasure();

	public boolean isCalculated();

	public boolean isPercent();

	public Object getKey();

	public void setCaption(String caption);

	public String getCaption();

	public List<IMember> getAncerstorMember(List<Integer> levels);

	/**
	 * 返回维度深度
	 * @return
	 */
	public int getDepth();

}
