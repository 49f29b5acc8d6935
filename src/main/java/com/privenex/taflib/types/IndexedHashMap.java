package com.privenex.taflib.types;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A map that keeps its insertion order and can be read by position.
 */
public class IndexedHashMap<K, V> extends LinkedHashMap<K, V> {

    private List<K> keys() {
        return new ArrayList<>(keySet());
    }

    public V get(int index) {
        return get(getKey(index));
    }

    public K getKey(int index) {
        return keys().get(index);
    }

    /**
     * -1 when the key is absent.
     */
    public int getKeyIndex(K key) {
        return keys().indexOf(key);
    }
}
