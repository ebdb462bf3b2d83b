/* Stand-in for the framework's transport Endpoint. */
package com.techstar.framework.components.cdmp.transport.core;

public interface Endpoint {

	ExchangePattern getExchangePattern();

	/** Runs the works of received messages. */
	WorkManager getReceiveManager();
}
