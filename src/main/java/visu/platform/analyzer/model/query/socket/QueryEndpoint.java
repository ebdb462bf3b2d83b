/*
 * Wraps a TCP endpoint around one push query. The consumers and producers it creates are given
 * this endpoint, and the data lists their work items decode come back through putDataList to the
 * current query via AbstractPushQuery.pushDataList. Each create call builds a fresh connector.
 * Receive mode is read from the server-mode flag of the TCP connector meta.
 */
package visu.platform.analyzer.model.query.socket;

import com.techstar.framework.components.cdmp.transport.core.Exchange;
import com.techstar.framework.components.cdmp.transport.core.MessageConsumer;
import com.techstar.framework.components.cdmp.transport.core.MessageProducer;
import com.techstar.framework.components.cdmp.transport.core.Processor;
import com.techstar.framework.components.cdmp.transport.endpoints.socket.tcp.TCPConnectorMeta;
import com.techstar.framework.components.cdmp.transport.endpoints.socket.tcp.TCPEndpoint;

import java.util.List;

import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.query.AbstractPushQuery;

public class QueryEndpoint extends TCPEndpoint {

	private AbstractPushQuery pushQuery;

	public QueryEndpoint(AbstractPushQuery pushQuery) {
		this.pushQuery = pushQuery;
	}

	public AbstractPushQuery getPushQuery() {
		return pushQuery;
	}

	public void setPushQuery(AbstractPushQuery pushQuery) {
		this.pushQuery = pushQuery;
	}

	public void putDataList(List<MetaAndRows> list) {
		AbstractPushQuery.pushDataList(pushQuery, list);
	}

	@Override
	public void doInit() {

	}

	@Override
	public MessageConsumer createConsumer(Processor processor) {
		// The consumer is given this endpoint so that its work items can cast it back and reach
		// getPushQuery and putDataList.
		QueryMessageConsumer consumer = new QueryMessageConsumer(this, endpointMeta, createConnector(), processor);
		return consumer;
	}

	@Override
	public MessageProducer createProducer() {
		QueryMessageProducer producer = new QueryMessageProducer(createConnector(), this);
		return producer;
	}

	@Override
	public Exchange createExchange() {
		return null;
	}

	public boolean isReceiveMode() {
		// Assumes the connector meta is a TCPConnectorMeta; any other type throws
		// ClassCastException.
		TCPConnectorMeta meta = (TCPConnectorMeta) endpointMeta.getConnectorMeta(); 
		return meta.isServerMode();
	}
}
