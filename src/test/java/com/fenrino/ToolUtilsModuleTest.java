package com.fenrino;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.WindowManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.example.kksafety.MainApplication;

import io.dcloud.feature.sdk.DCUniMPSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolUtilsModuleTest {

    private MainApplication app;
    private ReactApplicationContext reactContext;
    private ToolUtilsModule module;
    private final List<Object[]> results = new ArrayList<>();
    private final Callback callback = results::add;

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        reactContext = new ReactApplicationContext(app);
        module = newModule();
    }

    private ToolUtilsModule newModule() {
        return (ToolUtilsModule) app.getPackages().get(0).createNativeModules(reactContext).get(0);
    }

    private Object result(String key) {
        return ((WritableMap) results.get(results.size() - 1)[0]).get(key);
    }

    @Test
    public void copyAssetsFolderCopiesTheAsset() throws Exception {
        File copy = new File(app.getFilesDir(), "copy.txt");

        module.copyAssetsFolder("README.txt", copy.getPath(), callback);

        assertEquals(copy.getAbsolutePath(), result("result"));
        assertTrue(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8).startsWith("Files bundled with the app"));

        module.copyAssetsFolder("missing.txt", new File(app.getFilesDir(), "missing.txt").getPath(), callback);
        assertEquals("null", result("result"));
    }

    @Test
    public void uniAppStartsReceivesAndSendsEvents() throws Exception {
        WritableMap nested = new WritableMap();
        nested.put("city", "Hangzhou");
        WritableMap arguments = new WritableMap();
        arguments.put("name", "kk");
        arguments.put("count", 2);
        arguments.put("ratio", 1.5);
        arguments.put("ok", true);
        arguments.put("none", null);
        arguments.put("address", nested);
        arguments.put("ids", new ReadableArray(1, 2));

        module.callUniApp(arguments, "pages/index/index");

        DCUniMPSDK sdk = DCUniMPSDK.getInstance();
        assertEquals("__UNI__0000000", sdk.startedAppId);
        assertEquals("pages/index/index?action=redirect", sdk.startedPagePath);
        JSONObject started = sdk.startedArguments;
        assertEquals("kk", started.getString("name"));
        assertEquals(2, started.get("count"));
        assertEquals(1.5, started.get("ratio"));
        assertTrue(started.getBoolean("ok"));
        assertTrue(started.isNull("none"));
        assertEquals("Hangzhou", started.getJSONObject("address").getString("city"));
        assertEquals("[1,2]", started.getJSONArray("ids").toString());

        List<Object> answers = new ArrayList<>();
        sdk.raiseEvent("closed", "bye", answers::add);
        assertEquals(Arrays.asList("收到消息"), answers);
        Object[] emitted = reactContext.getEmittedEvents().get(0);
        assertEquals("getEventFromUniApp", emitted[0]);
        JSONObject event = new JSONObject((String) emitted[1]);
        assertEquals("closed", event.getString("event"));
        assertEquals("bye", event.getString("data"));

        module.nativeSendEventToUniApp("refresh", "{\"page\":1}");
        assertArrayEquals(new Object[]{"refresh", "{\"page\":1}"}, sdk.sentEvents.get(0));
    }

    @Test
    public void callPhoneNumberDialsInANewTask() {
        module.callPhoneNumber("10086");

        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());
        assertTrue((dial.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void agreementIsKeptAcrossModules() {
        module.kksafetyAgreeGet(callback);
        module.kksafetyAgreeSet("true", callback);
        newModule().kksafetyAgreeGet(callback);

        assertEquals("false", results.get(0)[0]);
        assertEquals("1", results.get(1)[0]);
        assertEquals("true", results.get(2)[0]);
    }

    @Test
    public void pasteboardGivesBackTheCopiedText() {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        module.pasteFromPasteboardCallback(callback);
        assertTrue(results.isEmpty());

        module.copyToPasteboard("订单 42");
        module.pasteFromPasteboardCallback(callback);
        assertEquals("订单 42", result("result"));

        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newRawUri(null, Uri.parse("https://example.org/a")));
        module.pasteFromPasteboardCallback(callback);
        assertEquals("https://example.org/a", result("result"));
    }

    @Test
    public void readVersionCodeGivesTheManifestVersion() {
        module.readVersionCodeCallback(callback);

        assertEquals("1.0.0", result("appVersion"));
    }

    @Test
    public void convertByteToStringDropsLanguagePrefixes() {
        ReadableArray bytes = new ReadableArray();
        for (byte b : "\u0002zh你好\u0002cn!".getBytes(StandardCharsets.UTF_8)) {
            bytes.add((int) b);
        }

        module.convertByteToString(bytes, callback);

        assertEquals("你好!", result("content"));
    }

    @Test
    public void manageImageCompressScalesAndStampsThePicture() throws Exception {
        File picture = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            solid(800, 600).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        WritableMap options = new WritableMap();
        options.put("uri", picture.getPath());
        options.put("width", 400);
        options.put("height", 400);
        options.put("quality", 0.8);
        options.put("maxSize", 20);
        options.put("timestamp", "2024-05-01 08:30");
        options.put("isCurrentTime", false);

        module.manageImageCompress(options, callback);

        byte[] jpeg = Base64.decode((String) result("base64"), Base64.NO_WRAP);
        Bitmap compressed = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(400, compressed.getWidth());
        assertEquals(300, compressed.getHeight());
        assertTrue("no time stamp drawn", brightPixels(compressed) > 0);
        assertArrayEquals(jpeg, Files.readAllBytes(new File((String) result("filePath")).toPath()));
    }

    private static Bitmap solid(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0, 0, 160));
        return bitmap;
    }

    private static int brightPixels(Bitmap bitmap) {
        int count = 0;
        for (int y = bitmap.getHeight() * 3 / 4; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth() / 2; x++) {
                if (Color.red(bitmap.getPixel(x, y)) > 128) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void getSavesTheFrameAtOneSecond() throws Exception {
        ShadowMediaMetadataRetriever.addFrame("/sdcard/video.mp4", 1000000, solid(64, 48));

        module.get("file:///sdcard/video.mp4", new PromiseImpl(callback, callback));
        module.get("file:///sdcard/empty.mp4", new PromiseImpl(callback, callback));
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/broken.mp4"), new IllegalArgumentException("no video"));
        module.get("file:///sdcard/broken.mp4", new PromiseImpl(callback, callback));

        WritableMap thumbnail = (WritableMap) results.get(0)[0];
        String path = ((String) thumbnail.get("path")).replace("file://", "");
        assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/thumb/thumb-"));
        assertEquals(64, BitmapFactory.decodeFile(path).getWidth());
        assertEquals(64.0, thumbnail.get("width"));
        assertEquals(48.0, thumbnail.get("height"));
        assertEquals("E_RNThumnail_ERROR", results.get(1)[0]);
        assertEquals("E_RNThumnail_ERROR", results.get(2)[0]);
    }

    @Test
    public void keepScreenHighlightSetsAndClearsTheFlag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext.setCurrentActivity(activity);

        module.keepScreenHighlight(true);
        int kept = activity.getWindow().getAttributes().flags;
        module.keepScreenHighlight(false);
        int cleared = activity.getWindow().getAttributes().flags;

        assertTrue((kept & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(0, cleared & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void openViewsAnExistingFileThroughTheFileProvider() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "report.pdf");
        Files.write(file.toPath(), new byte[]{1});

        module.open(file.getPath(), "application/pdf", new PromiseImpl(callback, callback));
        module.open(new File(Environment.getExternalStorageDirectory(), "missing.pdf").getPath(), "application/pdf", new PromiseImpl(callback, callback));

        assertEquals("Open success!!", results.get(0)[0]);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.example.kksafety.fileprovider/external/report.pdf", view.getData().toString());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("File not found", results.get(1)[0]);
    }
}
