/*
 * Wraps a result tuple with an index, a subtotal kind and a visual/non-visual flag. Its natural
 * order sorts first by GrandEnum declaration order, then puts visual totals before non-visual
 * ones. The index and tuple play no part in comparison.
 */
package visu.platform.analyzer.page.response.output;

import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.page.response.base.IPosition;

public class SubtotalPosition implements Comparable<Object> {
	  private IPosition tuple;
	  private int index;
	  private GrandEnum subtotalEnum;
	  private boolean useNonVisualTotals;

	  public SubtotalPosition(IPosition tuple, int index, GrandEnum subtotalEnum, boolean useNonVisualTotals) {
	    this.tuple = tuple;
	    this.index = index;
	    this.subtotalEnum = subtotalEnum;
	    this.useNonVisualTotals = useNonVisualTotals;
	  }

	  public int getIndex() {
	    return index;
	  }

	  public void setIndex(int index) {
	    this.index = index;
	  }

	  public IPosition getTuple() {
	    return tuple;
	  }

	  public GrandEnum getSubtotalEnum() {
	    return subtotalEnum;
	  }

	  public void setSubtotalEnum(GrandEnum subtotalEnum) {
	    this.subtotalEnum = subtotalEnum;
	  }

	  public boolean isUseNonVisualTotals() {
	    return useNonVisualTotals;
	  }

	  public void setUseNonVisualTotals(boolean useNonVisualTotals) {
	    this.useNonVisualTotals = useNonVisualTotals;
	  }

	  public int compareTo(Object o) {
	    // Comparing with any other type throws ClassCastException.
	    SubtotalPosition other = (SubtotalPosition) o;

	    int i = subtotalEnum.compareTo(other.subtotalEnum);
	    if (i != 0) {
	      return i;
	    }
	    // put visual totals before non-visual totals
	    if (!useNonVisualTotals && other.useNonVisualTotals) {
	        return -1;
	    } else if (useNonVisualTotals && !other.useNonVisualTotals) {
	        return 1;
	    }
	    // Positions that match in kind and flag compare equal even with different indexes, so a
	    // stable sort keeps their prior order.
	    return 0;
	  }

	}
