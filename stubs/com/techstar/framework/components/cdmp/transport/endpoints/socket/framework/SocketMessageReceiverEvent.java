/* Stand-in for the framework's SocketMessageReceiverEvent: a message read and the socket it came on
 * (where a reply goes). */
package com.techstar.framework.components.cdmp.transport.endpoints.socket.framework;

import java.net.Socket;

public class SocketMessageReceiverEvent {

	private final Object message;

	private final Socket socket;

	public SocketMessageReceiverEvent(Object message, Socket socket) {
		this.message = message;
		this.socket = socket;
	}

	public Object getMessage() {
		return message;
	}

	public Socket getSocket() {
		return socket;
	}
}
