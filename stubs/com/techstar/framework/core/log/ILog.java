/* Stand-in for the framework's ILog: the logging call the project makes. */
package com.techstar.framework.core.log;

public interface ILog {

	void info(String message);
}
