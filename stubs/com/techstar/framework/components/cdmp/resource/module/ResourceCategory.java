/* Stand-in for the framework's ResourceCategory: the kind of file a resource holds. */
package com.techstar.framework.components.cdmp.resource.module;

public enum ResourceCategory {
	EXCEL
}
