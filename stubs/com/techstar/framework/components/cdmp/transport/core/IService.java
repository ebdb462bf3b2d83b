/* Stand-in for the framework's transport IService: something that is started and stopped. */
package com.techstar.framework.components.cdmp.transport.core;

public interface IService {

	void start();

	void stop();
}
