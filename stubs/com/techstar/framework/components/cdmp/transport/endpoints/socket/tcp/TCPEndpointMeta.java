/* Stand-in for the framework's TCPEndpointMeta: the settings of a TCP endpoint; its connector meta is
 * a TCPConnectorMeta. */
package com.techstar.framework.components.cdmp.transport.endpoints.socket.tcp;

import com.techstar.framework.components.cdmp.transport.core.EndpointMeta;

public class TCPEndpointMeta extends EndpointMeta {

	private static final long serialVersionUID = 1L;
}
