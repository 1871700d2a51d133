// Stand-in for React Native's bridge, the host of the native modules: react-android is not served here.
package com.facebook.react.bridge;

public interface ReadableMap {

    String getString(String name);

    int getInt(String name);

    double getDouble(String name);

    boolean getBoolean(String name);

    ReadableType getType(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);

    ReadableMapKeySetIterator keySetIterator();
}
