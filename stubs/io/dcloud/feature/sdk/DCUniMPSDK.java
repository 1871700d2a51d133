// Stand-in for DCloud's uni-app mini-program SDK, a mini-program engine that is not served here.
// It keeps what was started and sent; raiseEvent plays the mini-program raising an event.
package io.dcloud.feature.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DCUniMPSDK {

    public interface IOnUniMPEventCallBack {
        void onUniMPEventReceive(String event, Object data, DCUniMPJSCallback callback);
    }

    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();

    private IOnUniMPEventCallBack eventCallBack;

    public String startedAppId;
    public String startedPagePath;
    public JSONObject startedArguments;

    /** Each event sent to the mini-program, as {event, data}. */
    public final List<Object[]> sentEvents = new CopyOnWriteArrayList<>();

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public void startApp(Context context, String appId, Object splashView, String redirectPath, JSONObject arguments) {
        startedAppId = appId;
        startedPagePath = redirectPath;
        startedArguments = arguments;
    }

    public void setOnUniMPEventCallBack(IOnUniMPEventCallBack callBack) {
        eventCallBack = callBack;
    }

    public void sendUniMPEvent(String event, Object data) {
        sentEvents.add(new Object[]{event, data});
    }

    public void raiseEvent(String event, Object data, DCUniMPJSCallback callback) {
        eventCallBack.onUniMPEventReceive(event, data, callback);
    }
}
