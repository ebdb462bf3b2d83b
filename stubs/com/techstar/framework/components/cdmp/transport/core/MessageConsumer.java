/* Stand-in for the framework's MessageConsumer: receives messages; start() opens its connector. */
package com.techstar.framework.components.cdmp.transport.core;

public interface MessageConsumer extends IService {
}
