/* Stand-in for the framework's ResourceType: where a file resource lives. */
package com.techstar.framework.components.cdmp.resource.module;

public enum ResourceType {
	/** A file or directory path on this server (the resource name). */
	DIR,
	/** Content uploaded with the resource. */
	LOCAL_FILE
}
