package visu.platform.analyzer.model.query.socket;

import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.components.cdmp.transport.core.Connector;
import com.techstar.framework.components.cdmp.transport.endpoints.socket.tcp.TCPEndpointMeta;
import com.techstar.framework.core.annotation.SerializableClass;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import visu.platform.analyzer.model.DataQuery;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.query.AbstractPushQuery;

/**
 * Push query fed by a TCP endpoint; rows arrive asynchronously and are read back through the query
 * context.
 */
@SerializableClass
public class SocketEndpointQuery extends AbstractPushQuery implements
        DataQuery {

    private static final long serialVersionUID = 1L;

    /** TCP端点配置 */
    private TCPEndpointMeta endpointMeta;

    /** 自定义的端点 */
    private QueryEndpoint endpoint;

    /** 批次号 */
    private AtomicInteger batchNum = new AtomicInteger(0);

    /**
     * Stays null unless set through setMetaAndRows; query() does not read it.
     */
    private CopyOnWriteArrayList<MetaAndRows> metaAndRows;

    /** Table of the model's entity that received rows are filed under; set when the model starts. */
    private transient String table;

    public SocketEndpointQuery() {}

    /**
     * Returns the value of endpointMeta.
     * 
     * @return Returns the endpointMeta.
     */
    public TCPEndpointMeta getEndpointMeta() {
        return this.endpointMeta;
    }

    /**
     * Sets the endpointMeta.
     * 
     * @param endpointMeta
     *            the endpointMeta to set.
     */
    public void setEndpointMeta(TCPEndpointMeta endpointMeta) {
        this.endpointMeta = endpointMeta;
    }

    /**
     * Returns the value of endpoint.
     * 
     * @return Returns the endpoint.
     */
    public QueryEndpoint getEndpoint() {
        return this.endpoint;
    }

    /**
     * Sets the endpoint.
     * 
     * @param endpoint
     *            the endpoint to set.
     */
    public void setEndpoint(QueryEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Returns the value of batchNum.
     * 
     * @return Returns the batchNum.
     */
    public AtomicInteger getBatchNum() {
        return this.batchNum;
    }

    /**
     * Sets the batchNum.
     * 
     * @param batchNum
     *            the batchNum to set.
     */
    public void setBatchNum(AtomicInteger batchNum) {
        this.batchNum = batchNum;
    }

    /**
     * Returns the value of metaAndRows.
     * 
     * @return Returns the metaAndRows.
     */
    public CopyOnWriteArrayList<MetaAndRows> getMetaAndRows() {
        return this.metaAndRows;
    }

    /**
     * Sets the metaAndRows.
     * 
     * @param metaAndRows
     *            the metaAndRows to set.
     */
    public void setMetaAndRows(CopyOnWriteArrayList<MetaAndRows> metaAndRows) {
        this.metaAndRows = metaAndRows;
    }

    public String getTable() {
        return this.table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    /**
     * Builds a new endpoint on every start, so a later setEndpoint is replaced; endpointMeta must
     * be set before starting.
     */
    @Override
    protected void doStart() {
        endpoint = new QueryEndpoint(this);
        endpoint.setEndpointMeta(endpointMeta);
        Connector connector = endpoint.createConnector();
        endpoint.setConnector(connector);
        // An init failure is only printed, so start returns normally with an endpoint that may not
        // be receiving.
        try {
            this.endpoint.init();
        } catch (CDMPException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assumes doStart ran first; otherwise endpoint may be null and dispose throws.
     */
    @Override
    protected void doStop() {
        try {
            this.endpoint.dispose();
        } catch (CDMPException e) {
            e.printStackTrace();
        }
    }

    /**
     * retSize is ignored; returns what the query context holds for this query, the rows of all
     * messages for one table joined into one result, or an empty list when it has nothing.
     */
    @Override
    public List<MetaAndRows> query(int retSize){
    	Map<String, MetaAndRows> joined = new LinkedHashMap<String, MetaAndRows>();
    	for (MetaAndRows data : queryContext.getData(this)) {
    		MetaAndRows first = joined.putIfAbsent(data.getParentName(), data);
    		if (first != null && data.getRows() != null) first.getRows().addAll(data.getRows());
    	}
    	return new ArrayList<MetaAndRows>(joined.values());
    }

    @Override
    public String getQueryName() {
        return null;
    }

    @Override
    public List<MetaColumn> loadMetaColumn(String parentName) {
        return null;
    }

}
