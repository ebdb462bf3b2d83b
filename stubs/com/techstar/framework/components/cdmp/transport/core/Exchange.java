/* Stand-in for the framework's Exchange: the message that a reply carries. */
package com.techstar.framework.components.cdmp.transport.core;

public interface Exchange {

	TransMessage getIn();

	void setIn(TransMessage in);
}
