/*
 * Wraps a NativeCache supplied by delegate(). Writes (evict, put, clear) first build a
 * notification through the subclass's createNotification and pass it to the observer, then apply
 * the change to the delegate. Reads go straight through without notifying.
 */
package visu.platform.analyzer.common.cache.helper;

import visu.platform.analyzer.common.cache.Notification;
import visu.platform.analyzer.common.cache.provider.NativeCache;

/**
 * forward的cache,真正执行操作的cache在这个地方设值
 */
public abstract class ForwardingCache extends AbstractCache {

    protected abstract NativeCache delegate();

    public void evict(Object key) {
        Notification notification = createNotification(key, null, Notification.CacheAction.EVICT);
        // Listeners run before the delegate changes, so during the callback the old entry is still
        // present. The observer must already be set.
        getCacheObserver().notifyListener(notification);
        delegate().evict(key);
    }

    public void put(Object key, Object value) {
        Notification notification = createNotification(key, value, Notification.CacheAction.PUT);
        getCacheObserver().notifyListener(notification);
        delegate().put(key, value);
    }

    public void clear() {
        // Clear carries a null key and value, since it concerns the whole cache.
        Notification notification = createNotification(null, null, Notification.CacheAction.CLEAR);
        getCacheObserver().notifyListener(notification);
        delegate().clear();
    }

    public String getName() {
        return delegate().getName();
    }

    public Object getNativeCache() {
        return delegate().getNativeCache();
    }

    public Object get(Object key) {
        return delegate().get(key);
    }

    public <T> T get(Object key, Class<T> type) {
        return  delegate().get(key, type);
    }

    // 创建notification的具体使用方式，这个放在方法中进行扩展
    public abstract Notification createNotification(Object key, Object value, Notification.CacheAction cacheAction);
}
