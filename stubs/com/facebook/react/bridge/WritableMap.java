// Stand-in for React Native's bridge, the host of the native modules: react-android is not served here.
// JavaScript's side builds its arguments with put(name, value): a String, Boolean, Number,
// WritableMap, ReadableArray or null.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the values in a HashMap and reads them back by casting. This stub is a class, unlike React
 * Native, where WritableMap is an interface implemented by classes such as WritableNativeMap.
 */
public class WritableMap extends HashMap<String, Object> implements ReadableMap {

    public void putString(String name, String value) {
        put(name, value);
    }

    public void putDouble(String name, double value) {
        put(name, value);
    }

    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    /** JavaScript's numbers are doubles: a fraction is cut off. */
    @Override
    public int getInt(String name) {
        return ((Number) get(name)).intValue();
    }

    @Override
    public double getDouble(String name) {
        return ((Number) get(name)).doubleValue();
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) get(name);
    }

    @Override
    public ReadableType getType(String name) {
        Object value = get(name);
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        } else if (value instanceof List) {
            return ReadableType.Array;
        }
        return ReadableType.String;
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) get(name);
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }
}
