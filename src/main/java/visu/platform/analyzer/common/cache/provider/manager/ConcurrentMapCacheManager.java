package visu.platform.analyzer.common.cache.provider.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Component;

import visu.platform.analyzer.common.cache.helper.CubeCMHelper;
import visu.platform.analyzer.common.cache.provider.ConcurrentMapNativeCache;
import visu.platform.analyzer.common.cache.provider.NativeCache;

/**
 * The cacheManager that CubeCMHelper looks up: in-process caches for the cube, member, column, MDX
 * and data-source entries; any other name is created on first use.
 */
@Component("cacheManager")
public class ConcurrentMapCacheManager extends AbstractCacheManager {

	@Override
	protected Collection<? extends NativeCache> loadCaches() {
		List<NativeCache> caches = new ArrayList<NativeCache>();
		// These five caches exist from startup, so entries for them never depend on first use.
		for (String name : new String[] { CubeCMHelper.DATA_CUBE_CACHE_NAME, CubeCMHelper.MEMBER_CACHE_NAME,
				CubeCMHelper.COLUMN_CACHE_NAME, CubeCMHelper.MDX_EXPRESS_CACHE_NAME,
				CubeCMHelper.DATA_SOURCE_CACHE_NAME }) {
			caches.add(new ConcurrentMapNativeCache(name));
		}
		return caches;
	}

	@Override
	protected NativeCache getMissingCache(String name) {
		// Each call builds a new, empty cache. This class keeps no reference to it.
		return new ConcurrentMapNativeCache(name);
	}
}
