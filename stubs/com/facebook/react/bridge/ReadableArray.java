// Stand-in for React Native's bridge, the host of the native modules: react-android is not served here.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;

public class ReadableArray extends ArrayList<Object> {

    public ReadableArray(Object... values) {
        super(Arrays.asList(values));
    }

    public int getInt(int index) {
        return ((Number) get(index)).intValue();
    }

    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(this);
    }
}
