/*
 * Producer-side receiver: each incoming socket event is scheduled as a work item on the endpoint's
 * receive manager. The work decodes the message and logs it. If the result is a List, it is passed
 * unchanged to QueryEndpoint.putDataList with no conversion step; any other result is only logged.
 */
package visu.platform.analyzer.model.query.socket;

import com.techstar.framework.components.cdmp.transport.core.Connector;
import com.techstar.framework.components.cdmp.transport.core.Endpoint;
import com.techstar.framework.components.cdmp.transport.core.IWork;
import com.techstar.framework.components.cdmp.transport.core.MessageProducer;
import com.techstar.framework.components.cdmp.transport.endpoints.socket.framework.SocketMessageReceiver;
import com.techstar.framework.components.cdmp.transport.endpoints.socket.framework.SocketMessageReceiverEvent;
import com.techstar.framework.components.cdmp.transport.endpoints.socket.tcp.TCPMessageProducer;

import java.util.List;

import visu.platform.analyzer.model.MetaAndRows;

public class QueryMessageProducer extends TCPMessageProducer implements
		SocketMessageReceiver {

	/**
	 * 构造函数
	 * 
	 * @param connector
	 * @param endpoint
	 */
	public QueryMessageProducer(Connector connector, Endpoint endpoint) {
		super(connector, endpoint);
	}

	public void onMessage(SocketMessageReceiverEvent event) {
		IWork work = new QueryDispatcherWork(event, endpoint);
		endpoint.getReceiveManager().schedulerWork(work);
	}

	public class QueryDispatcherWork extends TCPDispatcherWork {

		public QueryDispatcherWork(SocketMessageReceiverEvent msg,
				Endpoint endpoint) {
			super(msg, endpoint);
		}

		public void run() {
			Object metaAndRows = this.doMessage();

			MessageProducer.log.info("收到数据...{}", new Object[] { metaAndRows });
			if (metaAndRows instanceof List) {
				// Unchecked cast: the elements are taken as MetaAndRows without checking, and the
				// endpoint must be a QueryEndpoint or the cast below throws ClassCastException.
				List<MetaAndRows> ls = (List<MetaAndRows>) metaAndRows;
				((QueryEndpoint) QueryMessageProducer.this.endpoint).putDataList(ls);
			}
		}
	}
}
