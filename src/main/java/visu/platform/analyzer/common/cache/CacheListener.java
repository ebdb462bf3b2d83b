/*
 * Callback contract for cache changes: one handler per change kind, plus onFire, which receives
 * every notification for dispatch.
 */
package visu.platform.analyzer.common.cache;

public interface CacheListener<K,V> {
	
	public void onPut(Notification<K,V> notification);
	
	public void onRefresh(Notification<K,V> notification);
	
	public void onRemove(Notification<K,V> notification);
	
	public void onFire(Notification<K,V> notification);
	
	public void onClear(Notification notification);
	
	
}
