// Stand-in for React Native's bridge, the host of the native modules: react-android is not served here.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
