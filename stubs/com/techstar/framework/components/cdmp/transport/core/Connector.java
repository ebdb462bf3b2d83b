/* Stand-in for the framework's transport Connector: the connection side of an endpoint. */
package com.techstar.framework.components.cdmp.transport.core;

public interface Connector {

	/** Closes whatever the connector opened. */
	void close();
}
