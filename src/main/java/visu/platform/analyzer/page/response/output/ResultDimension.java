/*
 * Holds the levels of one dimension sorted by depth, so callers can walk them from shallowest to
 * deepest.
 */
package visu.platform.analyzer.page.response.output;

import java.util.ArrayList;
import java.util.List;

public class ResultDimension {
  private String name;
  private List<ResultHierarchyLevel> levelsByOrdinal = new ArrayList<ResultHierarchyLevel>();

	public ResultDimension(String name) {
		this.name = name;
	}

	/**
	 * Insertion sort step: skips levels whose token index is less than or equal to the new one.
	 * Example: depths [1, 3] plus 2 gives i=1 and [1, 2, 3]; equal depths keep arrival order.
	 */
	public void addLevel(ResultHierarchyLevel newLevel) {
		int i = 0;
		while (i < levelsByOrdinal.size()
				&& levelsByOrdinal.get(i).getTokenIndex() <= newLevel
						.getTokenIndex())
			i++;

		levelsByOrdinal.add(i, newLevel);
	}

  public boolean isMeasures() {
    return name.equals("[Measures]");
  }

  public List<ResultHierarchyLevel> getLevelsByOrdinal() {
    return levelsByOrdinal;
  }

  public String getName() {
    return name;
  }

  /**
   * Throws on a dimension with no levels; the last entry has the greatest depth.
   */
  public ResultHierarchyLevel getLowestDisplayedLevelByOrdinal() {
    return levelsByOrdinal.get(levelsByOrdinal.size() - 1);
  }
}
