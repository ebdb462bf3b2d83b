/*
 * Holds one analysis screen's metadata: its work cells, a flat list of operations, named parameter
 * values and page config, all serializable. Operations are matched by uuid: appendOperations adds
 * them, changedOperations swaps in replacements with equal uuids, findOperations looks them up and
 * removeOperations drops them. Parameters added through putParameter are later copied out by
 * fillParameters into a name-to-value map and a name-to-type map. accept hands each work cell in
 * turn to a MetaVisitor.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.page.revelation.MetaVisitor;

@SerializableClass
public class VSScreen implements Serializable {

	private static final long serialVersionUID = 1L;

	private String screenId;

	private String caption;

	/**
	 * 工作Cell线( WorkCell Line )
	 */
	private List<VSWorkCell> workCells;

	/**
	 * 工作中的操作集合 （ Revelation Meta 中所有操作的一个快照 适合Meta中全屏查找）
	 */
	private List<VSOperation> operations;

	private List<ParameterValue> parameterValues;

	private PageConfig pageConfig;

	public String getScreenId() {
		return screenId;
	}

	public void setScreenId(String screenId) {
		this.screenId = screenId;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public List<VSWorkCell> getWorkCells() {
		return workCells;
	}

	public void setWorkCells(List<VSWorkCell> workCells) {
		this.workCells = workCells;
	}

	public List<VSOperation> getOperations() {
		return operations;
	}

	public void setOperations(List<VSOperation> operations) {
		this.operations = operations;
	}

	public PageConfig getPageConfig() {
		return pageConfig;
	}

	public void setPageConfig(PageConfig pageConfig) {
		this.pageConfig = pageConfig;
	}

	public List<ParameterValue> getParameterValues() {
		return parameterValues;
	}

	public void setParameterValues(List<ParameterValue> parameterValues) {
		this.parameterValues = parameterValues;
	}

	/**
	 * Creates the list on first use, so appending works before any setter has been called.
	 */
	public void appendOperations(List<VSOperation> operations) {
		if (this.operations == null) {
			this.operations = new ArrayList<VSOperation>();
		}
		this.operations.addAll(operations);
	}

	/**
	 * 改变 的oper
	 * 
	 * @param operations
	 */
	public void changedOperations(List<VSOperation> operations) {
		// FIXME 效率比较低 ， 需要提供一个更加有效的方式
		Map<String, VSOperation> map = new HashMap<String, VSOperation>();
		// Indexes the incoming operations by uuid; when two share a uuid the later one wins.
		for (VSOperation oper : operations) {
			map.put(oper.getUuid(), oper);
		}

		// Each match is replaced at the index indexOf returns, so list order is kept;
		// this.operations must be non-null here.
		for (VSOperation operation : this.operations) {
			if (map.containsKey(operation.getUuid())) {
				this.operations.set(this.operations.indexOf(operation), map.get(operation.getUuid()));
			}
		}
	}

	public List<VSOperation> findOperations(List<String> uuids) {
		List<VSOperation> opers = new ArrayList<VSOperation>();
		Map<String, VSOperation> map = new HashMap<String, VSOperation>();
		// The result follows the order of uuids and holds null for any uuid with no operation,
		// e.g. uuids [a, x] with only a known gives [opA, null].
		for (VSOperation oper : operations) {
			map.put(oper.getUuid(), oper);
		}
		VSOperation oper;
		for (String uuid : uuids) {
			oper = map.get(uuid);
            opers.add(oper);
		}
		return opers;
	}

	public void removeOperations(List<String> uuids) {
		Map<String, VSOperation> map = new HashMap<String, VSOperation>();
		for (VSOperation oper : operations) {
			map.put(oper.getUuid(), oper);
		}
		VSOperation oper;
		for (String uuid : uuids) {
			oper = map.get(uuid);
			if (oper != null)
				map.remove(uuid);
		}
		// The list is rebuilt from the map values, so afterwards its order follows HashMap
		// iteration rather than the original order, and operations sharing a uuid shrink to one.
		operations.clear();
		operations.addAll(map.values());
	}

	public void accept(MetaVisitor visitor) {
		// workCells must be non-null; each cell goes to visitor.visit rather than to the cell's
		// own accept.
		for (VSWorkCell cell : workCells) {
			visitor.visit(cell);
		}
	}

	/**
	 * 将参数填充到{参数名，值}的map，用于比如SqlDataSource的参数化。
	 * 
	 * @param paras
	 */
	public void fillParameters(Map<String, Object> paras, Map<String, DataTypeEnum> parasType) {
		// Leaves both maps untouched when no parameters are set; a repeated name overwrites the
		// earlier entry in both maps.
		if (CollectionUtils.isNotEmpty(parameterValues)) {
			for (ParameterValue p : parameterValues) {
				paras.put(p.getName(), p.getValue());
				parasType.put(p.getName(), p.getType());
			}
		}
	}

	/**
	 * 加入一个参数
	 * 
	 * @param para
	 * @param value
	 * @param type
	 */
	public void putParameter(String para, Object value, DataTypeEnum type) {
		if (parameterValues == null) {
			parameterValues = new ArrayList<ParameterValue>();
		}
		// Appends without checking for an existing name, so with duplicates the last one wins in
		// fillParameters.
		parameterValues.add(new ParameterValue(para, value, type));
	}
}
