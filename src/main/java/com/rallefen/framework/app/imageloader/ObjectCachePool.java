/*
 * Keeps at most a fixed number of key-value pairs in a LinkedHashMap that evicts its eldest entry
 * after a put that goes over the limit. Under FIFO the eldest entry is the one inserted first;
 * under LRU it is the one read or written least recently.
 */
package com.rallefen.framework.app.imageloader;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 用于缓存对象
 *
 * @param <K> 键类型
 * @param <V> 值类型
 */
public class ObjectCachePool<K, V> {
    // 支持的策略--先进先出
    public static final int FIFO = 1;
    
    // 支持的策略--LRU
    public static final int LRU  = 2;
    
    private static final int DEFAUTLT_SIZE = 10;
   
    protected Map<K, V> mCacheObject;
    
    public ObjectCachePool() {
        this(DEFAUTLT_SIZE);
    }
    
    public ObjectCachePool(int size) {
        this(size, FIFO);
    }
    
    /**
     * size is both the map's initial capacity and its entry limit. With size 2, putting a, b and
     * then c evicts a; under LRU, a get(a) before putting c evicts b instead.
     */
    public ObjectCachePool(final int size, int policy) {
        switch (policy) {
        case FIFO:
            mCacheObject = new LinkedHashMap<K, V>(size) {
                private static final long serialVersionUID = 1L;
    
                @Override
                protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                    return size() > size;
                }
            };
        break;
        
        case LRU:
            // The third argument true makes iteration follow access order, so each get or put
            // moves that entry to the newest end.
            mCacheObject = new LinkedHashMap<K, V>(size, 0.75f, true) {
                private static final long serialVersionUID = 1L;
    
                @Override
                protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                    return size() > size;
                }
            };
        break;
            
        default:
        break;
        }
    }
    
    public void put(K key, V value) {
        mCacheObject.put(key, value);
    }
    
    public V get(K key) {
        return mCacheObject.get(key);
    }
    
    public boolean containsKey(K key) {
        return mCacheObject.containsKey(key);
    }
    
    public void remove(K key) {
        mCacheObject.remove(key);
    }
    
    public void clear() {
        mCacheObject.clear();
    }
    
    /**
     * Returns the map's live values view, which changes as entries are added or evicted.
     */
    public Collection listValue() {
        return mCacheObject.values();
    }
    
    public Set<Map.Entry<K,V>> entrySet() {
        return mCacheObject.entrySet();
    }
}
