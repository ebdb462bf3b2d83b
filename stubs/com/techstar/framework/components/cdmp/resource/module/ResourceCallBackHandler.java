/* Stand-in for the framework's ResourceCallBackHandler: receives each file of a resource and collects a result. */
package com.techstar.framework.components.cdmp.resource.module;

import java.io.InputStream;

public interface ResourceCallBackHandler<T> {

	/**
	 * Handles one file; transFilename is true when the resource holds several files (a directory). Returns
	 * true to stop before the remaining files.
	 */
	boolean process(InputStream inputStream, String fileName, boolean transFilename);

	T getResult();
}
