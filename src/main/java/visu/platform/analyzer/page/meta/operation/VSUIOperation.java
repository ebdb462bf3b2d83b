/*
 * Reports its type as Highlight and answers false to every data source check, whatever id is
 * passed.
 */
package visu.platform.analyzer.page.meta.operation;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.page.meta.VSOperation;
import visu.platform.analyzer.page.meta.VSOperationType;

/**
 * 界面上属性操作
 *
 */
@SerializableClass
public class VSUIOperation extends VSOperation {

	private static final long serialVersionUID = 1L;

	@Override
	public VSOperationType getVSOperationType() {
		return VSOperationType.Highlight;
	}

	@Override
	public boolean isSameDataSource(String targetDataSource) {
		return false;
	}
}
