/*
 * Exposes two camera flows to React Native under the name "FacePlus": ID card capture and silent
 * liveness (face) detection. For ID cards, startIDCardDetect stores the JS callback and writes
 * orientation and card type into Configuration, then startGetLicense either launches
 * IDCardDetectActivity from a cached license or first fetches one on a worker thread. The captured
 * image comes back through onActivityResult under request code 100. For liveness,
 * startMegLiveDetect runs preDetect on a worker thread, onPreFinish starts detection on the UI
 * thread when the pre-check succeeds, and onDetectFinish reports to the stored callback.
 */
package com.reactlibrary;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.megvii.demo.activity.IDCardDetectActivity;
import com.megvii.demo.utils.Configuration;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;

public class FacePlusModule extends ReactContextBaseJavaModule implements ActivityEventListener, DetectCallback, PreCallback {
    private final ReactApplicationContext reactContext;
    /**
     * The same code serves the camera permission request and startActivityForResult;
     * onActivityResult reacts only to this value.
     */
    private static final int INTO_IDCARDSCAN_PAGE = 100;
    private IDCardQualityLicenseManager mIdCardLicenseManager;
    /**
     * Each stored callback is replaced by the next call of its flow and is invoked later from a
     * detection result.
     */
    private Callback callbackFaceID;
    private Callback callbackIDCard;
    private ProgressDialog mProgressDialog;
    public FacePlusModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        // JS reaches this module under this name.
        return "FacePlus";
    }

    @ReactMethod
    public void sampleMethod(String stringArgument, int numberArgument, Callback callback) {
        // Echoes its arguments back to JS, so the bridge can be tested without a camera flow.
        callback.invoke("Received numberArgument: " + numberArgument + " stringArgument: " + stringArgument);
    }
    private MegLiveManager megLiveManager;
    @ReactMethod
    public void startIDCardDetect(int isVertical, int cardType, Callback callback) {
        // The permission request is only fired; the flow goes on at once without waiting for the
        // user's answer.
        requestCameraPerm();
        this.callbackIDCard = callback;
        if (isVertical > 0) {
            Configuration.setIsVertical(getCurrentActivity(), true);
        } else {
            Configuration.setIsVertical(getCurrentActivity(), false);
        }
        // Any positive cardType selects type 2, and zero or a negative value selects type 1.
        if(cardType > 0) {
            Configuration.setCardType(getCurrentActivity(), 2);
        }else{
            Configuration.setCardType(getCurrentActivity(), 1);
        }
        startGetLicense();
    }

    @ReactMethod
    public void startMegLiveDetect(final String finalToken, Callback callback) {
        requestCameraPerm();
        this.callbackFaceID = callback;
        // Inside the anonymous Runnable, this would mean the Runnable, so the module is captured
        // here as the PreCallback.
        final PreCallback preCallBack = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
//                    初始化LiveManager及启动预检测
                    megLiveManager = MegLiveManager.getInstance();
                    // Progress and the result of the pre-check come back through onPreStart and
                    // onPreFinish.
                    megLiveManager.preDetect(getCurrentActivity(), finalToken,
                            "zh", "https://api.megvii.com", preCallBack);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void requestCameraPerm(){
        // Runtime permission checks exist only from API 23 (M); on older devices the manifest
        // entry alone grants the camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (getCurrentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // 申请CAMERA权限
                getCurrentActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, INTO_IDCARDSCAN_PAGE);
            }

        }
    }

//    静默活体检测回调接口
    @Override
    public void onDetectFinish(String token, int errorCode, final String msg, final String image_best) {
//      检测完成后的回调函数，需要在此回调函数中获取image_best字段，该字段为检测通过的防伪特征最佳图
//      其中包含人脸部分的图像，用于人脸识别。
        if (errorCode == 1000) {
            // Error code 1000 is treated as success, and JS receives the Base64 of image_best's
            // default-charset bytes under the key "base64".
            final byte[] bytes = image_best.getBytes();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        WritableMap event = Arguments.createMap();
                        event.putString("base64", Base64.encodeToString(bytes, Base64.NO_WRAP));
                        callbackFaceID.invoke(event);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // Any other code gives the plain string "CANCEL" when msg is "USER_CANCEL", and "FAIL"
            // otherwise.
            if(msg.equals("USER_CANCEL")) {
                callbackFaceID.invoke("CANCEL");
            }else{
                callbackFaceID.invoke("FAIL");
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPreStart() {
        showDialogDismiss();
    }

//    预检测回调接口
    @Override
    public void onPreFinish(String token, int errorCode, String msg) {
        progressDialogDismiss();
        if (errorCode == 1000) {
            // Captured as DetectCallback for the same reason as in startMegLiveDetect.
            final DetectCallback detectCallback = this;
            // The pre-check ran on a worker thread, so detection, which opens its own screen, is
            // started on the main thread.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    megLiveManager.setVerticalDetectionType(0);
                    megLiveManager.startDetect(detectCallback);
                }
            });
        }
    }

    public void startGetLicense() {
        mIdCardLicenseManager  = new IDCardQualityLicenseManager(getCurrentActivity());
        // If checkCachedLicense throws, expire_time stays 0 and the network path below is taken.
        long expire_time = 0;
        try {
            expire_time = mIdCardLicenseManager.checkCachedLicense();
        } catch (Throwable t) {
            t.printStackTrace();
        }
//      判断缓存是否存在
        if (expire_time > 0) {
            Intent data = new Intent(getCurrentActivity(), IDCardDetectActivity.class);
            getCurrentActivity().startActivityForResult(data, FacePlusModule.INTO_IDCARDSCAN_PAGE);
            Toast.makeText(getCurrentActivity(), "授权成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getCurrentActivity(), "开始授权", Toast.LENGTH_SHORT).show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getLicense();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }).start();
        }
    }

//    連接licenseServer獲取license
    private void getLicense() {
        // Runs on a worker thread; the license is fetched over the network and the cache is
        // checked again afterwards.
        Manager manager = new Manager(getCurrentActivity());
//      网络授权功能
        manager.registerLicenseManager(mIdCardLicenseManager);
        String uuid = Configuration.getUUID(getCurrentActivity());
        // The request content for the license server is built from the UUID kept by Configuration.
        String content = mIdCardLicenseManager.getContext(uuid);
        manager.takeLicenseFromNetwork(content);

        long expire_time = mIdCardLicenseManager.checkCachedLicense();
        // If the cache still holds no license after the fetch, no scan screen is opened and
        // callbackIDCard is not invoked.
        if (expire_time > 0) {
            // The activity start and the toast have to run on the UI thread, not on this worker
            // thread.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent data = new Intent(getCurrentActivity(), IDCardDetectActivity.class);
                    getCurrentActivity().startActivityForResult(data, FacePlusModule.INTO_IDCARDSCAN_PAGE);
                    Toast.makeText(getCurrentActivity(), "授权成功", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

//    获取身份证照
    @Override
    public void onActivityResult(Activity activity, final int requestCode, int resultCode, Intent data) {
        // Only request code 100 with RESULT_OK is handled; other codes and cancelled scans reach
        // no callback.
        switch (requestCode) {
            case INTO_IDCARDSCAN_PAGE:
                if (resultCode == Activity.RESULT_OK) {
                    // The scan activity returns the image bytes under "idcardimg_bitmap", and they
                    // are sent to JS as Base64 with no line breaks.
                    final byte[] bytes = data.getByteArrayExtra("idcardimg_bitmap") ;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                WritableMap event = Arguments.createMap();
                                event.putString("base64", Base64.encodeToString(bytes, Base64.NO_WRAP));
                                callbackIDCard.invoke(event);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                break;
        }
    }
    /**
     * Called from onPreFinish before the result is checked.
     */
    private void progressDialogDismiss() {
    }

    /**
     * Called from onPreStart when the pre-check begins.
     */
    private void showDialogDismiss() {
    }
}
