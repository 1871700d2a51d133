// Stand-in for React Native's bridge, the host of the native modules: react-android is not served here.
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);

    void reject(String code, Throwable throwable);

    void reject(String message);
}
