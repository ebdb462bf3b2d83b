package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Join condition tree: an "and" node holds "=" nodes; an "=" node holds the left and the right
 * column, leaves whose oper is the column name.
 */
@SerializableClass
public class ClauseExpression implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * "and" or "=" on inner nodes, the column name on leaves.
	 */
	private String oper;
	/**
	 * Starts empty so leaves can be built without setting it; Clause reads its entries directly.
	 */
	private List<ClauseExpression> inner = new ArrayList<ClauseExpression>();

	public String getOper() {
		return oper;
	}

	public void setOper(String oper) {
		this.oper = oper;
	}

	public List<ClauseExpression> getInner() {
		return inner;
	}

	public void setInner(List<ClauseExpression> inner) {
		this.inner = inner;
	}
}
