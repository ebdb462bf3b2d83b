package visu.platform.analyzer.model.support;

import com.techstar.framework.core.service.ServiceLocator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.MutilDataSource;
import visu.platform.analyzer.model.dao.IMutilDataSourceDao;
import visu.platform.support.CacheUtils;

/**
 * The data sources in use, by id: loaded from the repository at start and kept current by the
 * model service. Each is also kept in CacheUtils, where the timer tasks read it, and the cube
 * listeners are told when a source is saved, changed or removed.
 */
public class ModelCacheManager {

	private static final ModelCacheManager INSTANCE = new ModelCacheManager();

	/**
	 * ConcurrentHashMap takes no null keys, so caching a source whose id is null throws.
	 */
	private final Map<String, DataSource> dataSources = new ConcurrentHashMap<String, DataSource>();

	private final Map<String, MutilDataSource> mutilDataSources = new ConcurrentHashMap<String, MutilDataSource>();

	public static ModelCacheManager getInstance() {
		return INSTANCE;
	}

	/** Caches the source, decoding it first when it comes straight from the repository. */
	public void cacheDataSource(DataSource dataSource) {
		// A source that has no connection yet is taken as not yet decoded.
		if (dataSource.getConnection() == null) {
			dataSource.initDictionary();
		}
		// The map is updated before the listeners hear of it, so they find the new source.
		DataSource old = dataSources.put(dataSource.getId(), dataSource);
		CacheUtils.put(dataSource.getId(), dataSource);
		// Caching the same instance again fires nothing. Another instance under a known id fires
		// UPDATE_DS, and a new id fires SAVE_DS.
		if (old != dataSource) {
			DataSourceSyncUtils.fireObservable(dataSource.getId(),
					old == null ? DataSourceSyncUtils.Operator.SAVE_DS : DataSourceSyncUtils.Operator.UPDATE_DS);
		}
	}

	public void removeCache(DataSource dataSource) {
		dataSources.remove(dataSource.getId());
		CacheUtils.remove(dataSource.getId());
		// Fired even when the id was not cached.
		DataSourceSyncUtils.fireObservable(dataSource.getId(), DataSourceSyncUtils.Operator.DELETE_DS);
	}

	public List<DataSource> getAllDataSource() {
		// A copy, so callers can iterate while the cache changes.
		return new ArrayList<DataSource>(dataSources.values());
	}

	public DataSource getDataSource(String id) {
		// ConcurrentHashMap.get throws on a null key, so a null id returns null here instead.
		return id == null ? null : dataSources.get(id);
	}

	/** Loaded from the repository on first use. */
	public MutilDataSource getMutilDataSource(String id) {
		MutilDataSource mutilDataSource = mutilDataSources.get(id);
		// A miss is not remembered, so an id the repository lacks is looked up again on every
		// call.
		if (mutilDataSource == null) {
			IMutilDataSourceDao dao = (IMutilDataSourceDao) ServiceLocator.getInstance().getService("iMutilDataSourceDao");
			mutilDataSource = dao.get(id);
			if (mutilDataSource != null) {
				// Decoded before it is put, so the map never hands out an undecoded source.
				mutilDataSource.initDictionary();
				mutilDataSources.put(id, mutilDataSource);
			}
		}
		return mutilDataSource;
	}

	/** Caption of the source's logic column whose unique name is the formula; null if none. */
	public String getCaptionForLogicColumn(String dataSourceId, String formula) {
		DataSource dataSource = getDataSource(dataSourceId);
		if (dataSource != null && dataSource.getModel() != null && dataSource.getModel().getLogicColumns() != null) {
			for (LogicColumn logicColumn : dataSource.getModel().getLogicColumns()) {
				// The first matching column wins, and a null formula matches none.
				if (formula != null && formula.equals(logicColumn.getUniqueName())) {
					return logicColumn.getCaption();
				}
			}
		}
		return null;
	}

	/** Ids of the sources whose query reads the connection resource. */
	public Set<String> getDataSourceIdsByResource(String resourceId) {
		Set<String> ids = new HashSet<String>();
		for (DataSource dataSource : dataSources.values()) {
			// Sources without a connection or query are skipped.
			if (dataSource.getConnection() != null && dataSource.getConnection().getQuery() != null
					&& dataSource.getConnection().getQuery().getReferenceResource().contains(resourceId)) {
				ids.add(dataSource.getId());
			}
		}
		return ids;
	}
}
