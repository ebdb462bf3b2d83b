/*
 * Abstract base for filters. Each filter has an id, a scope that defaults to OnlyCurrent, and a
 * list of controlled work cell ids. Subclasses supply the formula, take parameter values through
 * applyParam, and accept metadata visitors together with the cell and data source ids.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.List;

import visu.platform.analyzer.page.revelation.MetaVisitor;

/**
 * 过滤器
 * 
 * 
 *
 */
@SerializableClass
public abstract class Filter implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * 过滤器作用范围
	 */
	private FilterIntelScopeEnum filterScope = FilterIntelScopeEnum.OnlyCurrent;

	/**
	 * 过滤器的控制工作单元ID列表
	 */
	private List<String> controlCellIds;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public FilterIntelScopeEnum getFilterScope() {
		return filterScope;
	}

	public void setFilterScope(FilterIntelScopeEnum filterScope) {
		this.filterScope = filterScope;
	}

	/**
	 * Null until setControlCellIds is called; the list is stored and returned as given, not
	 * copied.
	 */
	public List<String> getControlCellIds() {
		return controlCellIds;
	}

	public void setControlCellIds(List<String> controlCellIds) {
		this.controlCellIds = controlCellIds;
	}

	/**
	 * 访问元数据
	 * 
	 * @param visitor
	 * @param dsId
	 * @param cellId
	 */
	public abstract void accept(MetaVisitor visitor, String cellId, String dsId);

	public abstract void applyParam(String param, ValueCalculator com);

	/**
	 * 获取过滤器表达式
	 * 
	 * @return
	 */
	public abstract String getFormula();

}
