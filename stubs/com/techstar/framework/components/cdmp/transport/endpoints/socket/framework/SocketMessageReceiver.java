/* Stand-in for the framework's SocketMessageReceiver: told of every message a socket connector reads. */
package com.techstar.framework.components.cdmp.transport.endpoints.socket.framework;

public interface SocketMessageReceiver {

	void onMessage(SocketMessageReceiverEvent event);
}
