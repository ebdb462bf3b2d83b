/* Stand-in for the framework's CommonLogFactory: an ILog that writes to the class's log4j logger. */
package com.techstar.framework.core.log;

import org.apache.log4j.Logger;

public class CommonLogFactory {

	public static ILog getLog(Class<?> type) {
		Logger logger = Logger.getLogger(type);
		return logger::info;
	}
}
