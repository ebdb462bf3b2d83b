/* Stand-in for the framework's JMSEndpointMeta: the settings bean of a JMS endpoint (the project's JMS
 * query keeps one but never connects). */
package com.techstar.framework.components.cdmp.transport.endpoints.jms;

import com.techstar.framework.components.cdmp.transport.core.EndpointMeta;

public class JMSEndpointMeta extends EndpointMeta {

	private static final long serialVersionUID = 1L;
}
