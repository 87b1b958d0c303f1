// Stand-in for React Native's ReadableMap (the React host, not rebuilt): a map that JavaScript
// hands to native code, here backed by a plain java Map.
package com.facebook.react.bridge;

import java.util.Map;

public class ReadableMap {
    private final Map<String, Object> values;

    public ReadableMap(Map<String, Object> values) {
        this.values = values;
    }

    public ReadableMapKeySetIterator keySetIterator() {
        return new ReadableMapKeySetIterator(values.keySet().iterator());
    }

    // The nested map under the key, or null when there is none.
    @SuppressWarnings("unchecked")
    public ReadableMap getMap(String name) {
        Object value = values.get(name);
        return value instanceof Map ? new ReadableMap((Map<String, Object>) value) : null;
    }

    public boolean getBoolean(String name) {
        return (Boolean) values.get(name);
    }

    public String getString(String name) {
        return (String) values.get(name);
    }

    public double getDouble(String name) {
        return ((Number) values.get(name)).doubleValue();
    }
}
