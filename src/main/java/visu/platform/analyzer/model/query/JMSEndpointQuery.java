/*
 * Push query that holds the metadata for a JMS message endpoint. Its lifecycle hooks are empty,
 * and query, getQueryName and loadMetaColumn all return null, so callers must handle null results.
 */
package visu.platform.analyzer.model.query;

import com.techstar.framework.components.cdmp.transport.endpoints.jms.JMSEndpointMeta;
import com.techstar.framework.core.annotation.SerializableClass;

import java.util.List;

import visu.platform.analyzer.model.DataQuery;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.MetaColumn;

@SerializableClass
public class JMSEndpointQuery extends AbstractPushQuery implements DataQuery{
	private static final long serialVersionUID = 1L;
	/** 消息中间件端点*/
	private JMSEndpointMeta endpoint;


	public JMSEndpointMeta getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(JMSEndpointMeta endpoint) {
		this.endpoint = endpoint;
	}

	/**
	 * Empty overrides, so starting or stopping this service opens no JMS connection.
	 */
	@Override
	protected void doStart(){
	}

	@Override
	protected void doStop(){
	}

	@Override
	public List<MetaAndRows> query(int ret) {
		return null;
	}

	@Override
	public String getQueryName() {
		return null;
	}

	@Override
	public List<MetaColumn> loadMetaColumn(String predicate) {
		return null;
	}

}
