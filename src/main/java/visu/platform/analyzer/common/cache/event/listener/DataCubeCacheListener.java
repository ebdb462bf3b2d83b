/*
 * Keeps the member, column and mdx caches in step with the cube cache. Putting, refreshing or
 * evicting a cube entry evicts the keys linked to it in those three caches, and clearing the cube
 * cache clears all three.
 */
package visu.platform.analyzer.common.cache.event.listener;

import java.util.List;
import java.util.Map;

import visu.platform.analyzer.common.cache.Notification;
import visu.platform.analyzer.common.cache.helper.CubeCMHelper;
import visu.platform.analyzer.common.cache.helper.MdxCache;

public class DataCubeCacheListener extends AbstractCacheListener {

	@Override
	public void onPut(Notification notification) {
		// Put is handled like removal, so new cube data drops anything derived from the old.
		onRemove(notification);
	}

	@Override
	public void onRefresh(Notification notification) {
		onRemove(notification);
	}

	@Override
	public void onRemove(Notification notification) {
        MdxCache memberCache = CubeCMHelper.getMemberCache();
        evictRelation(notification, memberCache);
        MdxCache segmentCache = CubeCMHelper.getColumnCache();
        evictRelation(notification, segmentCache);
        MdxCache mdxCache = CubeCMHelper.getMDXCache();
        evictRelation(notification, mdxCache);
		
	}
	private void evictRelation(Notification notification,MdxCache cache){
		   if(cache != null){
		        Map<String,List<Object>> relationMap = cache.getRelationMap();
		        // Reads the list that MdxCache.put filed under the cube id; for example, keys [a,
		        // b] under id 7 get a and b evicted.
		        List<Object> keys = relationMap.get(notification.getKey());
		        if(keys!=null && keys.size()!=0){
		            for(Object key:keys){
		                cache.evict(key);
		            }
		            // The list is emptied, not removed, so later puts for the cube reuse it.
		            keys.clear();
		        }
		    }
	}

	@Override
	public void onClear(Notification notification) {
        MdxCache memberCache = CubeCMHelper.getMemberCache();
        memberCache.clear();
        MdxCache segmentCache = CubeCMHelper.getColumnCache();
        segmentCache.clear();
        MdxCache mdxCache = CubeCMHelper.getMDXCache();
        mdxCache.clear();
	}
}
