// Stand-in for React Native's bridge, the host of the native modules: react-android is not served here.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
