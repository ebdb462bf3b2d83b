/* Stand-in for the framework's Page: one page of query results. */
package com.techstar.framework.core.dao.support;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Page<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<T> result = new ArrayList<T>();

	public Page() {
	}

	public Page(List<T> result) {
		this.result = result;
	}

	public List<T> getResult() {
		return result;
	}

	public void setResult(List<T> result) {
		this.result = result;
	}
}
