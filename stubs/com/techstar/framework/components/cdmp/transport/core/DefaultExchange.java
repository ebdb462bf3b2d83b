/* Stand-in for the framework's DefaultExchange. */
package com.techstar.framework.components.cdmp.transport.core;

public class DefaultExchange implements Exchange {

	private TransMessage in;

	@Override
	public TransMessage getIn() {
		return in;
	}

	@Override
	public void setIn(TransMessage in) {
		this.in = in;
	}
}
