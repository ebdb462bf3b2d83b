/* Stand-in for the framework's TCPMessageConsumer: start() opens its connector with itself as the
 * receiver; subclasses handle each message in onMessage, typically as a TCPReceiverWork. */
package com.techstar.framework.components.cdmp.transport.endpoints.socket.tcp;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.log4j.Logger;

import com.techstar.framework.components.cdmp.transport.core.Connector;
import com.techstar.framework.components.cdmp.transport.core.Endpoint;
import com.techstar.framework.components.cdmp.transport.core.EndpointMeta;
import com.techstar.framework.components.cdmp.transport.core.Exchange;
import com.techstar.framework.components.cdmp.transport.core.IWork;
import com.techstar.framework.components.cdmp.transport.core.MessageConsumer;
import com.techstar.framework.components.cdmp.transport.core.Processor;
import com.techstar.framework.components.cdmp.transport.endpoints.socket.framework.SocketMessageReceiver;
import com.techstar.framework.components.cdmp.transport.endpoints.socket.framework.SocketMessageReceiverEvent;

public abstract class TCPMessageConsumer implements MessageConsumer, SocketMessageReceiver {

	private static final Logger logger = Logger.getLogger(TCPMessageConsumer.class);

	protected Endpoint endpoint;

	protected Connector connector;

	public TCPMessageConsumer(Endpoint endpoint, EndpointMeta endpointMeta, Connector connector, Processor processor) {
		this.endpoint = endpoint;
		this.connector = connector;
	}

	@Override
	public void start() {
		try {
			((TCPConnector) connector).open(this);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void stop() {
		connector.close();
	}

	/** The work of one received message; run() handles it. */
	public abstract static class TCPReceiverWork implements IWork {

		protected final SocketMessageReceiverEvent event;

		protected final Endpoint endpoint;

		public TCPReceiverWork(SocketMessageReceiverEvent event, Endpoint endpoint) {
			this.event = event;
			this.endpoint = endpoint;
		}

		/** The message received. */
		public Object doMessage() {
			return event.getMessage();
		}

		/** Sends the exchange's body back on the connection the message came on. */
		public void doSend(Exchange exchange) {
			try {
				TCPConnector.send(event.getSocket(), exchange.getIn().getBody());
			} catch (IOException e) {
				logger.warn("reply to " + event.getSocket().getRemoteSocketAddress() + " failed", e);
			}
		}
	}
}
