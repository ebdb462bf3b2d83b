/* Stand-in for the framework's EndpointMeta: an endpoint's connector settings and exchange pattern. */
package com.techstar.framework.components.cdmp.transport.core;

import java.io.Serializable;

public class EndpointMeta implements Serializable {

	private static final long serialVersionUID = 1L;

	private ConnectorMeta connectorMeta;

	private ExchangePattern exchangePattern = ExchangePattern.InOnly;

	public ConnectorMeta getConnectorMeta() {
		return connectorMeta;
	}

	public void setConnectorMeta(ConnectorMeta connectorMeta) {
		this.connectorMeta = connectorMeta;
	}

	public ExchangePattern getExchangePattern() {
		return exchangePattern;
	}

	public void setExchangePattern(ExchangePattern exchangePattern) {
		this.exchangePattern = exchangePattern;
	}
}
