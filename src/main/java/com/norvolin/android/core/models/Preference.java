package com.norvolin.android.core.models;

/**
 * A preference key with the value used while nothing is stored under it.
 */
public final class Preference<K, V> {

    private final K key;
    private final V defaultValue;

    public Preference(K key, V defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public K getKey() {
        return key;
    }

    public V getDefaultValue() {
        return defaultValue;
    }
}
