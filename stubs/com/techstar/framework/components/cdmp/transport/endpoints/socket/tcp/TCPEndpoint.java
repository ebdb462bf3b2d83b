/* Stand-in for the framework's TCPEndpoint: init() listens through a consumer (server mode) or
 * connects through a producer, as its TCPConnectorMeta says; dispose() closes them. Endpoints travel
 * inside serialised queries, so connections and threads are transient. */
package com.techstar.framework.components.cdmp.transport.endpoints.socket.tcp;

import java.io.Serializable;
import java.io.UncheckedIOException;

import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.components.cdmp.transport.core.Connector;
import com.techstar.framework.components.cdmp.transport.core.Endpoint;
import com.techstar.framework.components.cdmp.transport.core.EndpointMeta;
import com.techstar.framework.components.cdmp.transport.core.Exchange;
import com.techstar.framework.components.cdmp.transport.core.ExchangePattern;
import com.techstar.framework.components.cdmp.transport.core.IService;
import com.techstar.framework.components.cdmp.transport.core.MessageConsumer;
import com.techstar.framework.components.cdmp.transport.core.MessageProducer;
import com.techstar.framework.components.cdmp.transport.core.Processor;
import com.techstar.framework.components.cdmp.transport.core.WorkManager;

public abstract class TCPEndpoint implements Endpoint, Serializable {

	private static final long serialVersionUID = 1L;

	protected EndpointMeta endpointMeta;

	private transient Connector connector;

	private transient WorkManager receiveManager;

	/** the started consumer or producer */
	private transient IService service;

	protected abstract void doInit();

	public abstract MessageConsumer createConsumer(Processor processor);

	public abstract MessageProducer createProducer();

	public abstract Exchange createExchange();

	public Connector createConnector() {
		return new TCPConnector((TCPConnectorMeta) endpointMeta.getConnectorMeta());
	}

	public void setConnector(Connector connector) {
		this.connector = connector;
	}

	public void setEndpointMeta(TCPEndpointMeta endpointMeta) {
		this.endpointMeta = endpointMeta;
	}

	@Override
	public ExchangePattern getExchangePattern() {
		return endpointMeta.getExchangePattern();
	}

	@Override
	public WorkManager getReceiveManager() {
		return receiveManager;
	}

	public void init() throws CDMPException {
		TCPConnectorMeta meta = (TCPConnectorMeta) endpointMeta.getConnectorMeta();
		doInit();
		receiveManager = new WorkManager("tcp-work-" + meta.getPort());
		try {
			service = meta.isServerMode() ? createConsumer(null) : createProducer();
			service.start();
		} catch (UncheckedIOException e) {
			dispose();
			throw new CDMPException("TCP endpoint " + meta.getHost() + ":" + meta.getPort() + " failed to open", e.getCause());
		}
	}

	public void dispose() throws CDMPException {
		if (service != null) {
			service.stop();
			service = null;
		}
		if (connector != null) {
			connector.close();
		}
		if (receiveManager != null) {
			receiveManager.shutdown();
		}
	}
}
