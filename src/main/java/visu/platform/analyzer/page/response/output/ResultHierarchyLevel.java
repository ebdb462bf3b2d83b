/*
 * One level on a result axis: its MDX name, owning dimension and engine Level. Its token index is
 * taken from the level depth and orders it inside the dimension. It also holds a subtotal flag and
 * a sort order, which ResultAxis overwrites after construction.
 */
package visu.platform.analyzer.page.response.output;

import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.page.meta.SortOrderEnum;

public class ResultHierarchyLevel {
	  private String name;
	  private ResultDimension dimension;
	  private Level monLevel;

	  /**
	   * Copied once at construction, so a later change to the Level's depth does not reorder an
	   * existing dimension list.
	   */
	  private int tokenIndex;
	  /**
	   * Defaults apply only until setShowSubtotal or setSortOrderEnum is called.
	   */
	  private boolean showSubtotal = true;
	  private SortOrderEnum sortOrderEnum = SortOrderEnum.ASC;

	  public ResultHierarchyLevel(String name, ResultDimension dimension, Level monLevel) {
	    this.name = name;
	    this.dimension = dimension;
	    this.monLevel=monLevel;
	    // the level depth is used as the order of the MDX token
	     tokenIndex = monLevel.getDepth();
	  }

	  public String getName() {
	    return name;
	  }

	  public int getTokenIndex() {
	    return tokenIndex;
	  }

	  public boolean showSubtotal() {
	    return showSubtotal;
	  }

	  public void setShowSubtotal(boolean showSubtotal) {
	    this.showSubtotal = showSubtotal;
	  }

	  public Level getMonLevel() {
	    return monLevel;
	  }

	  public ResultDimension getDimension() {
	    return dimension;
	  }

	  public SortOrderEnum getSortOrderEnum() {
	    return sortOrderEnum;
	  }

	  public void setSortOrderEnum(SortOrderEnum sortOrderEnum) {
	    this.sortOrderEnum = sortOrderEnum;
	  }

	}
