// Stand-in for DCloud's uni-app mini-program SDK, a mini-program engine that is not served here.
package io.dcloud.feature.sdk;

public interface DCUniMPJSCallback {
    void invoke(Object data);
}
