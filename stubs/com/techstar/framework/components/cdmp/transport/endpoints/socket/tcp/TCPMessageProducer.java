/* Stand-in for the framework's TCPMessageProducer: start() opens its connector; when the subclass is
 * also a SocketMessageReceiver, what the peer sends is handed to it, typically as a TCPDispatcherWork. */
package com.techstar.framework.components.cdmp.transport.endpoints.socket.tcp;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.techstar.framework.components.cdmp.transport.core.Connector;
import com.techstar.framework.components.cdmp.transport.core.Endpoint;
import com.techstar.framework.components.cdmp.transport.core.IWork;
import com.techstar.framework.components.cdmp.transport.core.MessageProducer;
import com.techstar.framework.components.cdmp.transport.endpoints.socket.framework.SocketMessageReceiver;
import com.techstar.framework.components.cdmp.transport.endpoints.socket.framework.SocketMessageReceiverEvent;

public abstract class TCPMessageProducer implements MessageProducer {

	protected Connector connector;

	protected Endpoint endpoint;

	public TCPMessageProducer(Connector connector, Endpoint endpoint) {
		this.connector = connector;
		this.endpoint = endpoint;
	}

	@Override
	public void start() {
		try {
			((TCPConnector) connector).open(this instanceof SocketMessageReceiver ? (SocketMessageReceiver) this : null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void stop() {
		connector.close();
	}

	/** The work of one message from the peer; run() handles it. */
	public abstract static class TCPDispatcherWork implements IWork {

		protected final SocketMessageReceiverEvent event;

		protected final Endpoint endpoint;

		public TCPDispatcherWork(SocketMessageReceiverEvent event, Endpoint endpoint) {
			this.event = event;
			this.endpoint = endpoint;
		}

		/** The message received. */
		public Object doMessage() {
			return event.getMessage();
		}
	}
}
