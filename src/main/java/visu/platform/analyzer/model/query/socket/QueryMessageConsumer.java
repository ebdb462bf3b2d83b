/*
 * Handles incoming socket messages by scheduling one work item per event on the endpoint's receive
 * manager, so decoding and pushing run outside onMessage. The work decodes the message. A List
 * result is printed as XML to standard output, converted into rows under the table of the
 * endpoint's SocketEndpointQuery, and pushed to that query through QueryEndpoint.putDataList. When
 * the endpoint's exchange pattern is InOut, the decoded result, list or not, is also wrapped in a
 * new exchange and sent on.
 */
package visu.platform.analyzer.model.query.socket;

import com.techstar.framework.components.cdmp.core.RowMetaAndData;
import com.techstar.framework.components.cdmp.support.XStreamUtils;
import com.techstar.framework.components.cdmp.transport.core.Connector;
import com.techstar.framework.components.cdmp.transport.core.DefaultExchange;
import com.techstar.framework.components.cdmp.transport.core.DefaultTransMessage;
import com.techstar.framework.components.cdmp.transport.core.Endpoint;
import com.techstar.framework.components.cdmp.transport.core.EndpointMeta;
import com.techstar.framework.components.cdmp.transport.core.Exchange;
import com.techstar.framework.components.cdmp.transport.core.ExchangePattern;
import com.techstar.framework.components.cdmp.transport.core.IWork;
import com.techstar.framework.components.cdmp.transport.core.Processor;
import com.techstar.framework.components.cdmp.transport.core.TransMessage;
import com.techstar.framework.components.cdmp.transport.endpoints.socket.framework.SocketMessageReceiverEvent;
import com.techstar.framework.components.cdmp.transport.endpoints.socket.tcp.TCPMessageConsumer;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.support.MetaDataConvertUtils;

public class QueryMessageConsumer extends TCPMessageConsumer {

	/**
	 * 构造函数
	 * 
	 */
	public QueryMessageConsumer(Endpoint endpoint, EndpointMeta meta,
			Connector connector, Processor processor) {
		super(endpoint, meta, connector, processor);
	}

	public void onMessage(SocketMessageReceiverEvent event) {
		IWork work = new QueryReceiverWork(event, endpoint);
		endpoint.getReceiveManager().schedulerWork(work);
	}

	public class QueryReceiverWork extends TCPReceiverWork {

		public QueryReceiverWork(SocketMessageReceiverEvent msg,
				Endpoint endpoint) {
			super(msg, endpoint);
		}

		public void run() {
			Object result = this.doMessage();
			// 接收到的列表按 List<RowMetaAndData> 处理，转换后推送给查询
			if (result instanceof List) {
				// Unchecked cast: the list's elements are not checked here.
				List<RowMetaAndData> listRer = (List<RowMetaAndData>) result;
				System.out.println(XStreamUtils.toXML(result));
				// Requires the endpoint to be a QueryEndpoint whose push query is a
				// SocketEndpointQuery; otherwise the casts below throw ClassCastException.
				List<MetaAndRows> list = new ArrayList<MetaAndRows>();
				// All received rows are merged into a single MetaAndRows under the query's table.
				MetaAndRows data = MetaDataConvertUtils.convertRowMetaAndDatas(
						listRer, ((SocketEndpointQuery) ((QueryEndpoint) QueryMessageConsumer.this.endpoint).getPushQuery()).getTable());
				// The pushed list always holds exactly one entry, however many rows were received.
				list.add(data);

				((QueryEndpoint) QueryMessageConsumer.this.endpoint).putDataList(list);
			}

			// Runs after the push and whatever the result type, so a non-list result is still
			// forwarded in InOut mode.
			if (QueryMessageConsumer.this.endpoint.getExchangePattern()
					.equals(ExchangePattern.InOut)) {
				Exchange exchange = new DefaultExchange();
				TransMessage msg = new DefaultTransMessage();
				msg.setBody(result);
				exchange.setIn(msg);
				this.doSend(exchange);
			}
		}
	}

}
