/* Stand-in for the framework's TCPConnectorMeta: host and port, and whether the endpoint listens on
 * them (server mode) or connects to them. */
package com.techstar.framework.components.cdmp.transport.endpoints.socket.tcp;

import com.techstar.framework.components.cdmp.transport.core.ConnectorMeta;

public class TCPConnectorMeta extends ConnectorMeta {

	private static final long serialVersionUID = 1L;

	private boolean serverMode;

	public boolean isServerMode() {
		return serverMode;
	}

	public void setServerMode(boolean serverMode) {
		this.serverMode = serverMode;
	}
}
