/*
 * Pairs a member selection with a numeric range condition and turns both into filters:
 * buildFilters takes the filters the SelectItemFilter produces and then appends one MeasureFilter
 * from the RangePredicate, so the list always ends with the range filter.
 */
package visu.platform.analyzer.page.revelation.command;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.page.meta.Filter;
import visu.platform.analyzer.page.meta.filter.SelectItemFilter;

@SerializableClass
public class CompoundGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private RangePredicate rangePredicate;
	private SelectItemFilter selectItem;

	public RangePredicate getRangePredicate() {
		return rangePredicate;
	}

	public void setRangePredicate(RangePredicate rangePredicate) {
		this.rangePredicate = rangePredicate;
	}

	public SelectItemFilter getSelectItem() {
		return selectItem;
	}

	public void setSelectItem(SelectItemFilter selectItem) {
		this.selectItem = selectItem;
	}

	/**
	 * Both fields must be set first; a null selectItem or rangePredicate throws
	 * NullPointerException. If the selection yields two filters, the result holds three, with the
	 * measure filter last.
	 */
	public List<Filter> buildFilters() {

		List<Filter> filters = new ArrayList<>();
		filters.addAll(selectItem.buildFilters());
		filters.add(rangePredicate.generateMeasureFilter());

		return filters;
	}

}
