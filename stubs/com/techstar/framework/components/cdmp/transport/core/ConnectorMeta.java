/* Stand-in for the framework's connector settings: the host and port a connector uses. */
package com.techstar.framework.components.cdmp.transport.core;

import java.io.Serializable;

public class ConnectorMeta implements Serializable {

	private static final long serialVersionUID = 1L;

	private String host;

	private int port;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
