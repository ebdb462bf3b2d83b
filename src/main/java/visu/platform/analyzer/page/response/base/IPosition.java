/*
 * One position on a result axis, made of a list of members. It has a settable ordinal, lookups by
 * level name and a key used when comparing positions.
 */
package visu.platform.analyzer.page.response.base;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

public interface IPosition extends Serializable, Comparator<IPosition> {

	public List<IMember> getMembers();

	public int getOrdinal();

	public void setOrdinal(int ordinal);

	public int getIndexOfLevel(String uniqueName);

	public IMember getMemberByLevel(String levelName);

	public int getCompaKey();
}
