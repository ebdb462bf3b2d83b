/* Stand-in for the framework's MessageProducer: the sending side; start() opens its connector. */
package com.techstar.framework.components.cdmp.transport.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface MessageProducer extends IService {

	Logger log = LoggerFactory.getLogger(MessageProducer.class);
}
