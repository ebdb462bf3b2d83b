/* Stand-in for the framework's DefaultTransMessage. */
package com.techstar.framework.components.cdmp.transport.core;

public class DefaultTransMessage implements TransMessage {

	private Object body;

	@Override
	public Object getBody() {
		return body;
	}

	@Override
	public void setBody(Object body) {
		this.body = body;
	}
}
