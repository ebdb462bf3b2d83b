/*
 * Operation of type Url holding a url string; isSameDataSource returns false for every argument,
 * so it never matches a data source.
 */
package visu.platform.analyzer.page.meta.operation;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.page.meta.VSOperation;
import visu.platform.analyzer.page.meta.VSOperationType;

@SerializableClass
public class VSURLOperation extends VSOperation {

	private static final long serialVersionUID = 1L;

	String url;

	@Override
	public VSOperationType getVSOperationType() {
		return VSOperationType.Url;
	}

	@Override
	public boolean isSameDataSource(String targetDataSource) {
		return false;
	}
}
