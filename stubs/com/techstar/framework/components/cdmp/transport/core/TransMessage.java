/* Stand-in for the framework's TransMessage: a message body. */
package com.techstar.framework.components.cdmp.transport.core;

public interface TransMessage {

	Object getBody();

	void setBody(Object body);
}
