/*
 * Bounded map that drops the least recently accessed entry once it holds more than cacheSize
 * entries; every method locks the cache instance.
 */
package com.sollenex.android.base.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> {
    private final Map<K, V> map;
    public LruCache(final int cacheSize) {
        // Access order (true) moves an entry to the end on get or put. With size 2, the calls put
        // a, put b, get a, put c evict b.
        this.map = new LinkedHashMap<K, V>(cacheSize, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > cacheSize;
            }
        };
    }

    public synchronized void put(final K key, final V value) {
        this.map.put(key, value);
    }

    public synchronized V get(final K key){
        return this.map.get(key);
    }

    public synchronized boolean containsKey(K key) {
        return this.map.containsKey(key);
    }

    /**
     * The inner get also refreshes recency; null is returned when the key was absent.
     */
    public synchronized V replace(K key, V value) {
        final V origin = get(key);
        put(key, value);
        return origin;
    }
}
