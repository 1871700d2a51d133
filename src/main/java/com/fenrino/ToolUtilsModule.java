package com.fenrino;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import io.dcloud.feature.sdk.DCUniMPJSCallback;
import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolUtilsModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    public ToolUtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "ToolUtils";
    }

    @ReactMethod
    public void copyAssetsFolder(String assetsFolder, String copyFolder,Callback callback) throws IOException {
        String destPath = copyFolder(assetsFolder, copyFolder);
        WritableMap map = Arguments.createMap();
        map.putString("result",String.valueOf(destPath));
        callback.invoke(map);
    }

    @ReactMethod
    public void callUniApp(ReadableMap arguments,String pageUrl){
        try {
            JSONObject jsonObject = reactToJSON(arguments);
            DCUniMPSDK.getInstance().startApp(reactContext,
                    "__UNI__0000000",
                    null,
                    pageUrl + "?action=redirect",
                    jsonObject);
            DCUniMPSDK.getInstance().setOnUniMPEventCallBack(new DCUniMPSDK.IOnUniMPEventCallBack() {
                @Override
                public void onUniMPEventReceive(String event, Object data, DCUniMPJSCallback callback) {
                    Log.d("cs", "onUniMPEventReceive    event="+event);
                    callback.invoke("收到消息");
                    Map<String,Object> map = new HashMap<>();
                    map.put("event",event);
                    map.put("data",data);
                    String jsonData = JSON.toJSONString(map);
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("getEventFromUniApp",jsonData);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void nativeSendEventToUniApp(String event,String data) throws Exception{
        DCUniMPSDK.getInstance().sendUniMPEvent(event,data);
    }

    @ReactMethod
    public void callPhoneNumber(String phoneNumber){
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactContext.startActivity(intent);
    }

    @ReactMethod
    public void  kksafetyAgreeGet(Callback callback){
        String data = reactContext.getSharedPreferences("local", Context.MODE_PRIVATE).getString("agree","false");
        callback.invoke(data);
    }

    @ReactMethod
    public void kksafetyAgreeSet(String state, Callback callback){
        SharedPreferences.Editor editor = reactContext.getSharedPreferences("local",Context.MODE_PRIVATE).edit();
        editor.putString("agree","true");
        editor.commit();
        callback.invoke("1");
    }

    @ReactMethod
    public void copyToPasteboard(String text){
        ClipboardManager  clipboard = (ClipboardManager) reactContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, text);
        clipboard.setPrimaryClip(clip);
    }

    @ReactMethod
    public void pasteFromPasteboardCallback(Callback callback){
        ClipboardManager clipboard = (ClipboardManager) reactContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        if (clipData!=null && clipData.getItemCount()>0){
            CharSequence text = clipData.getItemAt(0).coerceToText(reactContext);
            WritableMap map = Arguments.createMap();
            map.putString("result",text.toString());
            callback.invoke(map);
        }
    }

    @ReactMethod
    public void readVersionCodeCallback(Callback callback){
        try {
            PackageManager manager = reactContext.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(reactContext.getPackageName(),0);
            String appVersion = packageInfo.versionName;
            WritableMap map = Arguments.createMap();
            map.putString("appVersion",appVersion);
            callback.invoke(map);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void convertByteToString(ReadableArray array,Callback callback){
        byte[] bytes = new byte[array.size()];

        for (int i = 0; i < array.size(); i++) {
            bytes[i] = (byte) (array.getInt(i) & 255);
        }

        try {
            String content = new String(bytes, "UTF-8").replace("\u0002zh","").replace("\u0002cn","");
            WritableMap map = Arguments.createMap();
            map.putString("content",content);
            callback.invoke(map);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void manageImageCompress(ReadableMap map,Callback callback){
        String uri = map.getString("uri");
        int width = map.getInt("width");
        int height = map.getInt("height");
        double quality = map.getDouble("quality");
        int p = (int) (quality * 100);
        double maxSize = map.getDouble("maxSize");
        String timestamp = map.getString("timestamp");
        boolean isCurrentTime = map.getBoolean("isCurrentTime");
        Bitmap bitmap =   PictureUtil.addTimeWaterMark(PictureUtil.getSmallBitmap(uri, width, height, p, (float) maxSize), timestamp, isCurrentTime);

        WritableMap resultMap = Arguments.createMap();
        String base64 = PictureUtil.bitmapToBase64(bitmap);
        resultMap.putString("base64",base64);
        String filePath = PictureUtil.savePictureToFilePath(base64);
        resultMap.putString("filePath",filePath);

        callback.invoke(resultMap);
    }




    @ReactMethod
    public void get(final String uri, final Promise promise) {
        String newUri = uri.replace("file://", "");
        MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/thumb";
        OutputStream fOut = null;
        try {
            mRetriever.setDataSource(newUri);
            Bitmap bitmap = mRetriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC); //unit in microsecond
            File directory = new File(baseDir);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            String fileName = "thumb-" + UUID.randomUUID().toString() + ".jpeg";
            File imageFile = new File(baseDir, fileName);
            imageFile.createNewFile();
            fOut = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            WritableMap map = Arguments.createMap();
            map.putString("path", "file://" + baseDir + "/" + fileName);
            map.putDouble("width", bitmap.getWidth());
            map.putDouble("height", bitmap.getHeight());
            promise.resolve(map);
        } catch (Exception e) {
            Log.e("E_RNThumnail_ERROR", e.getMessage());
            promise.reject("E_RNThumnail_ERROR", e);
        } finally {
            try {
                mRetriever.release();
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @ReactMethod
    public void keepScreenHighlight(final Boolean isKeep){
        this.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isKeep){
                    getCurrentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }else {
                    getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });


    }

    @ReactMethod
    public  void open(String path,String fileType,Promise promise) throws JSONException {
        File file = new File(path);
        if(file.exists()){
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    Uri contentUri = FileProvider.getUriForFile(getReactApplicationContext(), "com.example.kksafety.fileprovider", file);
                    intent.setDataAndType(contentUri, fileType);
                } else {
                    intent.setDataAndType(Uri.fromFile(file), fileType);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getReactApplicationContext().startActivity(intent);
                promise.resolve("Open success!!");
            } catch (ActivityNotFoundException e) {
                promise.reject("Open error!!");
            }
        }else{
            promise.reject("File not found");
        }
    }

    // Copies a single asset file to the given destination path; null where the copy fails
    public String copyFolder(String fromAssets, String copyFolder) throws IOException {
        File file = new File(copyFolder);
        try (InputStream inputStream = reactContext.getAssets().open(fromAssets);
             FileOutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024 * 10];
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer,0,len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        long size = file.length();
        Log.i("Tag",String.valueOf(size));
        return file.getAbsolutePath();

    }

    public static JSONObject reactToJSON(ReadableMap arguments) throws JSONException {
        JSONObject json = new JSONObject();
        ReadableMapKeySetIterator iterator = arguments.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = arguments.getType(key);
            switch (type) {
                case Null:
                    json.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    json.put(key, arguments.getBoolean(key));
                    break;
                case Number:
                    double number = arguments.getDouble(key);
                    json.put(key, number % 1 == 0 ? (Object) (int) number : number);
                    break;
                case String:
                    json.put(key, arguments.getString(key));
                    break;
                case Map:
                    json.put(key, reactToJSON(arguments.getMap(key)));
                    break;
                case Array:
                    json.put(key, new JSONArray(arguments.getArray(key).toArrayList()));
                    break;
                default:
                    break;
            }
        }
        return json;
    }

}
