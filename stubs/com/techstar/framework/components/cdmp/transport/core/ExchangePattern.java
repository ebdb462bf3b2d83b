/* Stand-in for the framework's ExchangePattern: whether a received message is answered (InOut). */
package com.techstar.framework.components.cdmp.transport.core;

public enum ExchangePattern {
	InOnly, InOut
}
