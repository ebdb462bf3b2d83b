/*
 * Base for push queries, which run as ServiceSupport services and have received rows placed by
 * pushDataList into one static DataQueryContext keyed by query. Its defaults are no meta columns
 * (null), an empty set of referenced resources and empty start/stop hooks.
 */
package visu.platform.analyzer.model.query;

import com.techstar.framework.components.cdmp.transport.core.ServiceSupport;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import visu.platform.analyzer.model.DataQuery;
import visu.platform.analyzer.model.DataQueryContext;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.MetaColumn;

public abstract class AbstractPushQuery extends ServiceSupport implements DataQuery{
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so every push query instance of every subclass shares this one context.
	 */
	public static DataQueryContext queryContext = new DataQueryContext();

	@Override
	public List<MetaColumn> loadMetaColumn(String endpoint) {
		return null;
	}

	public static void pushDataList(AbstractPushQuery query,List<MetaAndRows> list){
		queryContext.putData(query, list);
	}

	@Override
	public Set<String> getReferenceResource() {
		return new HashSet<String>();
	}

	/**
	 * Empty by default, so starting or stopping the service does nothing unless a subclass
	 * overrides the hook.
	 */
	protected void doStart() {
	}

	protected void doStop() {
	}

}
